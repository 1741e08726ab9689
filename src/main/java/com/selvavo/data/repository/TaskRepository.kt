package com.selvavo.data.repository

import com.selvavo.data.db.EntryDao
import com.selvavo.data.db.TaskDao
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** The view model's single way to the two DAOs. Dates are ISO yyyy-MM-dd strings. */
class TaskRepository(private val taskDao: TaskDao, private val entryDao: EntryDao) {
    val activeTasks: Flow<List<Task>> = taskDao.getAllActiveTasks()
    val photoEntries: Flow<List<Entry>> = entryDao.getEntriesWithPhotos()

    suspend fun getTaskById(id: String): Task? = taskDao.getTaskById(id)
    suspend fun insertTask(task: Task) = taskDao.insertTask(task)
    suspend fun updateTask(task: Task) = taskDao.updateTask(task)
    suspend fun archiveTask(id: String) = taskDao.archiveTask(id, System.currentTimeMillis())

    suspend fun getEntry(taskId: String, date: String): Entry? = entryDao.getEntry(taskId, date)
    suspend fun insertEntry(entry: Entry) = entryDao.insertEntry(entry)
    suspend fun updateEntry(entry: Entry) = entryDao.updateEntry(entry)
    fun getEntriesForDate(date: String): Flow<List<Entry>> = entryDao.getEntriesForDate(date)
    fun getEntriesInRange(startDate: String, endDate: String): Flow<List<Entry>> =
        entryDao.getEntriesInRange(startDate, endDate)
    suspend fun getCompletedDates(): List<String> = entryDao.getCompletedDates().first()
}

/**
 * Consecutive days up to today (from yesterday while today has none yet) with at least one
 * COMPLETED entry. Serves the stats and the streak widget.
 */
fun currentStreak(completedDates: Collection<String>, today: LocalDate = LocalDate.now()): Int {
    val done = completedDates.toSet()
    var day = if (today.toString() in done) today else today.minusDays(1)
    var streak = 0
    while (day.toString() in done) {
        streak++
        day = day.minusDays(1)
    }
    return streak
}
