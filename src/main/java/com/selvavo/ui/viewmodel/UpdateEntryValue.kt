/*
 * Sets one column value on a task's entry for a date, recomputes the entry's completion state from
 * the merged values, and saves it. The in-memory map for the selected date is updated before the
 * database write, and widgets refresh afterward. All work runs in a viewModelScope coroutine.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun TaskViewModel.updateEntryValue(
    date: LocalDate,
    taskId: String,
    columnId: String,
    value: Any
) {
    viewModelScope.launch {
    // GUARD: Block future date editing
    if (date.isAfter(LocalDate.now())) {
        _uiEvent.emit("Cannot edit future habits ⏰")
        // Future dates are rejected before any read or write, but today can still be edited.
        return@launch
    }
    val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val existing = repo.getEntry(taskId, dateStr)
        // An unknown task ends the update without any UI message.
        val task = repo.getTaskById(taskId) ?: return@launch
        val currentValues = if (existing != null && existing.valuesJson.isNotBlank()) {
            // Stored JSON that cannot be parsed is dropped, so the entry restarts with only the
            // new column value.
            try { json.decodeFromString<JsonObject>(existing.valuesJson).toMutableMap() } catch (e: Exception) { mutableMapOf() }
        } else mutableMapOf()
        
        // Types other than Boolean, Int and String are stored as their string form, so a Long or
        // Double becomes a JSON string.
        currentValues[columnId] = when (value) {
            is Boolean -> JsonPrimitive(value)
            is Int -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
        val newValuesJson = JsonObject(currentValues).toString()
        val updatedTimestamp = System.currentTimeMillis()

        // Progress is computed on a candidate entry that already holds the new values, so the
        // state reflects this edit.
        val calculatedProgress = calculateCompletionForEntry(
            task,
            existing?.copy(valuesJson = newValuesJson)
                ?: Entry(taskId = taskId, date = dateStr, valuesJson = newValuesJson, completionState = CompletionState.NONE)
        )
        // For example, progress 0.5 gives PARTIAL, 1.0 or above gives COMPLETED, and 0 or below
        // gives NONE.
        val newState = when {
            calculatedProgress >= 1.0f -> CompletionState.COMPLETED
            calculatedProgress > 0f -> CompletionState.PARTIAL
            else -> CompletionState.NONE
        }
        val updated = existing?.copy(valuesJson = newValuesJson, completionState = newState, updatedAt = updatedTimestamp)
            ?: Entry(taskId = taskId, date = dateStr, valuesJson = newValuesJson, completionState = newState, updatedAt = updatedTimestamp)
        
        // Only the selected date's map is patched in memory, so edits to other dates change only
        // the database here.
        val newEntriesMap = _entriesForDate.value.toMutableMap()
        val isCurrentlySelectedDate = dateStr == _selectedDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE)
        if (isCurrentlySelectedDate) {
            newEntriesMap[taskId] = updated
            _entriesForDate.value = newEntriesMap
        }
        
        // Persist to database
        if (existing != null) repo.updateEntry(updated) else repo.insertEntry(updated)
        updateWidgets()
    }
}
