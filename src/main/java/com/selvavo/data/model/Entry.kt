package com.selvavo.data.model

import kotlinx.serialization.Serializable

/**
 * updatedAt defaults to construction time; valuesJson starts as an empty JSON object.
 */
@Serializable
data class Entry(
    val taskId: String,
    val date: String,
    val valuesJson: String = "{}",
    val completionState: CompletionState = CompletionState.NONE,
    val photoPath: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
