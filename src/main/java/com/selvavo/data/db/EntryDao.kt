/*
 * Declares the queries on daily entries, which are keyed by task id and an ISO date string. Point
 * reads and writes are suspend calls. The list queries return Flows that emit again after the
 * entries table changes. BETWEEN compares dates as text, which orders correctly for yyyy-MM-dd.
 */
package com.selvavo.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.selvavo.data.model.Entry
import kotlinx.coroutines.flow.Flow

@Dao
interface EntryDao {
    @Query("SELECT * FROM entries WHERE taskId = :taskId AND date = :date")
    suspend fun getEntry(taskId: String, date: String): Entry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntry(entry: Entry)

    @Update
    suspend fun updateEntry(entry: Entry)

    @Query("SELECT * FROM entries WHERE date = :date")
    fun getEntriesForDate(date: String): Flow<List<Entry>>

    @Query("SELECT * FROM entries WHERE date BETWEEN :startDate AND :endDate ORDER BY date")
    fun getEntriesInRange(startDate: String, endDate: String): Flow<List<Entry>>

    @Query("SELECT * FROM entries WHERE photoPath IS NOT NULL AND photoPath != '' ORDER BY date")
    fun getEntriesWithPhotos(): Flow<List<Entry>>

    @Query("SELECT DISTINCT date FROM entries WHERE completionState = 'COMPLETED'")
    fun getCompletedDates(): Flow<List<String>>
}
