/*
 * Advances a task's completion state for one date through the cycle NONE, COMPLETED, PARTIAL,
 * MISSED and back to NONE, and refuses dates after today. The entry's values JSON is decoded, then
 * every tick column is set to true on COMPLETED or false on NONE; PARTIAL and MISSED leave ticks
 * as they were. The in-memory entries map is refreshed first when the date is the selected one.
 * Then the repository row is updated or inserted, and widgets are refreshed.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope

import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun TaskViewModel.cycleGridState(taskId: String, dateStr: String, currentState: CompletionState) {
    viewModelScope.launch {
        val entryDate = LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE)
        // The check uses the device's current local date, so today itself is allowed and only
        // later dates are rejected.
        if (entryDate.isAfter(LocalDate.now())) {
            _uiEvent.emit("Cannot mark future habits ⏰")
            return@launch
        }

        val newState = when (currentState) {
            CompletionState.NONE -> CompletionState.COMPLETED
            CompletionState.COMPLETED -> CompletionState.PARTIAL
            CompletionState.PARTIAL -> CompletionState.MISSED
            CompletionState.MISSED -> CompletionState.NONE
        }

        val existing = repo.getEntry(taskId, dateStr)
        val nowMs = System.currentTimeMillis()
        val task = repo.getTaskById(taskId)

        // Update tick booleans inside valuesJson
        var valuesMap = mutableMapOf<String, JsonElement>()
        // A blank string, or one that fails to decode, starts from an empty map; if the task is
        // also missing, "{}" is saved.
        if (existing != null && existing.valuesJson.isNotBlank()) {
            try {
                valuesMap = json.decodeFromString<JsonObject>(existing.valuesJson).toMutableMap()
            } catch (e: Exception) {}
        }

        if (task != null) {
            if (newState == CompletionState.COMPLETED) {
                // Check all tick columns
                for (col in parseColumns(task.columnsJson)) {
                    if (col.type == ColumnType.TICK) {
                        valuesMap[col.id] = JsonPrimitive(true)
                    }
                }
            } else if (newState == CompletionState.NONE) {
                // Uncheck all tick columns
                for (col in parseColumns(task.columnsJson)) {
                    if (col.type == ColumnType.TICK) {
                        valuesMap[col.id] = JsonPrimitive(false)
                    }
                }
            }
        }

        val valuesJson = JsonObject(valuesMap).toString()
        val entry = if (existing != null) {
            existing.copy(completionState = newState, valuesJson = valuesJson, updatedAt = nowMs)
        } else {
            Entry(
                taskId = taskId,
                date = dateStr,
                valuesJson = valuesJson,
                completionState = newState,
                updatedAt = nowMs
            )
        }

        // Only the cache for the shown date is touched, and a fresh map is assigned rather than
        // mutated so observers of the value receive a new instance.
        if (dateStr == _selectedDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE)) {
            val current = _entriesForDate.value.toMutableMap()
            current[taskId] = entry
            _entriesForDate.value = current
        }
        if (existing != null) {
            repo.updateEntry(entry)
        } else {
            repo.insertEntry(entry)
        }

        updateWidgets()
    }
}
