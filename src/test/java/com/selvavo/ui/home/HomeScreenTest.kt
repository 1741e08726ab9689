/*
 * Checks the Home list of today's habits, built from tasks and entries inserted through the DAOs:
 * grouping by category, cycling a habit's state, attaching a photo from the gallery or the camera,
 * opening timers, and archiving. Activity results are faked with Robolectric's shadow of the
 * activity, which records each intent started for a result and can send a result back. Native
 * graphics mode makes screenshots real, so the photo test can find the icon's tint from pixels.
 * The timer test moves the compose main clock by hand, because the countdown follows that clock.
 */
package com.selvavo.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.selvavo.FreshDatabase
import com.selvavo.MainActivity
import com.selvavo.awaitText
import com.selvavo.until
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.insertTasks
import com.selvavo.screenshot
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Home's cards: archive, state, photos and timers, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()
    /**
     * This reads the entry for today only, or null if none exists, which the state loop treats as
     * NONE.
     */
    private fun entry(id: String) = runBlocking { db().entryDao().getEntry(id, today.toString()) }

    @Test
    fun listsTodaysHabitsByCategoryAndCyclesTheirState() {
        insertTasks(
            Task(id = "run", title = "Run", category = HabitCategory.HEALTH, pointsValue = 15),
            Task(id = "read", title = "Read", category = HabitCategory.MIND),
            Task(id = "gym", title = "Gym", recurrence = Recurrence.CUSTOM, recurrenceDays = "${today.plusDays(1).dayOfWeek.value}"),
        )
        compose.awaitText("Run")
        // Run's subtitle joins its 15 points with its category label.
        listOf("💪 Health", "🧠 Mind", "+15 pts • Health", "Read").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Gym").assertDoesNotExist()

        // Starting from no entry, each click must advance the state in the order COMPLETED,
        // PARTIAL, MISSED and then back to NONE.
        for (next in listOf(CompletionState.COMPLETED, CompletionState.PARTIAL, CompletionState.MISSED, CompletionState.NONE)) {
            // Run's button: Health comes first
            compose.onAllNodesWithContentDescription("State ${entry("run")?.completionState ?: CompletionState.NONE}")[0].performClick()
            // The loop moves on only when the database holds the new state and the UI shows a
            // button with the matching description.
            compose.until { entry("run")?.completionState == next && compose.onAllNodesWithContentDescription("State $next").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aGalleryImageAndACameraPictureBecomeTheDaysPhoto() {
        insertTasks(Task(id = "run", title = "Run"), Task(id = "walk", title = "Walk"))
        runBlocking {
            db().entryDao().insertEntry(Entry("run", today.toString(), completionState = CompletionState.COMPLETED))
            db().entryDao().insertEntry(Entry("walk", today.toString(), completionState = CompletionState.COMPLETED))
        }
        compose.awaitText("Run")
        val shadow = shadowOf(compose.activity)
        // This scans the pixel row through the centre of the icon at the given index for a
        // greenish pixel (green above 100, red below 90), which the test treats as the icon
        // showing its primary tint.
        fun iconIsPrimary(index: Int): Boolean {
            val bounds = compose.onAllNodesWithContentDescription("Log Selfie")[index].fetchSemanticsNode().boundsInWindow
            val shot = compose.screenshot("home-photo")
            return (bounds.left.toInt() until bounds.right.toInt()).any { x -> shot.getPixel(x, bounds.center.y.toInt()).let { Color.green(it) > 100 && Color.red(it) < 90 } }
        }
        // Before any photo is stored, Run's icon must show no such pixel.
        assertTrue(!iconIsPrimary(0))

        // Gallery: the picker's answer is a file URI, copied into the app
        val picked = File(compose.activity.cacheDir, "picked.jpg").apply { writeBytes(jpeg()) }
        compose.onAllNodesWithContentDescription("Log Selfie")[0].performClick()
        compose.onNodeWithText("Gallery").performClick()
        // nextStartedActivityForResult takes the intent the app just sent to the picker, so the
        // result can be sent back for that same request.
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.until { entry("run")?.photoPath != null }
        // The stored file must hold exactly the picked bytes, so the app has to copy the content,
        // not keep only the URI.
        assertTrue(File(entry("run")!!.photoPath!!).readBytes().contentEquals(picked.readBytes()))
        compose.until { iconIsPrimary(0) }

        // Camera: the front camera is asked to write where the app says
        compose.onAllNodesWithContentDescription("Log Selfie")[1].performClick()
        compose.onNodeWithText("Face Camera").performClick()
        val capture = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertTrue(capture.intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false))
        // The test writes the picture itself to the URI the app gave in EXTRA_OUTPUT, as a camera
        // would, and then returns a result with no data.
        val target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        compose.activity.contentResolver.openOutputStream(target)!!.use { it.write(jpeg()) }
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null)
        compose.until { entry("walk")?.photoPath != null }
        // Comparing only the length relies on jpeg() encoding the same bitmap to the same bytes on
        // every call.
        assertEquals(jpeg().size.toLong(), File(entry("walk")!!.photoPath!!).length())
    }

    private fun jpeg(): ByteArray = java.io.ByteArrayOutputStream().also {
        // An 8 × 8 red bitmap compressed at quality 90 gives a small valid JPEG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    @Test
    fun timersOpenTheTimerScreenWhichCountsDownAndStops() {
        // Focus has a single timer and Stretch has two, so the first opens the countdown directly
        // and the second has to show a choice.
        insertTasks(Task(id = "one", title = "Focus", timersJson = """["10"]"""), Task(id = "two", title = "Stretch", timersJson = """["5","25"]"""))
        compose.awaitText("Focus")
        // the countdown's delays follow the test clock, which waiting does not move
        val seconds = { n: Long -> compose.mainClock.advanceTimeBy(n * 1000) }
        compose.onAllNodesWithContentDescription("Timer")[0].performClick()
        compose.awaitText("10:00")
        seconds(3)
        compose.onNodeWithText("09:57").assertExists()
        compose.onNodeWithContentDescription("Stop").performClick()
        // This reads the text of the only node containing ":", which is the countdown.
        val shown = { compose.onNodeWithText(":", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].single().text }
        val stoppedAt = shown()
        seconds(3)
        // Three more seconds on the clock must leave the display unchanged once the countdown is
        // stopped.
        assertEquals(stoppedAt, shown())
        compose.onNodeWithText("Stopped").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()

        // Index 1 is Stretch's timer button; picking 25 min must start at 25:00.
        compose.onAllNodesWithContentDescription("Timer")[1].performClick()
        compose.onNodeWithText("Select Timer").assertExists()
        compose.onNodeWithText("25 min").performClick()
        compose.awaitText("25:00")
    }

    @Test
    fun archiveRemovesAHabitFromHome() {
        insertTasks(Task(id = "run", title = "Run"))
        compose.awaitText("Run")
        compose.onNodeWithText("Run").performTouchInput { longClick() }
        compose.onNodeWithText("Archive").performClick()
        compose.awaitText("No habits for today!")
        assertTrue(runBlocking { db().taskDao().getTaskById("run")!!.isArchived })
    }
}
