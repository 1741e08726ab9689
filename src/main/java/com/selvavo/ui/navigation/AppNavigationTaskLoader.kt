package com.selvavo.ui.navigation

import androidx.compose.runtime.MutableState

import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel

/**
 * Loads an existing task by ID into the given state.
 */
class AppNavigationTaskLoader(
    private val taskViewModel: TaskViewModel,
    private val taskId: String,
    private val existingTask: MutableState<Task?>,
) {
    /**
     * Overwrites the state with whatever getTaskById returns, including null.
     */
    suspend operator fun invoke() {
        existingTask.value = taskViewModel.getTaskById(taskId)
    }
}
