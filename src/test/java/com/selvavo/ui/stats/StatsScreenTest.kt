/*
 * Checks the Stats screen: last month's figures from inserted entries, the manual sleep log, and
 * auto-sync of sleep from usage events. Sleep is stored as the valuesJson of the "sys_sleep" entry
 * for today, and the sleep helper reads that JSON or returns an empty string when there is none.
 * The manual test turns off clock auto-advance while a dialog is open and steps frames itself,
 * then turns it back on to wait. The auto-sync test sets the usage-stats app-op and the usage
 * events through Robolectric shadows, first without access and then with it.
 */
package com.selvavo.ui.stats

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.selvavo.FreshDatabase
import com.selvavo.MainActivity
import com.selvavo.awaitText
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.insertTasks
import com.selvavo.until
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager

/** Stats, the sleep log and its auto-sync, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StatsScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()
    /**
     * The empty string stands for a day with no sleep entry, so the contains checks simply fail
     * until one exists.
     */
    private fun sleep() = runBlocking { db().entryDao().getEntry("sys_sleep", today.toString())?.valuesJson ?: "" }

    @Test
    fun theMonthsFiguresAreShown() {
        val month = YearMonth.now().minusMonths(1)
        val d = { day: Int -> month.atDay(day).toString() }
        // Abs is worth 10 points and Book 5.
        insertTasks(Task(id = "a", title = "Abs", startDate = d(1), pointsValue = 10), Task(id = "b", title = "Book", startDate = d(1), pointsValue = 5))
        runBlocking {
            // Abs is done on days 1 and 2 and Book on day 1, so points total 10 + 5 + 10 = 25.
            listOf("a" to 1, "b" to 1, "a" to 2).forEach { (id, day) -> db().entryDao().insertEntry(Entry(id, d(day), completionState = CompletionState.COMPLETED)) }
            db().entryDao().insertEntry(Entry("b", d(3), completionState = CompletionState.MISSED))
        }
        // The month is chosen in Grid and then Stats is opened, so Stats shows that same month.
        compose.onNodeWithText("Grid").performClick()
        compose.onNodeWithContentDescription("Prev Month").performClick()
        compose.onNodeWithText("Stats").performClick()
        val days = month.lengthOfMonth()
        compose.awaitText("Points: 25")
        // For a 30-day month: Overall is 300 / 60 = 5%, Abs 200 / 30 = 6% and Book 100 / 30 = 3%;
        // day 1 is the only perfect day, and days 1 to 3 have entries, so three days are tracked.
        listOf("Overall: ${(300f / (2 * days)).toInt()}%", "🔥 Streak: 0 days", "Perfect days: 1", "Best day: 1 (100%)",
            "Days tracked: 3", "Abs ${(200f / days).toInt()}%", "Book ${(100f / days).toInt()}%").forEach { compose.onNodeWithText(it).assertExists() }
        // Week 1 has 3 completions out of 2 habits × 7 days, and 3 / 14 truncates to 21%.
        compose.onNodeWithText("Weekly averages: W1 21%", substring = true).assertExists()
        // Day 2 has one of two habits done, so it shows 50%.
        compose.onNodeWithContentDescription("Day 2: 50%").assertExists()
    }

    @Test
    fun manualSleepIsAddedEditedAndDeleted() {
        compose.onNodeWithText("Stats").performClick()
        compose.awaitText("+ Manual")
        // Under Robolectric two text fields in a dialog window never let Compose idle: frames move by hand
        // while the dialog is open
        val frames = { repeat(5) { compose.mainClock.advanceTimeBy(100); shadowOf(Looper.getMainLooper()).idle() } }
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("+ Manual").performClick()
        frames()
        // With only the sleep time set, a duration of 8h 15m means the wake time defaults to
        // 07:00.
        compose.onNodeWithText("Sleep time (HH:mm)").performTextReplacement("22:45")
        frames()
        compose.onNodeWithText("Duration: 8h 15m").assertExists()
        compose.onNodeWithText("Save").performClick()
        frames()
        compose.mainClock.autoAdvance = true
        compose.awaitText("22:45 → 07:00 (8h 15m)")
        // 8h 15m is 495 minutes, which is 8.25 h and is shown rounded as 8.3 h.
        compose.onNodeWithText("$today — 8.3 h").assertExists()
        compose.until { sleep().contains("\"duration_minutes\":495") }

        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Edit").performClick()
        frames()
        // Moving the wake time to 06:00 shortens the stored session to 7h 15m.
        compose.onNodeWithText("Wake time (HH:mm)").performTextReplacement("06:00")
        frames()
        compose.onNodeWithText("Save").performClick()
        frames()
        compose.mainClock.autoAdvance = true
        compose.awaitText("22:45 → 06:00 (7h 15m)")
        compose.onNodeWithContentDescription("Delete").performClick()
        // Deleting the session leaves an empty sessions list in the entry rather than removing it.
        compose.until { sleep() == """{"sessions":[]}""" && compose.onAllNodesWithText("22:45", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun autoSyncAsksForUsageAccessThenRecordsTheLongestScreenOffSpan() {
        val app = compose.activity.application
        // The shadow controls the app-op the app checks before it reads usage stats.
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // as on a device before the user grants it
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        compose.onNodeWithText("Stats").performClick()
        compose.onNodeWithText("Grant").performClick()
        // Without access, Grant must open the system usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // With access but no events, auto-sync reports that it found no screen-off span.
        compose.onNodeWithText("Auto-Sync").performClick()
        compose.awaitText("No screen-off period found for last night")
        compose.mainClock.advanceTimeBy(5_000) // the snackbar goes

        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // This turns a local date and time into epoch milliseconds in the system zone, the
        // timestamp form the usage events take.
        fun at(date: LocalDate, h: Int, m: Int) = date.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Two screen-off spans are recorded, 23:10 to 23:40 (30 min) and 23:50 to 06:45 (6h 55m);
        // only the longer one must be saved.
        listOf(
            UsageEvents.Event.SCREEN_NON_INTERACTIVE to at(today.minusDays(1), 23, 10), UsageEvents.Event.SCREEN_INTERACTIVE to at(today.minusDays(1), 23, 40),
            UsageEvents.Event.SCREEN_NON_INTERACTIVE to at(today.minusDays(1), 23, 50), UsageEvents.Event.SCREEN_INTERACTIVE to at(today, 6, 45),
        ).forEach { (type, time) -> usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setEventType(type).setTimeStamp(time).build()) }
        compose.onNodeWithText("Auto-Sync").performClick()
        compose.awaitText("🌙 Auto-synced sleep: 23:50 → 06:45 (6h 55m)")
        // 6h 55m is 415 minutes, and the stored sleep time must be 23:50.
        compose.until { sleep().contains("\"sleep_time\":\"23:50\"") && sleep().contains("\"duration_minutes\":415") }
    }
}
