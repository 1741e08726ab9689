/*
 * Renders one row of a monthly task grid for the task at a given list index. The row has a
 * fixed-width label (color dot, title and completion percentage) followed by one clickable cell
 * per day of the month. The class itself implements a composable function of (LazyItemScope, Int),
 * so an instance can serve as lazy-list item content. It reads the task from items by index and
 * that task's entries from entryMap by task id, with entries keyed by ISO date string. The
 * percentage stops at evaluateTo, while the cell flags compare each date with today.
 */
package com.selvavo.ui.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.ui.viewmodel.TaskViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * entryMap maps a task id to that task's entries, keyed by ISO-8601 date strings such as
 * 2024-03-05.
 */
class GridItemContent(
    private val items: List<Task>,
    private val entryMap: Map<String, Map<String, Entry>>,
    private val daysInMonth: Int,
    private val yearMonth: YearMonth,
    private val evaluateTo: LocalDate,
    private val viewModel: TaskViewModel,
    private val labelWidth: Dp,
    private val today: LocalDate,
    private val cellSize: Dp
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; there is no bounds check here.
        val task = items[index]
        // Any color string that parseColor rejects falls back to the theme's primary color, so a
        // bad value still renders the row.
        val taskColor = try {
            Color(android.graphics.Color.parseColor(task.color))
        } catch (e: Exception) {
            MaterialTheme.colorScheme.primary
        }
        // A task with no entries gets an empty map, so its percentage is 0 and every cell shows
        // NONE.
        val taskEntries = entryMap[task.id] ?: emptyMap()
        // Days of the month, up to evaluateTo, on which the task is scheduled
        val totalScheduled = (1..daysInMonth).count { day ->
            val date = yearMonth.atDay(day)
            !date.isAfter(evaluateTo) && viewModel.isTaskScheduledForDate(task, date)
        }
        // Only completions on the days counted above, so the percentage stays within 0..100.
        val completedCount = taskEntries.values.count { entry ->
            val date = LocalDate.parse(entry.date)
            entry.completionState == CompletionState.COMPLETED && YearMonth.from(date) == yearMonth &&
                !date.isAfter(evaluateTo) && viewModel.isTaskScheduledForDate(task, date)
        }
        // The division truncates: for example, 7 completed of 9 scheduled gives 77.77…, shown as
        // 77%. With no scheduled days the result is 0%, which avoids dividing by zero.
        val percent = if (totalScheduled > 0) ((completedCount.toFloat() / totalScheduled) * 100).toInt() else 0

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // labelWidth fixes the label column's width, so day cells line up across rows whatever
            // the title length.
            Row(
                modifier = Modifier.width(labelWidth).padding(horizontal = 8.dp, vertical = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(taskColor))
                Spacer(modifier = Modifier.width(6.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = task.title,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 10.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = "$percent%",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 8.sp
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Cells cover the whole month, including days after evaluateTo and after today.
                for (day in 1..daysInMonth) {
                    val date = yearMonth.atDay(day)
                    val dateString = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                    // A day without an entry is drawn as NONE; the same ISO format is used to look
                    // it up.
                    val completion = taskEntries[dateString]?.completionState ?: CompletionState.NONE
                    // Future and today are judged against today, not evaluateTo.
                    val isFuture = date.isAfter(today)
                    val isToday = date == today
                    // The action is remembered per key set, so it is rebuilt only when one of
                    // these values changes, such as the day's completion state after a click.
                    val onClick = remember(isFuture, viewModel, task, dateString, completion) {
                        CycleGridStateAction(isFuture, viewModel, task, dateString, completion)
                    }
                    GridCell(
                        completionState = completion,
                        isFuture = isFuture,
                        isToday = isToday,
                        taskColor = taskColor,
                        cellSize = cellSize,
                        onClick = onClick
                    )
                }
            }
        }
    }
}
