/*
 * Attaches a photo file name to a task's entry for a date, creating the entry if there is none,
 * then refreshes the widgets. Future dates are refused with a UI message.
 */
package com.selvavo.ui.viewmodel

import com.selvavo.data.model.Entry

import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal suspend fun TaskViewModel.savePhotoToEntry(date: LocalDate, taskId: String, absoluteFileName: String) {
    val realToday = LocalDate.now()
    if (date.isAfter(realToday)) {
        _uiEvent.emit("Cannot add photos to future dates ⏰")
        return
    }

    val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
    val existingEntry = repo.getEntry(taskId, dateStr)
    val now = System.currentTimeMillis()

    if (existingEntry != null) {
        // Any earlier photoPath is replaced, while the values and completion state stay as stored.
        val updated = existingEntry.copy(
            photoPath = absoluteFileName,
            updatedAt = now
        )
        repo.updateEntry(updated)
    } else {
        val newEntry = Entry(
            taskId = taskId,
            date = dateStr,
            photoPath = absoluteFileName,
            updatedAt = now
        )
        repo.insertEntry(newEntry)
    }

    updateWidgets()
}
