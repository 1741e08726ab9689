/*
 * Bundles the figures for a statistics view into one immutable value. Every field has an empty,
 * zero or null default, so StatsData() can be built before any figures are known.
 */
package com.selvavo.ui.viewmodel

data class StatsData(
    val dailyPercents: Map<Int, Float> = emptyMap(),
    val weeklyAvgs: List<Float> = emptyList(),
    val overallPercent: Float = 0f,
    val perTaskCompletion: List<Triple<String, String, Float>> = emptyList(),
    val streak: Int = 0,
    val totalPoints: Int = 0,
    val perfectDays: Int = 0,
    val bestDayOfMonth: Int? = null,
    val bestDayPercent: Float = 0f,
    val totalDaysTracked: Int = 0,
    val sleepDurations: Map<String, Float> = emptyMap(),
    val sleepSessions: Map<String, List<SleepSession>> = emptyMap()
)
