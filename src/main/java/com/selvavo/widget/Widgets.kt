/*
 * Three home-screen widgets read the app database: a list of today's habits with tap actions, a
 * count of completed habits, and a streak. The first two share one flow that joins active tasks
 * with today's entries. Each widget waits for one value before drawing, so its first frame already
 * shows data, and then keeps collecting so it redraws on later writes. WidgetUpdater asks every
 * placed instance of the three to refresh.
 */
package com.selvavo.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.selvavo.data.db.AppDatabase
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.data.model.isScheduledOn
import com.selvavo.data.repository.currentStreak
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Today's scheduled habits with today's state of each, re-emitted on every write, so a running
 * widget session follows the data.
 */
private fun todaysHabits(context: Context): Flow<List<Pair<Task, CompletionState>>> {
    val db = AppDatabase.getInstance(context)
    // The date is fixed when the flow is built, so a session that runs past midnight keeps the
    // earlier day's habits and entries.
    val today = LocalDate.now()
    return combine(db.taskDao().getAllActiveTasks(), db.entryDao().getEntriesForDate(today.toString())) { tasks, entries ->
        val states = entries.associate { it.taskId to it.completionState }
        // Keeps only habits scheduled for that day, in title order. A habit with no entry today
        // shows NONE, and of two entries for one habit the later in the list wins.
        tasks.filter { it.isScheduledOn(today) }.sortedBy { it.title }.map { it to (states[it.id] ?: CompletionState.NONE) }
    }
}

@Composable
private fun WidgetPanel(content: @Composable () -> Unit) {
    Column(GlanceModifier.fillMaxSize().background(Color.White).padding(8.dp)) { content() }
}

private val titleStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp, color = ColorProvider(Color.Black))
private val bodyStyle = TextStyle(fontSize = 13.sp, color = ColorProvider(Color.DarkGray))

/**
 * The glyph placed before each habit's title to show its state for today.
 */
private val stateMarks = mapOf(
    CompletionState.NONE to "⬜", CompletionState.COMPLETED to "✅", CompletionState.PARTIAL to "🟨", CompletionState.MISSED to "❌",
)

/** Today's habits: a tap toggles one (ToggleTaskAction), "+1" counts it up (IncrementTaskAction). */
class RoutineWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val data = todaysHabits(context)
        // Waits for the first emission so the first frame shows real data. collectAsState then
        // runs its own collection of the flow, starting from this value.
        val initial = data.first()
        provideContent {
            val habits by data.collectAsState(initial)
            WidgetPanel {
                Text("Today's Habits", style = titleStyle)
                // With nothing scheduled only this message shows, because the loop below has
                // nothing to draw.
                if (habits.isEmpty()) Text("No habits for today", style = bodyStyle)
                habits.forEach { (task, state) ->
                    val taskId = ActionParameters.Key<String>("taskId") to task.id
                    Row {
                        Text(
                            "${stateMarks[state]} ${task.title}",
                            style = bodyStyle,
                            modifier = GlanceModifier.clickable(actionRunCallback<ToggleTaskAction>(
                                actionParametersOf(taskId, ActionParameters.Key<String>("currentState") to state.name)
                            )),
                        )
                        Spacer(GlanceModifier.width(8.dp))
                        Text("+1", style = titleStyle, modifier = GlanceModifier.clickable(
                            actionRunCallback<IncrementTaskAction>(actionParametersOf(taskId))
                        ))
                    }
                }
            }
        }
    }
}

/** Today's completed habits out of those scheduled. */
class ProgressWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val data = todaysHabits(context)
        val initial = data.first()
        provideContent {
            val habits by data.collectAsState(initial)
            // Counts COMPLETED only: with three habits, one COMPLETED and one PARTIAL, it shows 1
            // / 3 done, and with none it shows 0 / 0 done.
            val done = habits.count { it.second == CompletionState.COMPLETED }
            WidgetPanel {
                Text("Today", style = bodyStyle)
                Text("$done / ${habits.size} done", style = titleStyle)
            }
        }
    }
}

/** The current streak in days (the same rule the stats use). */
class StreakWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Reads the completed dates rather than the task list, and recomputes the streak on each
        // emission through currentStreak's one-argument call.
        val data = AppDatabase.getInstance(context).entryDao().getCompletedDates().map { currentStreak(it) }
        val initial = data.first()
        provideContent {
            val streak by data.collectAsState(initial)
            WidgetPanel {
                Text("🔥 Streak", style = bodyStyle)
                Text("$streak days", style = titleStyle)
            }
        }
    }
}

object WidgetUpdater {
    /** Redraws every placed widget of the three kinds. */
    suspend fun updateAllWidgets(context: Context) {
        // The calls run one after another and each one suspends, so this must be called from a
        // coroutine.
        RoutineWidget().updateAll(context)
        ProgressWidget().updateAll(context)
        StreakWidget().updateAll(context)
    }
}
