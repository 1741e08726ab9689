/*
 * Launches MainActivity against an empty database and checks the first screen. It looks for the
 * tab labels, the settings button and the empty-home message, a screenshot with visible text, a
 * snackbar sent from the view model, and resource names.
 */
package com.selvavo

import android.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app as a user opens it. Also the README's start command: prints the screen and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Order 0 is the outer rule, so the database is reset before the activity starts and again
     * after it closes.
     */
    @get:Rule(order = 0)
    val fresh = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnHomeWithTabsSettingsAndSnackbar() {
        listOf("Home", "Grid", "Month", "Stats", "Memory").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.onNodeWithContentDescription("Settings").assertIsDisplayed()
        compose.onNodeWithText("No habits for today!").assertIsDisplayed()
        val texts = compose.screenTexts()
        println("Screen texts: $texts")
        val bitmap = compose.screenshot("start")
        println("Screenshot: target/screenshots/start.png (${bitmap.width}x${bitmap.height})")
        var dark = 0
        // Samples every fourth pixel in both directions and counts those darker than luminance
        // 0.3. A 400 by 800 window gives 100 × 200 = 20,000 samples, and the assertion takes more
        // than 50 dark ones as text being drawn.
        for (y in 0 until bitmap.height step 4) for (x in 0 until bitmap.width step 4) if (Color.luminance(bitmap.getPixel(x, y)) < 0.3f) dark++
        assertTrue("screenshot shows no text", dark > 50)

        // Goes through the activity's view model, so the text has to travel from it to the
        // on-screen snackbar.
        compose.viewModel().showMessage("Hello from the view model")
        compose.onNodeWithText("Hello from the view model").assertIsDisplayed()

        // the packaged resource table carries the hand-written R's ids
        val res = compose.activity.resources
        assertEquals("SelvaVo", compose.activity.getString(R.string.app_name))
        assertEquals("Theme.SelvaVo", res.getResourceEntryName(R.style.Theme_SelvaVo))
        assertEquals("file_paths", res.getResourceEntryName(R.xml.file_paths))
    }
}
