package com.selvavo.ui.home

import androidx.compose.runtime.MutableState
import com.selvavo.data.model.Task

internal fun TimerSelectAction(
    timersList: List<String>,
    onNavigateToTimer: (taskId: String, timerIndex: Int) -> Unit,
    task: Task,
    showTimerSelectDialogForTask: MutableState<Task?>,
): () -> Unit = {
    // A single timer opens directly; otherwise the user picks one first.
    if (timersList.size == 1) {
        // Index 0 is the only timer.
        onNavigateToTimer(task.id, 0)
    } else {
        // An empty list also takes this branch, so no navigation happens.
        showTimerSelectDialogForTask.value = task
    }
}
