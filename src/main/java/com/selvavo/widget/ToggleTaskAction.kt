/*
 * Handles a widget tap that flips a task's completion for today. The widget passes the task id and
 * the state it last displayed. The action maps that state to its toggled value, writes it to
 * today's entry by updating or inserting, and then refreshes every widget.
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

class ToggleTaskAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val taskId = parameters[ActionParameters.Key<String>("taskId")] ?: return
        // An absent or unrecognised state name is treated as NONE, so the tap then marks the task
        // COMPLETED.
        val currentStateStr = parameters[ActionParameters.Key<String>("currentState")] ?: "NONE"
        val currentState = try {
            CompletionState.valueOf(currentStateStr)
        } catch (e: Exception) {
            CompletionState.NONE
        }

        // PARTIAL moves forward to COMPLETED, while MISSED clears to NONE.
        val newState = when (currentState) {
            CompletionState.NONE -> CompletionState.COMPLETED
            CompletionState.COMPLETED -> CompletionState.NONE
            CompletionState.PARTIAL -> CompletionState.COMPLETED
            CompletionState.MISSED -> CompletionState.NONE
        }

        val db = AppDatabase.getInstance(context)
        val today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)

        val existing = db.entryDao().getEntry(taskId, today)
        if (existing != null) {
            // Only the state and timestamp change here; any stored values JSON is left as it was.
            val updated = existing.copy(
                completionState = newState,
                updatedAt = System.currentTimeMillis()
            )
            db.entryDao().updateEntry(updated)
        } else {
            val entry = Entry(
                taskId = taskId,
                date = today,
                completionState = newState,
                updatedAt = System.currentTimeMillis()
            )
            db.entryDao().insertEntry(entry)
        }

        WidgetUpdater.updateAllWidgets(context)
    }
}
