/*
 * Handles a widget tap that adds one to a task's counter for today. It reads the task id from the
 * action parameters and loads today's entry and the task. It then increments the "value" field
 * inside the entry's JSON and derives a completion state from the task's target quantity. Finally
 * it updates or inserts the entry and refreshes every widget.
 */
package com.selvavo.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.selvavo.data.db.AppDatabase
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

class IncrementTaskAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val taskId = parameters[ActionParameters.Key<String>("taskId")] ?: return
        val db = AppDatabase.getInstance(context)
        // The date key is an ISO local date string (year-month-day), used to look up and store the
        // entry for today.
        val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)

        val existing = db.entryDao().getEntry(taskId, today)
        val task = db.taskDao().getTaskById(taskId) ?: return

        // Absent or malformed JSON falls back to an empty map, so the count restarts from zero
        // instead of the tap failing.
        val currentValues = try {
            if (existing?.valuesJson != null) {
                Json.decodeFromString<JsonObject>(existing.valuesJson)
            } else {
                emptyMap()
            }
        } catch (e: Exception) {
            emptyMap()
        }
        val currentVal = currentValues["value"]?.jsonPrimitive?.intOrNull ?: 0
        val newVal = currentVal + 1
        // Any other keys already in the JSON are kept; only "value" is replaced.
        val newValues = currentValues + mapOf("value" to JsonPrimitive(newVal))
        val newValuesJson = JsonObject(newValues).toString()

        // With a target of 3, going from 2 to 3 gives COMPLETED and going from 0 to 1 gives
        // PARTIAL; NONE is reached only if the stored value was negative.
        val state = when {
            newVal >= task.targetQuantity -> CompletionState.COMPLETED
            newVal > 0 -> CompletionState.PARTIAL
            else -> CompletionState.NONE
        }

        if (existing != null) {
            val updated = existing.copy(
                valuesJson = newValuesJson,
                completionState = state,
                updatedAt = System.currentTimeMillis()
            )
            db.entryDao().updateEntry(updated)
        } else {
            val entry = Entry(
                taskId = taskId,
                date = today,
                completionState = state,
                valuesJson = newValuesJson,
                updatedAt = System.currentTimeMillis()
            )
            db.entryDao().insertEntry(entry)
        }

        WidgetUpdater.updateAllWidgets(context)
    }
}
