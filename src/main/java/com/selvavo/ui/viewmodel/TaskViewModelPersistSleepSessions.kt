/*
 * Writes a day's sleep sessions back to storage. It updates the given entry's values and
 * timestamp, or inserts a new entry for the date when none is passed.
 */
package com.selvavo.ui.viewmodel

import com.selvavo.data.model.Entry

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

// Stores the sessions as {"sessions": [...]} in the "sys_sleep" entry of the date, before returning.
suspend fun TaskViewModel.persistSleepSessions(
    existingEntry: Entry?,
    dateStr: String,
    sessionsList: List<JsonObject>
) {
    val wrapped = JsonObject(mapOf("sessions" to JsonArray(sessionsList)))
    val nowMs = System.currentTimeMillis()

    // On update the entry keeps its task id, date and completion state, and only the values and
    // timestamp change.
    if (existingEntry != null) {
        repo.updateEntry(existingEntry.copy(valuesJson = wrapped.toString(), updatedAt = nowMs))
    } else {
        val newEntry = Entry(
            taskId = "sys_sleep",
            date = dateStr,
            valuesJson = wrapped.toString(),
            updatedAt = nowMs
        )
        repo.insertEntry(newEntry)
    }
}
