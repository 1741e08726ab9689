/*
 * Drives the app from MainActivity through its Compose UI to check the habit form and the
 * design-style setting, then reads the results back from the database or the view model. The
 * FreshDatabase rule has order 0, so it wraps the compose rule and its setup runs before the
 * activity starts. The helpers type and tap scroll a node into view before acting on it, because
 * the form's fields can sit below the visible area. One test saves two habits through the form,
 * one edits a habit reached by a long press, and one picks a style, recreates the activity and
 * samples a pixel of the Add button.
 */
package com.selvavo.ui.form

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.selvavo.MainActivity
import com.selvavo.awaitText
import com.selvavo.until
import com.selvavo.data.model.ColumnDef
import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Recurrence
import com.selvavo.db
import com.selvavo.FreshDatabase
import com.selvavo.screenshot
import com.selvavo.taskNamed
import com.selvavo.ui.theme.DesignStyle
import com.selvavo.viewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Adding and editing a habit, and the design style, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HabitFormAndSettingsTest {
    /**
     * Lower order means the outer rule, so this one is applied before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /**
     * performTextReplacement overwrites whatever the field already holds, so editing a prefilled
     * value such as Points gives exactly the new text instead of appending to the old.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun addsTwoHabitsWithTheirFieldsAndRefusesABlankTitle() {
        // A blank title must show the message and store nothing; first() takes the flow's current
        // list, which has to be empty.
        compose.onNodeWithContentDescription("Add Habit").performClick()
        tap("Save")
        compose.awaitText("Please enter a habit title")
        assertTrue(runBlocking { db().taskDao().getAllTasks().first() }.isEmpty())
        compose.mainClock.advanceTimeBy(5_000) // the snackbar goes

        // Each field set here is checked below: Mind becomes HabitCategory.MIND, "weekly" becomes
        // Recurrence.WEEKLY, and "1,3" is kept as the text of recurrenceDays.
        type("Title", "Drink water")
        tap("🧠 Mind")
        tap("weekly")
        type("Weekdays (1 = Mon … 7 = Sun, e.g. 1,3,5)", "1,3")
        type("Target", "3")
        type("Points", "5")
        // Adding a column opens its label, type and Max fields, which end up as a single ColumnDef
        // in columnsJson.
        tap("Add Column")
        type("Column label", "Glasses")
        tap("NUMBER")
        type("Max", "8")
        type("Timers (minutes, e.g. 10, 25)", "10, 25")
        tap("Save")
        // Only a title is entered for the second habit, so its category stays at the form's
        // default, which the last assertion expects to be CUSTOM.
        compose.onNodeWithContentDescription("Add Habit").performClick()
        compose.onNodeWithText("Title").performTextInput("Meditate")
        tap("Save")
        // Waiting for the second habit to appear means the first save has finished as well, so
        // both tasks can be read.
        compose.until { taskNamed("Meditate") != null }

        val water = taskNamed("Drink water")!!
        assertEquals(HabitCategory.MIND, water.category)
        assertEquals(Recurrence.WEEKLY, water.recurrence)
        assertEquals("1,3", water.recurrenceDays)
        assertEquals(3, water.targetQuantity)
        assertEquals(5, water.pointsValue)
        // columnsJson is a JSON list of ColumnDef, and single() fails if the form stored anything
        // other than exactly one column.
        val column = Json.decodeFromString<List<ColumnDef>>(water.columnsJson).single()
        assertEquals(listOf("Glasses", ColumnType.NUMBER, 8), listOf(column.label, column.type, column.maxScore))
        // The input "10, 25" must be stored as the two strings "10" and "25", without the space.
        assertEquals(listOf("10", "25"), Json.decodeFromString<List<String>>(water.timersJson))
        assertEquals(HabitCategory.CUSTOM, taskNamed("Meditate")!!.category)
    }

    @Test
    fun editsAHabitFromItsLongPress() {
        // A fixed id lets the test check that editing updates this same task instead of creating a
        // new one.
        com.selvavo.insertTasks(com.selvavo.data.model.Task(id = "m", title = "Meditate", pointsValue = 4))
        compose.awaitText("Meditate")
        compose.onNodeWithText("Meditate").performTouchInput { longClick() }
        compose.onNodeWithText("Edit Habit").performClick()
        compose.awaitText("Title")
        type("Title", "Meditate daily")
        type("Points", "12")
        tap("Save")
        compose.until { taskNamed("Meditate daily") != null }
        // The id must still be "m" and the points must have changed from 4 to 12.
        assertEquals(listOf("m", "12"), taskNamed("Meditate daily")!!.let { listOf(it.id, it.pointsValue.toString()) })
    }

    @Test
    fun designStyleIsKeptAcrossARestartAndTheThemeReadsIt() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Brutal Minimal").performClick()
        // recreate() destroys and rebuilds the activity, so the chosen style has to survive
        // outside the old activity instance.
        compose.activityRule.scenario.recreate()
        assertEquals(DesignStyle.BRUTAL_MINIMAL, compose.viewModel().designStyle.value)
        compose.onNodeWithContentDescription("Settings").performClick()
        // The settings screen must show the restored style as selected, not just hold it in the
        // view model.
        compose.onNodeWithText("Brutal Minimal").assertIsSelected()
        // the theme's primary (the Add button's fill) is black in this style
        compose.onNodeWithText("Home").performClick()
        val fab = compose.onNodeWithContentDescription("Add Habit").fetchSemanticsNode().boundsInWindow
        // The sample is taken 6 px in from the button's left edge at its vertical centre, so it
        // lands inside the fill rather than on the edge.
        val pixel = compose.screenshot("brutal").getPixel(fab.left.toInt() + 6, fab.center.y.toInt())
        assertEquals(Color.Black.toArgb(), pixel)
    }
}
