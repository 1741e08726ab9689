/*
 * Marks a task done for one date in a single step. It refuses future dates, sets every TICK column
 * to true while keeping other stored values, and saves the entry as COMPLETED. The in-memory entry
 * map changes first, and only when the date is the selected one. The repository write and the
 * widget refresh follow.
 */
package com.selvavo.ui.viewmodel

import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal suspend fun TaskViewModel.quickCompleteTask(
    date: LocalDate,
    task: Task,
    taskId: String
) {
    val realToday = LocalDate.now()
    // The check uses the device's current date, so today itself is allowed.
    if (date.isAfter(realToday)) {
        _uiEvent.emit("Cannot mark future habits ⏰")
        return
    }

    val columns = parseColumns(task.columnsJson)
    val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
    val existingEntry = repo.getEntry(taskId, dateStr)
    val existingValues = if (existingEntry != null && existingEntry.valuesJson.isNotBlank()) {
        try {
            json.decodeFromString<JsonObject>(existingEntry.valuesJson).toMutableMap()
        } catch (e: Exception) {
            // If the stored JSON cannot be parsed, its old non-tick values are dropped and only
            // the tick values are saved.
            mutableMapOf()
        }
    } else {
        mutableMapOf()
    }

    columns.forEach { col ->
        if (col.type == ColumnType.TICK) {
            existingValues[col.id] = JsonPrimitive(true)
        }
    }

    val jsonStr = JsonObject(existingValues).toString()
    val now = System.currentTimeMillis()

    // Copying keeps the other fields, such as photoPath. A new Entry takes its defaults for them.
    val newEntry = existingEntry?.copy(
        valuesJson = jsonStr,
        completionState = CompletionState.COMPLETED,
        updatedAt = now
    ) ?: Entry(
        taskId = taskId,
        date = dateStr,
        valuesJson = jsonStr,
        completionState = CompletionState.COMPLETED,
        updatedAt = now
    )

    val currentMap = _entriesForDate.value.toMutableMap()
    val selectedDateStr = _selectedDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE)
    // Only the shown day's map is refreshed, so the screen updates before the repository write
    // finishes.
    if (dateStr == selectedDateStr) {
        currentMap[taskId] = newEntry
        _entriesForDate.value = currentMap
    }

    // Whether to update or insert depends on whether getEntry returned a row.
    if (existingEntry != null) {
        repo.updateEntry(newEntry)
    } else {
        repo.insertEntry(newEntry)
    }
    updateWidgets()
}
