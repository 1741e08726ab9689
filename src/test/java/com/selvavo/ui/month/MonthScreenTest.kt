/*
 * Checks the Month screen's calendar and the list of habits for the selected day, using tasks
 * inserted with column definitions in columnsJson. The pick helper reaches any month through the
 * picker's year arrows and short month names, and the picked month's first day becomes the
 * selected day. Edits to a past day are read back from entryDao as a completion state and a
 * valuesJson keyed by column id. Editing a future day must be refused, and Today must bring the
 * calendar back to the current month and date.
 */
package com.selvavo.ui.month

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.selvavo.FreshDatabase
import com.selvavo.MainActivity
import com.selvavo.awaitText
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.insertTasks
import com.selvavo.until
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The month calendar and a day's habits, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MonthScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun entry(id: String, date: LocalDate) = runBlocking { db().entryDao().getEntry(id, date.toString()) }
    /**
     * The title uses the same "MMMM yyyy" pattern the calendar header shows, so it also finds the
     * header that opens the picker.
     */
    private fun title(month: YearMonth) = month.format(DateTimeFormatter.ofPattern("MMMM yyyy"))

    /** Opens the picker and picks [month] (its first day becomes the selected day). */
    private fun pick(month: YearMonth) {
        compose.onNodeWithText(title(YearMonth.now())).performClick()
        // Only one of these two repeats runs, because repeat does nothing for a zero or negative
        // count.
        repeat(YearMonth.now().year - month.year) { compose.onNodeWithContentDescription("Prev Year").performClick() }
        repeat(month.year - YearMonth.now().year) { compose.onNodeWithContentDescription("Next Year").performClick() }
        // The month button is matched by its short name in the default locale, for example "Jan"
        // in English.
        compose.onNodeWithText(month.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())).performClick()
        compose.awaitText(title(month))
    }

    @Test
    fun aPastDaysHabitsAreEditedInPlace() {
        val month = YearMonth.now().minusMonths(1)
        val day = month.atDay(1)
        // The updatedAt values 3, 2 and 1 order the list as Ticks, Values and Plain.
        insertTasks(
            Task(id = "t", title = "Ticks", startDate = day.toString(), updatedAt = 3, columnsJson =
                """[{"id":"a","label":"Warm up","type":"TICK"},{"id":"b","label":"Cool down","type":"TICK"}]"""),
            Task(id = "v", title = "Values", startDate = day.toString(), updatedAt = 2, columnsJson =
                """[{"id":"n","label":"Laps","type":"NUMBER","maxScore":4},{"id":"x","label":"Note","type":"TEXT"}]"""),
            Task(id = "p", title = "Plain", startDate = day.toString(), updatedAt = 1),
        )
        compose.onNodeWithText("Month").performClick()
        pick(month)
        compose.awaitText("Ticks")

        // Ticks has two TICK columns: one ticked gives PARTIAL and both give COMPLETED.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.until { entry("t", day)?.completionState == CompletionState.PARTIAL }
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.until { entry("t", day)?.completionState == CompletionState.COMPLETED }

        // The list scrolls, so Values' controls are brought into view before they are clicked.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Laps"))
        compose.onAllNodesWithText("+")[0].performClick()
        // valuesJson is keyed by column id, so the Laps column "n" counts 1 and then 2.
        compose.until { entry("v", day)?.valuesJson == """{"n":1}""" }
        compose.onAllNodesWithText("+")[0].performClick()
        compose.until { entry("v", day)?.valuesJson == """{"n":2}""" }
        compose.onNodeWithText("Note").assertExists()
        // The first text field is the Note column "x", whose text is stored next to the lap count.
        compose.onAllNodes(androidx.compose.ui.test.hasSetTextAction())[0].performTextInput("ok")
        compose.until { entry("v", day)?.valuesJson == """{"n":2,"x":"ok"}""" }
        // Two of four laps plus a note still count only as PARTIAL.
        assertEquals(CompletionState.PARTIAL, entry("v", day)!!.completionState)

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Plain"))
        // Index 2 is taken to be Plain's button, the third habit in the list.
        compose.onAllNodesWithText("Complete")[2].performClick()
        compose.until { entry("p", day)?.completionState == CompletionState.COMPLETED }
    }

    @Test
    fun aFutureDayIsRefusedAndTodayAndThePickerMoveTheMonth() {
        // Ticks has no startDate here, so it is listed on next month's first day, where the edit
        // is refused.
        insertTasks(Task(id = "t", title = "Ticks", columnsJson = """[{"id":"a","label":"Warm up","type":"TICK"}]"""))
        compose.onNodeWithText("Month").performClick()
        val next = YearMonth.now().plusMonths(1)
        pick(next)
        compose.awaitText("Ticks")
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.awaitText("Cannot edit future habits ⏰")
        // The refusal must leave no entry behind.
        assertEquals(null, entry("t", next.atDay(1)))
        compose.onNodeWithText("Today").performClick()
        compose.awaitText(title(YearMonth.now()))
        // The selected day must be today, shown with the full day and month names.
        compose.awaitText(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM")))
    }
}
