/*
 * Checks the Grid month view and the Week view against two habits, Book and Abs, and a few
 * entries, all inserted before the UI reads them. Cells are found by a content description that
 * starts with "Cell ", so the tests rely on layout order: rows follow the habits and columns
 * follow the days. Results are confirmed in two places, in the stored CompletionState read through
 * entryDao and in the cell's content description. The grid test covers percentages, cycling a past
 * cell, the category filter and moving between months; the week test covers the header range and
 * one click on a cell.
 */
package com.selvavo.ui.grid

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvavo.FreshDatabase
import com.selvavo.MainActivity
import com.selvavo.awaitText
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.insertTasks
import com.selvavo.until
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Grid and Week from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GridAndWeekTest {
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Last month is used so that every day shown is in the past and can be marked.
     */
    private val lastMonth = YearMonth.now().minusMonths(1)
    /**
     * This returns null when no entry exists for that habit and day, which is how the test tells
     * that a cell was never written.
     */
    private fun state(id: String, date: LocalDate) = runBlocking { db().entryDao().getEntry(id, date.toString())?.completionState }
    private fun cells() = compose.onAllNodesWithContentDescription("Cell ", substring = true)
    /**
     * Only the cell at that index is read, and its description has to be exactly the one given.
     */
    private fun shows(cell: Int, description: String) =
        cells().fetchSemanticsNodes()[cell].config[SemanticsProperties.ContentDescription] == listOf(description)

    private fun habits() {
        // Abs has the larger updatedAt, and the grid test expects its row to come first; Book
        // starts one day after Abs.
        insertTasks(
            Task(id = "b", title = "Book", category = HabitCategory.MIND, startDate = lastMonth.atDay(2).toString(), updatedAt = 1),
            Task(id = "a", title = "Abs", category = HabitCategory.HEALTH, startDate = lastMonth.atDay(1).toString(), updatedAt = 2),
        )
        runBlocking {
            // done before Book's start, so it counts toward no percentage
            db().entryDao().insertEntry(Entry("b", lastMonth.atDay(1).toString(), completionState = CompletionState.COMPLETED))
            // Abs is done on days 1 and 2 of last month.
            listOf(1, 2).forEach { db().entryDao().insertEntry(Entry("a", lastMonth.atDay(it).toString(), completionState = CompletionState.COMPLETED)) }
        }
    }

    @Test
    fun gridShowsTheMonthCyclesPastCellsMovesAndFilters() {
        habits()
        compose.onNodeWithText("Grid").performClick()
        compose.onNodeWithContentDescription("Prev Month").performClick()
        compose.awaitText(lastMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        // Abs has 2 completed days, so in a 31-day month it shows 200 / 31 = 6% using integer
        // division; Book shows 0% on the next line.
        compose.awaitText("${200 / lastMonth.lengthOfMonth()}%")
        compose.onNodeWithText("0%").assertExists()
        // Abs's row comes first (newest); its first two days are done
        cells()[0].assertContentDescriptionEquals("Cell COMPLETED")
        // Cell 2 is Abs's third day, which has no entry yet; the first click must store COMPLETED
        // and the second must change it to PARTIAL.
        cells()[2].performClick()
        compose.until { state("a", lastMonth.atDay(3)) == CompletionState.COMPLETED && shows(2, "Cell COMPLETED") }
        cells()[2].performClick()
        compose.until { state("a", lastMonth.atDay(3)) == CompletionState.PARTIAL }

        // With the Mind filter on, only Book, the MIND habit, is listed; "All" brings Abs back.
        compose.onNodeWithText("🧠 Mind").performClick()
        compose.onNodeWithText("Abs").assertDoesNotExist()
        compose.onNodeWithText("Book").assertExists()
        compose.onNodeWithText("All").performClick()
        compose.onNodeWithText("Abs").assertExists()

        compose.onNodeWithText("Now").performClick()
        compose.awaitText(YearMonth.now().format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        compose.onNodeWithContentDescription("Next Month").performClick()
        val next = YearMonth.now().plusMonths(1)
        compose.awaitText(next.format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        cells()[0].performClick() // the future is not marked
        // waitForIdle lets any write the click could have started finish before the test checks
        // that none was stored.
        compose.waitForIdle()
        assertNull(state("a", next.atDay(1)))
    }

    @Test
    fun weekShowsItsDaysCyclesACellAndMovesByWeek() {
        habits()
        compose.onNodeWithContentDescription("Week View").performClick()
        // with(MONDAY) moves today back to the Monday of its ISO week, where the shown week
        // starts; the header spans Monday to Sunday.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        val format = DateTimeFormatter.ofPattern("d MMM")
        compose.awaitText("${monday.format(format)} – ${monday.plusDays(6).format(format)}")
        compose.onNodeWithContentDescription("Previous week").performClick()
        val previous = monday.minusWeeks(1)
        compose.awaitText("${previous.format(format)} – ${previous.plusDays(6).format(format)}")
        // The column label is the first two letters of the day's enum name and the day of the
        // month, on two lines, for example "MO" followed by "3".
        compose.onNodeWithText("${previous.dayOfWeek.name.take(2)}\n${previous.dayOfMonth}").assertExists()
        // With seven cells to a row and Abs's row first, index 7 is the first cell of Book's row.
        cells()[7].performClick() // Book, Monday
        compose.until { state("b", previous) == CompletionState.COMPLETED }
        // Two clicks forward from the previous week land on the week after the current one.
        compose.onNodeWithContentDescription("Next week").performClick()
        compose.onNodeWithContentDescription("Next week").performClick()
        val following = monday.plusWeeks(1)
        compose.awaitText("${following.format(format)} – ${following.plusDays(6).format(format)}")
    }
}
