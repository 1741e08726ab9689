/*
 * Click handler that writes its path into the shared selected-photo state when invoked.
 */
package com.selvavo.ui.memory

import androidx.compose.runtime.MutableState

internal class SelectFullPhotoClick(
    private val path: String,
    private val selectedFullPhotoPath: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedFullPhotoPath.value = path
    }
}
