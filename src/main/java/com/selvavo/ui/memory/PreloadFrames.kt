package com.selvavo.ui.memory

import android.graphics.Bitmap
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.selvavo.util.PhotoStorageUtil

/**
 * Decodes [photoPaths] into [preloadedFrames] keyed by list index, skipping indices that are
 * already present or fail to decode.
 */
internal fun preloadFrames(
    photoPaths: List<String>,
    preloadedFrames: SnapshotStateMap<Int, Bitmap>
) {
    for ((index, path) in photoPaths.withIndex()) {
        // Existing entries are never replaced. An index whose decode returned null stays absent,
        // so a later call tries it again.
        if (preloadedFrames.containsKey(index)) continue
        val bmp = PhotoStorageUtil.decodeAndCorrectOrientation(path, 960)
            ?: continue
        preloadedFrames[index] = bmp
    }
}
