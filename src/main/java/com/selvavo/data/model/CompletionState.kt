/*
 * Serializable enum of four completion states, with NONE declared first.
 */
package com.selvavo.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class CompletionState {
    NONE,
    COMPLETED,
    PARTIAL,
    MISSED,
}
