/*
 * Forwards a saved photo path to the view model so it is stored on the given task's entry for the
 * given date, suspending until that call returns.
 */
package com.selvavo.ui.home

import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.savePhotoToEntry

import java.time.LocalDate

/** Save photo for a task entry. */
suspend fun savePhotoForTask(viewModel: TaskViewModel, task: Task, today: LocalDate, savedPath: String) {
    viewModel.savePhotoToEntry(today, task.id, savedPath)
}
