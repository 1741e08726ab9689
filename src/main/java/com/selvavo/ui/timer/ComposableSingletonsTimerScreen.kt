/*
 * Keeps two icon composables as lambdas in one object, so each is built once and reused wherever a
 * composable slot needs it. The back arrow flips in right-to-left layouts; the stop icon is 32 dp
 * and takes its tint from the current theme's onSurfaceVariant when drawn.
 */
package com.selvavo.ui.timer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTimerScreen {

    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    // Stop button icon
    internal val stopIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Stop,
            "Stop",
            Modifier.size(32.dp),
            MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
