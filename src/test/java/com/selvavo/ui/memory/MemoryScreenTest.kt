/*
 * Builds photos for two habits on three past days as JPEG files under filesDir/photos, links them
 * through entries, then drives the Memory screen through a preview, time-lapse stepping and
 * playback, and MP4 export. The fixed screen size in the config keeps the layout the same from run
 * to run. The export is checked from outside the app: the path shown in the status text must be in
 * the external Movies directory, and jcodec must count the file's frames. That frame count must
 * match the photos of the single habit chosen for export.
 */
package com.selvavo.ui.memory

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvavo.FreshDatabase
import com.selvavo.MainActivity
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.db
import com.selvavo.insertTasks
import com.selvavo.until
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.jcodec.common.io.NIOUtils
import org.jcodec.containers.mp4.demuxer.MP4Demuxer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Memory's photos, time-lapse playback and export, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MemoryScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The three days are yesterday and the two days before it, sorted oldest first, each paired
     * with its "d MMM yyyy" label.
     */
    private val days = (1L..3L).map { LocalDate.now().minusDays(it).let { d -> d to d.format(DateTimeFormatter.ofPattern("d MMM yyyy")) } }.reversed()

    @Test
    fun photosShowPlayAndExportOneHabitsTimeLapse() {
        insertTasks(Task(id = "a", title = "Abs"), Task(id = "b", title = "Book"))
        val dir = File(compose.activity.filesDir, "photos").apply { mkdirs() }
        // Zipping gives Abs a red photo on the oldest day, Book a green one on the middle day and
        // Abs a blue one on the newest day.
        listOf("a" to Color.RED, "b" to Color.GREEN, "a" to Color.BLUE).zip(days).forEach { (photo, day) ->
            val file = File(dir, "${photo.first}-${day.second}.jpg")
            file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(photo.second) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The entry holds only the photo path, with no completion state.
            runBlocking { db().entryDao().insertEntry(Entry(photo.first, day.first.toString(), photoPath = file.path)) }
        }
        compose.onNodeWithText("Memory").performClick()
        // Each day must have a photo cell described as "Photo " plus that day's label.
        days.forEach { compose.onNodeWithContentDescription("Photo ${it.second}").assertExists() }

        compose.onNodeWithContentDescription("Photo ${days[1].second}").performClick()
        compose.onNodeWithText("Photo Preview").assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Photo Preview").assertDoesNotExist()

        // The time-lapse loads after the screen appears, so the test waits for its first frame
        // before using its controls.
        compose.until { compose.onAllNodes(hasContentDescription("Time-lapse frame 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Next").performClick()
        // The counter covers all three photos, and frame 2 is the middle day.
        compose.onNodeWithText("2 / 3 · ${days[1].second}").assertExists()
        compose.onNodeWithContentDescription("Prev").performClick()
        compose.onNodeWithContentDescription("Play").performClick()
        // Playback moves with the compose clock, so each check advances one frame until the
        // counter reaches 2.
        compose.until { compose.mainClock.advanceTimeByFrame(); compose.onAllNodes(hasText("2 / 3", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Export MP4 Time-Lapse…").performClick()
        compose.onNodeWithText("Export Time-Lapse Video").assertExists()
        compose.onNodeWithText("None").performClick()
        // With no habit chosen, Export must be disabled.
        compose.onNodeWithText("Export").assertIsNotEnabled()
        // Choosing only Abs leaves its two photos to export.
        compose.onNodeWithText("Abs").performClick()
        compose.onNodeWithText("Export").performClick()
        // The wait ends on either outcome, so a failed export is caught by the next line instead
        // of timing out here.
        compose.until { compose.onAllNodes(hasText("Time-lapse", substring = true)).fetchSemanticsNodes().any { "saved" in it.config[SemanticsProperties.Text].toString() || "failed" in it.config[SemanticsProperties.Text].toString() } }
        val path = compose.onNodeWithText("🎬 Time-lapse saved: ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter(": ")
        assertEquals(File(compose.activity.getExternalFilesDir("Movies"), File(path).name).path, path)
        // The video must have exactly two frames, one for each of Abs's photos.
        assertEquals(2, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(File(path))).videoTrack.meta.totalFrames)
    }
}
