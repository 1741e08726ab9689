package com.selvavo.data.model

import kotlinx.serialization.Serializable

/** TICK holds a Boolean, NUMBER an Int up to ColumnDef.maxScore, TEXT a String. */
@Serializable
enum class ColumnType { TICK, NUMBER, TEXT }
