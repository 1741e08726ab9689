/*
 * Builds a click handler that cycles a task's grid completion state for one date.
 */
package com.selvavo.ui.home

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.cycleGridState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Formats the date as ISO yyyy-MM-dd each time it runs.
 */
internal fun CycleGridStateAction(
    today: LocalDate,
    viewModel: TaskViewModel,
    task: Task,
    state: CompletionState,
): () -> Unit = {
    val dateStr = today.format(DateTimeFormatter.ISO_LOCAL_DATE)
    viewModel.cycleGridState(task.id, dateStr, state)
}
