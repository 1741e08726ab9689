/*
 * Rewrites one sleep session for a day inside a coroutine on viewModelScope, so the call returns
 * at once. The date becomes an ISO yyyy-MM-dd key, getExistingSleepSessionsJson loads that day's
 * entry and session list, the matching session is swapped for a new object built from the
 * arguments, and persistSleepSessions writes the list back.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

fun TaskViewModel.updateSleepSession(
    date: LocalDate,
    sessionId: String,
    sleepTime: String,
    wakeTime: String,
    durationMinutes: Int
) {
    viewModelScope.launch {
        val dateKey = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val (entry, sessions) = getExistingSleepSessionsJson(dateKey)

        // Replaces the matching session in place; unknown ids leave the list unchanged.
        val updatedSessions = sessions.apply {
            // Only the first session whose id matches is replaced, and sessions with no id field
            // never match.
            val index = indexOfFirst { it["id"]?.jsonPrimitive?.content == sessionId }
            if (index != -1) {
                set(index, JsonObject(mapOf(
                    "id" to JsonPrimitive(sessionId),
                    "sleep_time" to JsonPrimitive(sleepTime),
                    "wake_time" to JsonPrimitive(wakeTime),
                    "duration_minutes" to JsonPrimitive(durationMinutes)
                )))
            }
        }

        // Runs even when no id matched, so the unchanged list is still written back.
        persistSleepSessions(entry, dateKey, updatedSessions)
    }
}
