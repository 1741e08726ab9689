/*
 * Declares the Room database that holds the tasks and entries tables and hands out their two DAOs.
 */
package com.selvavo.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task

@Database(entities = [Task::class, Entry::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun entryDao(): EntryDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** One database per process, opened on first use. */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The second check inside the lock makes a thread that waited here reuse the instance
            // the first thread built. The application context keeps the singleton from holding on
            // to an activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "selvavo.db")
                .build().also { instance = it }
        }
    }
}
