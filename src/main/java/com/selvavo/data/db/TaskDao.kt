/*
 * Declares reads and writes on the tasks table, where active means isArchived = 0. archiveTask
 * sets the flag and bumps updatedAt in one statement without loading the row. The task then drops
 * out of getAllActiveTasks, which lists the most recently updated first, while getAllTasks still
 * returns it.
 */
package com.selvavo.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.selvavo.data.model.Task
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: Task)

    @Delete
    suspend fun deleteTask(task: Task)

    @Update
    suspend fun updateTask(task: Task)

    @Query("SELECT * FROM tasks WHERE isArchived = 0 ORDER BY updatedAt DESC")
    fun getAllActiveTasks(): Flow<List<Task>>

    @Query("SELECT * FROM tasks ORDER BY updatedAt DESC")
    fun getAllTasks(): Flow<List<Task>>

    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: String): Task?

    @Query("SELECT * FROM tasks WHERE isArchived = 0")
    suspend fun getAllActiveTasksOnce(): List<Task>

    @Query("UPDATE tasks SET isArchived = 1, updatedAt = :now WHERE id = :id")
    suspend fun archiveTask(id: String, now: Long)

    /**
     * Empties tasks only; rows in entries stay.
     */
    @Query("DELETE FROM tasks")
    suspend fun deleteAllTasks()
}
