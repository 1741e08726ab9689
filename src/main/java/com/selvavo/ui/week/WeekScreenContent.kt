/*
 * Draws one week as a grid: a header that steps the week back or forward, a row of day labels, and
 * one row per habit with a cell for each of the seven days. The week start is local state, and
 * changing it rekeys the entries query. The results are indexed by habit and date, so each cell
 * finds its state with one map read and hands it to a CycleGridStateAction.
 */
package com.selvavo.ui.week

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvavo.data.model.CompletionState
import com.selvavo.ui.composableAs
import com.selvavo.ui.grid.CycleGridStateAction
import com.selvavo.ui.grid.GridCell
import com.selvavo.ui.viewmodel.TaskViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The cached lambdas of ComposableSingletonsWeekScreen, typed as the composable content that
 * IconButton and the lazy list's item take.
 */
private val previousWeekIcon = ComposableSingletonsWeekScreen.INSTANCE.previousWeekIcon.composableAs<@Composable () -> Unit>()

private val nextWeekIcon = ComposableSingletonsWeekScreen.INSTANCE.nextWeekIcon.composableAs<@Composable () -> Unit>()

private val listBottomSpacer = ComposableSingletonsWeekScreen.INSTANCE.listBottomSpacer.composableAs<@Composable LazyItemScope.() -> Unit>()

/** Monday to Sunday × the habits; cells cycle like the grid's. */
@Composable
fun WeekScreen(viewModel: TaskViewModel) {
    val today = LocalDate.now()
    // Starts on the Monday of today's week: on Sunday 10 May 2026 it holds Monday 4 May. It is not
    // keyed, so the chosen week survives recomposition.
    var weekStart by remember { mutableStateOf(today.with(DayOfWeek.MONDAY)) }
    val tasks by viewModel.tasks.collectAsState()
    val days = (0L..6L).map { weekStart.plusDays(it) }
    // Keyed on weekStart, so a new range query starts only when the week changes. Until that query
    // emits, the list is empty and every cell shows NONE.
    val entries by remember(weekStart) { viewModel.entriesBetween(weekStart, weekStart.plusDays(6)) }.collectAsState(emptyList())
    // Keys pair the task id with the ISO date string, which matches the day.toString() lookup
    // below. For a duplicate pair the last entry wins.
    val byTaskAndDate = entries.associateBy { it.taskId to it.date }
    val labelWidth = 96.dp
    val cellSize = 36.dp
    val dayFormat = DateTimeFormatter.ofPattern("d MMM")

    Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Stepping by whole weeks keeps weekStart on a Monday and, through the remember key
            // above, reloads the entries.
            IconButton(onClick = { weekStart = weekStart.minusWeeks(1) }, content = previousWeekIcon)
            Text(
                "${weekStart.format(dayFormat)} – ${weekStart.plusDays(6).format(dayFormat)}", Modifier.weight(1f),
                textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface,
            )
            IconButton(onClick = { weekStart = weekStart.plusWeeks(1) }, content = nextWeekIcon)
        }
        // The spacer takes the label column's width so each two-letter day name, such as MO over
        // 4, sits above its own cells.
        Row {
            Spacer(Modifier.width(labelWidth))
            days.forEach { day ->
                Text("${day.dayOfWeek.name.take(2)}\n${day.dayOfMonth}", Modifier.width(cellSize), fontSize = 10.sp,
                    textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        LazyColumn {
            // Rows are keyed by task id so they keep their place when the list changes. A colour
            // string that parseColor rejects falls back to the theme's primary colour.
            items(tasks, key = { it.id }) { task ->
                val taskColor = try { Color(android.graphics.Color.parseColor(task.color)) } catch (e: Exception) { MaterialTheme.colorScheme.primary }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(task.title, Modifier.width(labelWidth).padding(horizontal = 8.dp), fontSize = 12.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface)
                    days.forEach { day ->
                        val dateStr = day.toString()
                        val state = byTaskAndDate[task.id to dateStr]?.completionState ?: CompletionState.NONE
                        // Passes the state, whether the day lies after today and whether it is
                        // today. The same after-today flag also goes to the action.
                        GridCell(state, day.isAfter(today), day == today, taskColor, cellSize,
                            CycleGridStateAction(day.isAfter(today), viewModel, task, dateStr, state))
                    }
                }
            }
            item(content = listBottomSpacer)
        }
    }
}
