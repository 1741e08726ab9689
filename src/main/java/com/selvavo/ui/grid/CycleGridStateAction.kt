package com.selvavo.ui.grid

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.cycleGridState

@Suppress("NOTHING_TO_INLINE")
internal class CycleGridStateAction(val isFuture: Boolean, val viewModel: TaskViewModel, val task: Task, val dateStr: String?, val state: CompletionState) : Function0<Unit> {
  override inline fun invoke(): Unit = this@CycleGridStateAction.cycle()

  public inline fun cycle() {
    // Cells for future dates are not toggled.
    if (!this@CycleGridStateAction.isFuture) {
      // dateStr must be non-null whenever the cell is not in the future; a null throws before the
      // view model is reached.
      viewModel.cycleGridState(task.id, dateStr!!, state)
    }
  }
}
