/*
 * Builds a handler that stores the task in the shared photo-dialog state when invoked.
 */
package com.selvavo.ui.home

import androidx.compose.runtime.MutableState
import com.selvavo.data.model.Task

internal fun ShowPhotoDialogAction(
    task: Task,
    showPhotoDialogForTask: MutableState<Task?>,
): () -> Unit = {
    showPhotoDialogForTask.value = task
}
