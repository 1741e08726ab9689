/*
 * Serializable column definition: id, label, type, and an optional maxScore that defaults to null.
 */
package com.selvavo.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ColumnDef(
    val id: String,
    val label: String,
    val type: ColumnType,
    val maxScore: Int? = null,
)
