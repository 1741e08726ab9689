/*
 * Tests TaskViewModel against a database that the FreshDatabase rule supplies for each test. It
 * covers grid-state cycling, completion scoring, quick completion, sleep-session sync, photo
 * saving, monthly stats and recurrence rules. Each test builds its own rows through the DAOs or
 * the view model, then reads results back through entryDao or the view model's stats.
 * Non-suspending view-model calls are checked through eventually before the stored row is read,
 * while suspending ones run inside runBlocking and are checked straight after. Messages emitted on
 * uiEvent are gathered into one list that the sleep and future-date tests inspect.
 */
package com.selvavo.ui.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.eventually
import com.selvavo.FreshDatabase
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskViewModelTest {
    @get:Rule
    val fresh = FreshDatabase()

    private lateinit var vm: TaskViewModel
    /**
     * Holds every uiEvent string in arrival order; tests compare it whole, so one extra message
     * would fail the future-date check.
     */
    private val messages = mutableListOf<String>()

    @Before
    fun start() {
        vm = TaskViewModel(ApplicationProvider.getApplicationContext())
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is subscribed
        // before the test body can trigger any event.
        vm.viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) { vm.uiEvent.collect { messages += it } }
    }
    private val today = LocalDate.now()
    /**
     * Four columns: two ticks, a number scored out of maxScore 4, and free text; the completion
     * test's expected values show that all four weigh equally.
     */
    private val ticks = Task(id = "t", title = "Stretch", columnsJson =
        """[{"id":"a","label":"A","type":"TICK"},{"id":"b","label":"B","type":"TICK"},{"id":"n","label":"N","type":"NUMBER","maxScore":4},{"id":"x","label":"X","type":"TEXT"}]""")


    /**
     * Reads the stored row for a task and date, null when none was written.
     */
    private fun entry(taskId: String = "t", date: LocalDate = today) = runBlocking { db().entryDao().getEntry(taskId, date.toString()) }

    @Test
    fun cycleGridStateWalksTheFourStatesAndRefusesTheFuture() {
        runBlocking { db().taskDao().insertTask(ticks) }
        // Expected order of the cycle starting from NONE; each call is handed the state read back
        // from the previous step, so the loop ends back at NONE.
        val walk = listOf(CompletionState.COMPLETED, CompletionState.PARTIAL, CompletionState.MISSED, CompletionState.NONE)
        var state = CompletionState.NONE
        for (expected in walk) {
            vm.cycleGridState("t", today.toString(), state)
            state = eventually { entry()!!.completionState.also { assertEquals(expected, it) } }
            val values = entry()!!.valuesJson
            when (expected) {
                // The three marked states keep the first tick set, while returning to NONE clears
                // both tick columns.
                CompletionState.COMPLETED, CompletionState.PARTIAL, CompletionState.MISSED -> assertTrue(values, values.contains("\"a\":true"))
                CompletionState.NONE -> assertTrue(values, values.contains("\"a\":false") && values.contains("\"b\":false"))
            }
        }
        // A date after today must produce exactly one warning message and no row.
        vm.cycleGridState("t", today.plusDays(1).toString(), CompletionState.NONE)
        eventually { assertEquals(listOf("Cannot mark future habits ⏰"), messages) }
        assertNull(entry(date = today.plusDays(1)))
    }

    @Test
    fun completionRulesOfColumnsAndOfTarget() {
        val e = { json: String -> Entry("t", "d", json) }
        // Both ticks set and the number at 0 of 4 give (1 + 1 + 0 + 0) / 4 = 0.5; with 2 of 4 the
        // number adds 0.5, so 2.5 / 4 = 0.625.
        assertEquals(0.5f, vm.calculateCompletionForEntry(ticks, e("""{"a":true,"b":true,"n":0}""")), 0.001f)
        assertEquals(0.625f, vm.calculateCompletionForEntry(ticks, e("""{"a":true,"b":true,"n":2}""")), 0.001f)
        val counted = Task(title = "Water", targetQuantity = 4)
        // Without columns the task scores value against targetQuantity: 3 / 4 = 0.75, while 9 / 4
        // is capped at 1, and unparsable JSON counts as 0.
        assertEquals(0.75f, vm.calculateCompletionForEntry(counted, e("""{"value":3}""")), 0.001f)
        assertEquals(1f, vm.calculateCompletionForEntry(counted, e("""{"value":9}""")), 0.001f)
        assertEquals(0f, vm.calculateCompletionForEntry(counted, e("not json")), 0.001f)
        assertTrue(vm.parseColumns("broken").isEmpty())
    }

    @Test
    fun quickCompleteTicksEveryTickColumn() {
        // quickCompleteTask suspends, so the row is written by the time runBlocking returns and no
        // eventually is needed.
        runBlocking { vm.quickCompleteTask(today, ticks, "t") }
        val done = entry()!!
        assertEquals(CompletionState.COMPLETED, done.completionState)
        assertTrue(done.valuesJson, done.valuesJson.contains("\"a\":true") && done.valuesJson.contains("\"b\":true"))
    }

    @Test
    fun autoSyncReplacesTheEarlierAutoSessionAndKeepsManualOnes() {
        val day = today.minusDays(1)
        // Sleep sessions live in the values of a single entry for that day under the task id
        // sys_sleep.
        fun sessions() = entry("sys_sleep", day)?.valuesJson ?: ""
        vm.addSleepSession(day, "14:00", "14:30", 30)
        eventually { assertTrue(sessions().contains("14:00")) }
        vm.setAutoSleepSession(day, "00:10", "06:40", 390)
        eventually { assertTrue(sessions().contains("00:10")) }
        // A second auto sync must drop the 00:10 auto session yet keep the manual 14:00 one; its
        // 360 minutes show as 6h 0m in the message.
        vm.setAutoSleepSession(day, "01:00", "07:00", 360)
        eventually { assertTrue(messages.contains("🌙 Auto-synced sleep: 01:00 → 07:00 (6h 0m)")) }
        assertTrue(sessions(), sessions().contains("14:00") && sessions().contains("01:00") && !sessions().contains("00:10"))
    }

    @Test
    fun savePhotoToEntryStoresThePathAndRefusesTheFuture() = runBlocking {
        vm.savePhotoToEntry(today, "t", "/photos/a.jpg")
        assertEquals("/photos/a.jpg", entry()!!.photoPath)
        vm.savePhotoToEntry(today.plusDays(1), "t", "/photos/b.jpg")
        assertNull(entry(date = today.plusDays(1)))
    }

    @Test
    fun statsOfAHandMadeMonth() {
        // Last month, so every day of it lies in the past.
        val month = YearMonth.now().minusMonths(1)
        val d = { day: Int -> month.atDay(day).toString() }
        runBlocking {
            db().taskDao().insertTask(Task(id = "a", title = "A", startDate = d(1), pointsValue = 10, color = "#111111"))
            db().taskDao().insertTask(Task(id = "b", title = "B", startDate = d(1), pointsValue = 5, color = "#222222"))
            val dao = db().entryDao()
            dao.insertEntry(Entry("a", d(1), completionState = CompletionState.COMPLETED))
            dao.insertEntry(Entry("b", d(1), completionState = CompletionState.COMPLETED))
            dao.insertEntry(Entry("a", d(2), completionState = CompletionState.COMPLETED))
            // Day 1 has both tasks done (100%), day 2 only A (50%), day 3 B missed (0%); day 5
            // holds only sleep data.
            dao.insertEntry(Entry("b", d(3), completionState = CompletionState.MISSED))
            dao.insertEntry(Entry("sys_sleep", d(5), """{"sessions":[{"id":"s1","sleep_time":"23:00","wake_time":"07:00","duration_minutes":480},{"id":"s2","sleep_time":"14:00","wake_time":"14:30","duration_minutes":30}]}"""))
        }
        vm.setMonth(month)
        val days = month.lengthOfMonth()
        // dailyPercents is read by day of month; waiting for both day 1 and the sleep map means
        // the whole stats load has landed.
        val stats = eventually { vm.stats.value.also { assertEquals(100f, it.dailyPercents[1]); assertEquals(1, it.sleepSessions.size) } }
        assertEquals(days, stats.dailyPercents.size)
        assertEquals(50f, stats.dailyPercents[2])
        assertEquals(0f, stats.dailyPercents[3])
        // Week one, days 1 to 7, sums 100 + 50 = 150 over seven days; the overall figure spreads
        // the same 150 over the month, i.e. 3 completions out of 2 × days task-days.
        assertEquals(150f / 7, stats.weeklyAvgs[0], 0.01f)
        assertEquals((days + 6) / 7, stats.weeklyAvgs.size)
        assertEquals(300f / (2 * days), stats.overallPercent, 0.01f)
        assertEquals(listOf(Triple("A", "#111111", 200f / days), Triple("B", "#222222", 100f / days)), stats.perTaskCompletion.sortedBy { it.first })
        // Points come from completions only: A twice at 10 plus B once at 5 gives 25.
        assertEquals(25, stats.totalPoints)
        assertEquals(1, stats.perfectDays)
        assertEquals(1, stats.bestDayOfMonth)
        assertEquals(100f, stats.bestDayPercent)
        // Days 1 to 3 count as tracked; the sleep-only day 5 does not.
        assertEquals(3, stats.totalDaysTracked)
        // The two sessions add up to 480 + 30 = 510 minutes, or 8.5 hours.
        assertEquals(mapOf(d(5) to 8.5f), stats.sleepDurations)
        assertEquals(listOf("s1", "s2"), stats.sleepSessions[d(5)]!!.map { it.id })
    }

    @Test
    fun recurrenceRules() {
        // 2026-06-01 falls on a Monday, so the offsets below map to weekdays starting there.
        val monday = LocalDate.of(2026, 6, 1)
        fun on(task: Task, vararg offsets: Long) = offsets.map { vm.isTaskScheduledForDate(task, monday.plusDays(it)) }
        assertEquals(listOf(true, true), on(Task(title = "d", startDate = "2026-06-01"), 0, 6))
        assertEquals(listOf(false, true), on(Task(title = "d", startDate = "2026-06-02"), 0, 1))
        assertEquals(listOf(true, false), on(Task(title = "d", startDate = "2026-06-01", endDate = "2026-06-01"), 0, 1))
        // recurrenceDays uses ISO weekday numbers, so 1 and 3 match Monday and Wednesday.
        assertEquals(listOf(true, false, true, false), on(Task(title = "w", recurrence = Recurrence.WEEKLY, recurrenceDays = "1,3", startDate = "2026-01-01"), 0, 1, 2, 3))
        // Without days a weekly task repeats on its start date's weekday; 2026-05-26 is a Tuesday.
        assertEquals(listOf(false, true, false), on(Task(title = "w", recurrence = Recurrence.WEEKLY, startDate = "2026-05-26"), 0, 1, 2))
        // CUSTOM with 7 matches Sunday only, and CUSTOM without days never matches.
        assertEquals(listOf(false, true), on(Task(title = "c", recurrence = Recurrence.CUSTOM, recurrenceDays = "7", startDate = "2026-01-01"), 0, 6))
        assertEquals(listOf(false), on(Task(title = "c", recurrence = Recurrence.CUSTOM, startDate = "2026-01-01"), 0))
        // MONTHLY repeats on the start's day of month, so offset 30 (July 1) matches but June 2
        // does not.
        assertEquals(listOf(true, false, true), on(Task(title = "m", recurrence = Recurrence.MONTHLY, startDate = "2026-01-01"), 0, 1, 30))
        // INTERVAL 3 counted from the start date matches offsets 0 and 3.
        assertEquals(listOf(true, false, false, true), on(Task(title = "i", recurrence = Recurrence.INTERVAL, recurrenceDays = "3", startDate = "2026-06-01"), 0, 1, 2, 3))
    }
}
