/*
 * Draws a camera icon tinted to show whether the entry has a selfie photo.
 */
package com.selvavo.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.selvavo.data.model.Entry

@Composable
internal fun CameraSelfieIcon(entry: Entry?) {
    // Null entry or blank photo path means no photo: dimmed half-alpha tint; else primary colour.
    Icon(
        Icons.Filled.CameraAlt,
        contentDescription = "Log Selfie",
        tint =
            if (entry?.photoPath.isNullOrBlank())
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            else MaterialTheme.colorScheme.primary,
    )
}
