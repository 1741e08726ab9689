/*
 * Exercises the task and entry DAOs against the process's database and checks the streak rule on
 * fixed dates; FreshDatabase deletes the database around each test. The task test walks one
 * sequence of inserts, updates, archiving, replacement and deletes, so each assertion depends on
 * the steps before it. The entry test ends by reopening the file through a separate Room builder.
 */
package com.selvavo.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.selvavo.data.db.AppDatabase
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task
import com.selvavo.data.repository.currentStreak
import com.selvavo.db
import com.selvavo.FreshDatabase
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The task and entry storage calls through AppDatabase.getInstance. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val fresh = FreshDatabase()


    /**
     * Every field is set away from its default, so the equality check after reading the task back
     * covers each stored column.
     */
    private val full = Task(
        id = "t1", title = "Run", color = "#FF5722", iconKey = "run", category = HabitCategory.HEALTH,
        recurrence = Recurrence.INTERVAL, recurrenceDays = "2", startDate = "2026-01-01", endDate = "2026-12-31",
        columnsJson = """[{"id":"c","label":"km","type":"NUMBER","maxScore":5}]""", targetQuantity = 3, pointsValue = 7,
        timersJson = """["10"]""", updatedAt = 100,
    )

    @Test
    fun taskDaoCallsWorkAgainstTheDatabase() = runBlocking {
        val dao = db().taskDao()
        dao.insertTask(full)
        dao.insertTask(Task(id = "t2", title = "Read", updatedAt = 200))
        assertEquals(full, dao.getTaskById("t1"))
        assertNull(dao.getTaskById("nope"))
        // The expected order is newest updatedAt first: t2 at 200 comes before t1 at 100. After
        // the update below, t1 at 300 leads.
        assertEquals(listOf("t2", "t1"), dao.getAllActiveTasks().first().map { it.id })

        dao.updateTask(full.copy(title = "Run far", endDate = null, updatedAt = 300))
        assertEquals("Run far", dao.getTaskById("t1")!!.title)
        assertNull(dao.getTaskById("t1")!!.endDate)
        assertEquals(listOf("t1", "t2"), dao.getAllActiveTasks().first().map { it.id })

        // Archiving sets the flag and the given time. The active queries then leave t2 out, while
        // getAllTasks still lists it, at 400 ahead of t1 at 300.
        dao.archiveTask("t2", 400)
        val archived = dao.getTaskById("t2")!!
        assertTrue(archived.isArchived)
        assertEquals(400L, archived.updatedAt)
        assertEquals(listOf("t1"), dao.getAllActiveTasksOnce().map { it.id })
        assertEquals(listOf("t2", "t1"), dao.getAllTasks().first().map { it.id })

        // Inserting an existing id replaces the row instead of failing.
        dao.insertTask(full.copy(title = "Replaced"))
        assertEquals("Replaced", dao.getTaskById("t1")!!.title)
        // The passed task still has the old title, yet the row is deleted, so the match is not
        // made on every field.
        dao.deleteTask(full)
        assertNull(dao.getTaskById("t1"))
        dao.deleteAllTasks()
        assertTrue(dao.getAllTasks().first().isEmpty())
    }

    @Test
    fun entriesAreWrittenReadAndSurviveReopening() = runBlocking {
        val dao = db().entryDao()
        dao.insertEntry(Entry("t1", "2026-03-01", completionState = CompletionState.COMPLETED, updatedAt = 1))
        dao.insertEntry(Entry("t1", "2026-03-02", photoPath = "/p/a.jpg", updatedAt = 2))
        dao.insertEntry(Entry("t2", "2026-04-01", """{"value":1}""", CompletionState.PARTIAL, updatedAt = 3))
        // Overwrites every field of the 1 March entry. After this both t1 entries carry a photo
        // path and t2's has none, which the photo query checks.
        dao.updateEntry(Entry("t1", "2026-03-01", """{"a":true}""", CompletionState.MISSED, "/p/b.jpg", 4))
        assertEquals(Entry("t1", "2026-03-01", """{"a":true}""", CompletionState.MISSED, "/p/b.jpg", 4), dao.getEntry("t1", "2026-03-01"))
        assertNull(dao.getEntry("t2", "2026-03-01"))
        assertEquals(listOf("2026-03-01", "2026-03-02"), dao.getEntriesInRange("2026-03-01", "2026-03-31").first().map { it.date })
        assertEquals(listOf("t1", "t1"), dao.getEntriesWithPhotos().first().map { it.taskId })
        assertEquals(listOf("t1"), dao.getEntriesForDate("2026-03-02").first().map { it.taskId })

        // Closes the shared instance and opens the same file name with a new builder, so the check
        // reads what reached disk. The finally block closes that second instance.
        db().close()
        val reopened = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "selvavo.db").build()
        try {
            assertEquals(CompletionState.PARTIAL, reopened.entryDao().getEntry("t2", "2026-04-01")!!.completionState)
        } finally {
            reopened.close()
        }
    }

    @Test
    fun streakCountsBackFromTodayOrYesterday() {
        val today = LocalDate.of(2026, 5, 10)
        // 10, 9 and 8 May run back from today, and the gap on the 7th stops the count at 3. A run
        // ending yesterday still counts, giving 2, and a run ending on the 8th gives 0.
        assertEquals(3, currentStreak(listOf("2026-05-10", "2026-05-09", "2026-05-08", "2026-05-06"), today))
        assertEquals(2, currentStreak(listOf("2026-05-09", "2026-05-08"), today))
        assertEquals(0, currentStreak(listOf("2026-05-08"), today))
    }
}
