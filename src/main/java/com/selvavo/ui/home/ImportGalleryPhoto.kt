/*
 * Copies a gallery image into app storage for a task and day, then records the saved path.
 */
package com.selvavo.ui.home

import android.content.Context
import android.net.Uri
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.util.PhotoStorageUtil
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importGalleryPhoto(context: Context, uri: Uri, taskSnapshot: Task, today: LocalDate, viewModel: TaskViewModel) {
    val localPhotoPath = PhotoStorageUtil.importFromGallery(context, uri, taskSnapshot.id, today)
    // When the import returns null, no photo is saved for the task.
    if (localPhotoPath != null) {
        // Only the save runs on the main dispatcher; the import runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            savePhotoForTask(viewModel, taskSnapshot, today, localPhotoPath)
        }
    }
}
