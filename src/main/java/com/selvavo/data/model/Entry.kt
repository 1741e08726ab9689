/*
 * Models one task's recorded values, completion state and optional photo for a single date.
 */
package com.selvavo.data.model

import androidx.room.Entity
import kotlinx.serialization.Serializable

/**
 * The composite key allows at most one row per task per date.
 */
@Serializable
@Entity(tableName = "entries", primaryKeys = ["taskId", "date"])
data class Entry(
    val taskId: String,
    val date: String,
    val valuesJson: String = "{}",
    val completionState: CompletionState = CompletionState.NONE,
    val photoPath: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
