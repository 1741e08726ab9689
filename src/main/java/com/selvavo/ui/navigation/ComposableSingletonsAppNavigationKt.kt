package com.selvavo.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the app navigation.
 */
internal object ComposableSingletonsAppNavigationKt {
    /** Settings icon. */
    val settingsIconLambda1 = @Composable {
        // "Settings" is the content description read by accessibility services.
        Icon(Icons.Filled.Settings, "Settings")
    }

    /** Settings icon. */
    val settingsIconLambda2 = @Composable {
        Icon(Icons.Filled.Settings, "Settings")
    }
}
