/*
 * Holds one sleep record, with its times kept as strings and its length in whole minutes.
 */
package com.selvavo.ui.viewmodel

data class SleepSession(
    val id: String, val sleepTime: String, val wakeTime: String, val durationMinutes: Int
)
