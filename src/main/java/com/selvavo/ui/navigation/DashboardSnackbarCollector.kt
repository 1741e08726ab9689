/*
 * Passes a flow of strings to a snackbar host, showing each emitted message as a short snackbar.
 */
package com.selvavo.ui.navigation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects snackbar messages and displays them as short snackbars.
 */
class DashboardSnackbarCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        // showSnackbar suspends until the snackbar is dismissed, so the emitter waits and messages
        // appear one at a time.
        snackbarHostState.showSnackbar(value, duration = SnackbarDuration.Short)
    }
}
