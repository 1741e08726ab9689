package com.selvavo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.time.LocalDate

/** Photos live under the app's files dir (photos/, shared through the FileProvider of file_paths). */
object PhotoStorageUtil {
    /** A new file for a habit's photo of a day; the camera writes into it, the gallery import copies into it. */
    fun newPhotoFile(context: Context, taskId: String, date: LocalDate): File =
        File(File(context.filesDir, "photos").apply { mkdirs() }, "${taskId}_${date}_${System.currentTimeMillis()}.jpg")

    /** Copies a picked image into the app's storage; null when it cannot be read. */
    fun importFromGallery(context: Context, uri: Uri, taskId: String, date: LocalDate): String? = try {
        val file = newPhotoFile(context, taskId, date)
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        null
    }

    /** Decodes at most [maxSize] px on the longer side, turned upright by the EXIF orientation. */
    fun decodeAndCorrectOrientation(path: String, maxSize: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val degrees = try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) {
            0f
        }
        if (degrees == 0f) return bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
    }
}
