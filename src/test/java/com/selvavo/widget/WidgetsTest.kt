/*
 * Checks the three Glance home-screen widgets against seeded habits: their rendered texts, the
 * routine widget's toggle and increment callbacks, and a full redraw through WidgetUpdater. Each
 * test starts with a fresh database and the rows seeded in habits. It renders widgets offline by
 * composing RemoteViews and inflating them into a FrameLayout, then reads back every TextView in
 * tree order. Actions run by calling their ActionCallback directly with chosen parameters, and
 * their effect is checked through entryDao.
 */
package com.selvavo.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.compose
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.eventually
import com.selvavo.FreshDatabase
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/** The three widgets' content and the routine widget's actions. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val fresh = FreshDatabase()

    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val today = LocalDate.now()
    /**
     * A bare GlanceId; the callbacks receive it, but the assertions depend only on the parameters
     * and the database.
     */
    private val glanceId = object : GlanceId {}

    @Before
    fun habits() = runBlocking {
        // Walk counts toward a target of 2, Read is done today and yesterday, and Gym is due only
        // on tomorrow's weekday, so today lists just Walk and Read.
        db().taskDao().insertTask(Task(id = "walk", title = "Walk", targetQuantity = 2))
        db().taskDao().insertTask(Task(id = "read", title = "Read"))
        db().taskDao().insertTask(Task(id = "gym", title = "Gym", recurrence = Recurrence.CUSTOM, recurrenceDays = "${today.plusDays(1).dayOfWeek.value}"))
        db().entryDao().insertEntry(Entry("read", today.toString(), completionState = CompletionState.COMPLETED))
        db().entryDao().insertEntry(Entry("read", today.minusDays(1).toString(), completionState = CompletionState.COMPLETED))
    }


    /**
     * Depth-first, so texts come out in the order the widget lays them out.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @OptIn(ExperimentalGlanceApi::class)
    private fun shown(widget: GlanceAppWidget) = runBlocking {
        // Renders at a fixed 250 × 160 dp size and applies the RemoteViews to a throwaway
        // FrameLayout parent.
        texts(widget.compose(ctx, size = DpSize(250.dp, 160.dp)).apply(ctx, FrameLayout(ctx)))
    }

    /**
     * Casts to ActionCallback and runs onAction directly, passing the given key/value pairs as its
     * parameters.
     */
    private fun act(action: Any, vararg params: ActionParameters.Pair<String>) = runBlocking {
        (action as androidx.glance.appwidget.action.ActionCallback).onAction(ctx, glanceId, actionParametersOf(*params))
    }

    private fun state(id: String) = runBlocking { db().entryDao().getEntry(id, today.toString())?.completionState }
    private val walk = ActionParameters.Key<String>("taskId") to "walk"

    @Test
    fun widgetsShowTodaysHabitsProgressAndStreak() {
        // Gym is absent because it is not due today, so progress reads 1 of 2, and Read's two
        // consecutive completed days give the streak.
        assertEquals(listOf("Today's Habits", "✅ Read", "+1", "⬜ Walk", "+1"), shown(RoutineWidget()))
        assertEquals(listOf("Today", "1 / 2 done"), shown(ProgressWidget()))
        assertEquals(listOf("🔥 Streak", "2 days"), shown(StreakWidget()))
    }

    @Test
    fun toggleFlipsTodaysEntryAndIncrementCountsToTheTarget() {
        // Existing values must survive the actions; the final valuesJson check confirms the tick
        // key is still there.
        runBlocking { db().entryDao().insertEntry(Entry("walk", today.toString(), "{\"tick\":true}")) }
        val current = ActionParameters.Key<String>("currentState")
        act(ToggleTaskAction(), walk, current to "NONE")
        assertEquals(CompletionState.COMPLETED, state("walk"))
        act(ToggleTaskAction(), walk, current to "COMPLETED")
        assertEquals(CompletionState.NONE, state("walk"))
        // An unknown currentState behaves like not completed and marks the habit done.
        act(ToggleTaskAction(), walk, current to "bogus")
        assertEquals(CompletionState.COMPLETED, state("walk"))

        // Values hold only tick, so the count starts at 0: the first increment stores 1 of target
        // 2 as PARTIAL, and the second reaches the target and marks it COMPLETED.
        act(IncrementTaskAction(), walk)
        assertEquals(CompletionState.PARTIAL, state("walk"))
        act(IncrementTaskAction(), walk)
        assertEquals(CompletionState.COMPLETED, state("walk"))
        assertEquals("{\"tick\":true,\"value\":2}", runBlocking { db().entryDao().getEntry("walk", today.toString())!!.valuesJson })

        // Calls without a taskId, or naming an unknown task, must not throw, and the unknown id
        // gets no entry.
        act(ToggleTaskAction())
        act(IncrementTaskAction())
        act(IncrementTaskAction(), ActionParameters.Key<String>("taskId") to "gone")
        assertNull(state("gone"))
    }

    @Test
    fun updateAllWidgetsRedrawsPlacedWidgets() = runBlocking {
        // as on a device: WorkManager is started (there by its InitializationProvider; Robolectric starts no
        // content providers), in the app's default process, where it runs work at once
        WorkManager.initialize(ctx, Configuration.Builder().build())
        ShadowApplication.setProcessName(ctx.packageName)
        val manager = AppWidgetManager.getInstance(ctx)
        // setAlwaysRecreateViewsDuringUpdate makes each update rebuild the hosted view, so
        // getViewFor reflects the latest RemoteViews.
        val widgets = shadowOf(manager).apply { setAllowedToBindAppWidgets(true); setAlwaysRecreateViewsDuringUpdate(true) }
        listOf(RoutineWidgetReceiver::class.java, ProgressWidgetReceiver::class.java, StreakWidgetReceiver::class.java).forEachIndexed { i, receiver ->
            widgets.addInstalledProvider(AppWidgetProviderInfo().apply { provider = ComponentName(ctx, receiver) })
            // Widget ids 1, 2 and 3 go to the routine, progress and streak widgets in that order;
            // the checks below rely on this mapping.
            manager.bindAppWidgetIdIfAllowed(i + 1, ComponentName(ctx, receiver))
            // the host's update broadcast to that receiver alone (Robolectric's sendBroadcast would reach all three;
            // called directly, Glance's goAsync finds no PendingResult to finish and says so on stderr)
            receiver.getDeclaredConstructor().newInstance().onUpdate(ctx, manager, intArrayOf(i + 1))
        }
        // Waiting for the first render before changing data ensures that the later ✅ Walk can only
        // come from a redraw.
        eventually { assertTrue(texts(widgets.getViewFor(1)).contains("⬜ Walk")) }
        db().entryDao().insertEntry(Entry("walk", today.toString(), completionState = CompletionState.COMPLETED))
        // One call must refresh all three placed widgets: with Walk done, progress becomes 2 / 2
        // while the streak still reads 2 days.
        WidgetUpdater.updateAllWidgets(ctx)
        eventually { assertTrue(texts(widgets.getViewFor(1)).contains("✅ Walk")) }
        eventually { assertTrue(texts(widgets.getViewFor(2)).contains("2 / 2 done")) }
        eventually { assertTrue(texts(widgets.getViewFor(3)).contains("2 days")) }
    }
}
