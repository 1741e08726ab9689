package com.selvavo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.selvavo.data.db.AppDatabase
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import android.os.Looper
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Room's queries run here, where the reset can see them. */
private val diskIo = (Executors.newFixedThreadPool(4) as ThreadPoolExecutor).also { pool ->
    ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun executeOnDiskIO(r: Runnable) = pool.execute(r) })
}

/** Outermost rule (order 0): each test starts without a database and leaves none open, activity included. */
class FreshDatabase : ExternalResource() {
    override fun before() = resetDatabase()
    override fun after() = resetDatabase()
}

/** The database of the process closed, forgotten and deleted, and the settings cleared. */
private fun resetDatabase() {
    // a query that the finished test began ends first: run after the close, it would open the database again
    val deadline = System.currentTimeMillis() + 10000
    while (diskIo.activeCount + diskIo.queue.size > 0 && System.currentTimeMillis() < deadline) Thread.sleep(5)
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    // Lifecycle's AndroidViewModelFactory is one per process: under Robolectric, which makes an Application per
    // test, it hands every view model the first test's, whose files (database, settings) outlive that test.
    val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(ApplicationProvider.getApplicationContext())
    val first = factory.javaClass.getDeclaredField("application").apply { isAccessible = true }.get(factory) as Context
    for (app in listOf(first, ApplicationProvider.getApplicationContext())) {
        app.deleteDatabase("selvavo.db")
        app.getSharedPreferences("settings", 0).edit().clear().commit()
    }
}

fun db(): AppDatabase = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())

/** Texts and content descriptions on screen, in tree order. */
fun AndroidComposeTestRule<*, *>.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

/** Draws the activity's window into target/screenshots/[name].png (captureToImage times out under Robolectric). */
fun AndroidComposeTestRule<*, *>.screenshot(name: String): Bitmap {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    runOnUiThread { view.draw(Canvas(bitmap)) }
    File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return bitmap
}

/** The activity's one TaskViewModel. */
fun AndroidComposeTestRule<*, MainActivity>.viewModel(): TaskViewModel = ViewModelProvider(activity)[TaskViewModel::class.java]

/** Runs the main looper (its clock too, for frame callbacks) and retries [block] until its assertions hold (the app's work hops between threads). */
fun <T> eventually(block: suspend () -> T): T {
    val deadline = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        try {
            return runBlocking { block() }
        } catch (e: Throwable) {
            if (System.currentTimeMillis() > deadline) throw e
            Thread.sleep(20)
        }
    }
}

/**
 * Waits up to 30 s of real time, letting the UI settle between checks (waitUntil counts the test clock,
 * which runs ahead of the database's threads).
 */
fun AndroidComposeTestRule<*, *>.until(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met within 30 s" }
        Thread.sleep(10)
        waitForIdle()
    }
}

fun AndroidComposeTestRule<*, *>.awaitText(text: String) = until { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun insertTasks(vararg tasks: Task) = runBlocking { tasks.forEach { db().taskDao().insertTask(it) } }
fun taskNamed(title: String) = runBlocking { db().taskDao().getAllTasks().first().firstOrNull { it.title == title } }
