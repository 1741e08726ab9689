/*
 * A no-argument action for one grid cell that passes the task id, date and current state to the
 * view model's cycleGridState, except for future dates.
 */
package com.selvavo.ui.grid

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.cycleGridState

internal class CycleGridStateAction(val isFuture: Boolean, val viewModel: TaskViewModel, val task: Task, val dateStr: String?, val state: CompletionState) : () -> Unit {
  override fun invoke() = cycle()

  fun cycle() {
    // Cells for future dates are not toggled.
    if (!isFuture) {
      // dateStr must be non-null for non-future cells, or !! throws here.
      viewModel.cycleGridState(task.id, dateStr!!, state)
    }
  }
}
