package com.selvavo.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.json.Json

/**
 * A habit. Field order is the column order TaskDao_Impl reads and writes; the JSON fields hold
 * [ColumnDef] lists (columnsJson) and minute counts as strings (timersJson).
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val deviceId: String = "local",
    val title: String,
    val color: String = "#4CAF50",
    val iconKey: String = "",
    val category: HabitCategory = HabitCategory.CUSTOM,
    val recurrence: Recurrence = Recurrence.DAILY,
    val recurrenceDays: String = "",
    val startDate: String = LocalDate.now().toString(),
    val endDate: String? = null,
    val columnsJson: String = "[]",
    val targetQuantity: Int = 1,
    val pointsValue: Int = 10,
    val isArchived: Boolean = false,
    val remindersJson: String = "[]",
    val timersJson: String = "[]",
    val updatedAt: Long = System.currentTimeMillis(),
)

/** The timers' minute counts as timersJson lists them; malformed JSON gives none. */
fun Task.timerMinutes(): List<String> =
    runCatching { Json.decodeFromString<List<String>>(timersJson) }.getOrDefault(emptyList())

/**
 * DAILY every day; WEEKLY and CUSTOM on the ISO weekdays in recurrenceDays ("1,3,5"; WEEKLY with
 * none falls on startDate's weekday); MONTHLY on startDate's day of month; INTERVAL every N days
 * from startDate (N in recurrenceDays). Never before startDate or after endDate.
 */
fun Task.isScheduledOn(date: LocalDate): Boolean {
    val start = runCatching { LocalDate.parse(startDate) }.getOrNull()
    val end = endDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    if ((start != null && date.isBefore(start)) || (end != null && date.isAfter(end))) return false
    val days = recurrenceDays.split(',').mapNotNull { it.trim().toIntOrNull() }
    return when (recurrence) {
        Recurrence.DAILY -> true
        Recurrence.WEEKLY, Recurrence.CUSTOM ->
            if (days.isEmpty()) recurrence == Recurrence.WEEKLY && date.dayOfWeek == start?.dayOfWeek
            else date.dayOfWeek in days.filter { it in 1..7 }.map { DayOfWeek.of(it) }
        Recurrence.MONTHLY -> start == null || date.dayOfMonth == start.dayOfMonth
        Recurrence.INTERVAL -> {
            val n = days.firstOrNull() ?: 1
            start == null || n <= 0 || ChronoUnit.DAYS.between(start, date) % n == 0L
        }
    }
}
