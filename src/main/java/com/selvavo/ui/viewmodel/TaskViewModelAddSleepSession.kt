/*
 * Appends one sleep session for the given date to the sessions already stored and writes the whole
 * list back. This runs in a coroutine on the view model's scope. Each session gets a fresh random
 * UUID as its id.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun TaskViewModel.addSleepSession(date: LocalDate, sleepTime: String, wakeTime: String, durationMinutes: Int) {
    viewModelScope.launch {
        val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        // The entry, which may be null, is passed on so persistSleepSessions can choose between an
        // update and an insert.
        val (existingEntry, existingSessions) = getExistingSleepSessionsJson(dateStr)

        val newSession = JsonObject(mapOf(
            "id" to JsonPrimitive(UUID.randomUUID().toString()),
            "sleep_time" to JsonPrimitive(sleepTime),
            "wake_time" to JsonPrimitive(wakeTime),
            "duration_minutes" to JsonPrimitive(durationMinutes)
        ))
        existingSessions.add(newSession)

        persistSleepSessions(existingEntry, dateStr, existingSessions)
    }
}
