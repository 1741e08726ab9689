/*
 * Replaces the auto-synced sleep session in a date's list of sleep-session JSON objects, then
 * persists the list and emits a summary message. It runs in a viewModelScope coroutine, so the
 * caller returns before the write finishes.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

// ─── AUTO-SLEEP: Writes the automatically synced sleep session for a date ─────

fun TaskViewModel.setAutoSleepSession(
    date: LocalDate,
    sleepTime: String,
    wakeTime: String,
    durationMinutes: Int
) {
    viewModelScope.launch {
        val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val (existingEntry, currentSessions) = getExistingSleepSessionsJson(dateStr)

        // Remove any previously auto-synced session (id = "auto_session")
        currentSessions.removeAll { session ->
            val isAuto = session["is_auto"]?.jsonPrimitive?.booleanOrNull == true
            // A session counts as auto-synced if its is_auto flag is true or its id is
            // "auto_session", so re-syncing a date leaves exactly one auto session and keeps
            // manual ones.
            isAuto || session["id"]?.jsonPrimitive?.content == "auto_session"
        }

        val autoSession = JsonObject(mapOf(
            "id" to JsonPrimitive("auto_session"),
            "sleep_time" to JsonPrimitive(sleepTime),
            "wake_time" to JsonPrimitive(wakeTime),
            "duration_minutes" to JsonPrimitive(durationMinutes),
            "is_auto" to JsonPrimitive(true)
        ))
        currentSessions.add(autoSession)

        persistSleepSessions(existingEntry, dateStr, currentSessions)

        // Splits the duration for display, e.g. 450 minutes gives 7h 30m.
        val h = durationMinutes / 60
        val m = durationMinutes % 60
        _uiEvent.emit("🌙 Auto-synced sleep: $sleepTime → $wakeTime (${h}h ${m}m)")
    }
}
