/*
 * Deletes one sleep session from a date's stored session list and saves the rest back.
 */
package com.selvavo.ui.viewmodel

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.serialization.json.jsonPrimitive

internal suspend fun TaskViewModel.removeSleepSession(date: LocalDate, sessionId: String) {
    val dateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
    
    val (existingEntry, sessionsList) = getExistingSleepSessionsJson(dateStr)
    
    // Items with no "id" field never match, so they are kept.
    sessionsList.removeAll { it["id"]?.jsonPrimitive?.content == sessionId }

    persistSleepSessions(existingEntry, dateStr, sessionsList)
}
