/*
 * Shows a month of habits as a grid. The top has month navigation and a category filter. Below
 * that is a horizontally scrolling block with a day-number row and one lazily composed row per
 * shown task. The view model supplies the month, the tasks and the month's entries. Entries are
 * regrouped by task id and then by date, so each cell's state can be looked up directly. GridCell
 * draws one day's state and hands taps to its onClick.
 */
package com.selvavo.ui.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Task
import com.selvavo.ui.grid.ComposableSingletonsGridViewScreenKt as Slots
import com.selvavo.ui.viewmodel.TaskViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/** The month as habit rows × day cells; a cell tap cycles that day's state. */
@Composable
fun GridViewScreen(viewModel: TaskViewModel) {
    // read once: the list's content runs later and must see the month the rows were sized for
    val month = viewModel.currentMonth.collectAsState().value
    val tasks by viewModel.tasks.collectAsState()
    val entries by viewModel.entriesInRange.collectAsState()
    var filter by remember { mutableStateOf<HabitCategory?>(null) }
    val today = LocalDate.now()
    // A null filter shows every task; otherwise only that category's tasks get rows.
    val shown = tasks.filter { filter == null || it.category == filter }
    // Nested map from task id to date to entry. A task with no entries in the range has no key at
    // all.
    val entryMap = entries.groupBy { it.taskId }.mapValues { (_, list) -> list.associateBy { it.date } }
    // Gives 28 to 31 cells per row, for example 29 in a leap-year February.
    val days = month.lengthOfMonth()
    val labelWidth = 96.dp
    val cellSize = 28.dp

    Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Previous and next step from the month read above. Now jumps to the current calendar
            // month.
            IconButton(onClick = { viewModel.setMonth(month.minusMonths(1)) }, content = Slots.prevMonthIcon)
            // Month name and year are formatted in the device's default locale.
            Text(
                month.format(DateTimeFormatter.ofPattern("MMMM yyyy")), Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center,
            )
            TextButton(onClick = { viewModel.setMonth(YearMonth.now()) }, content = Slots.nowButtonText)
            IconButton(onClick = { viewModel.setMonth(month.plusMonths(1)) }, content = Slots.nextMonthIcon)
        }
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = filter == null, onClick = { filter = null }, label = Slots.allChipLabel)
            HabitCategory.entries.forEach { c ->
                FilterChip(selected = filter == c, onClick = { filter = c }, label = { Text("${c.emoji} ${c.label}") })
            }
        }
        // One horizontal scroll holds both the day header and the rows, so they scroll together
        // and stay aligned.
        Column(Modifier.horizontalScroll(rememberScrollState())) {
            Row {
                // The spacer matches the rows' label column, so day 1 sits over the first cell.
                Spacer(Modifier.width(labelWidth))
                for (day in 1..days) {
                    Text("$day", Modifier.width(cellSize), fontSize = 9.sp, textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Width is fixed to the label plus one cell per day, for example 96 + 28 × 31 = 964 dp
            // for a 31-day month, the same width as the header row.
            LazyColumn(Modifier.width(labelWidth + cellSize * days)) {
                // Built once per list content from the filtered tasks and entry map. The fifth
                // argument is today for the current or a future month, and the month's last day
                // for a past one.
                val row = GridItemContent(shown, entryMap, days, month, minOf(today, month.atEndOfMonth()), viewModel, labelWidth, today, cellSize)
                // Called on the class: the Compose compiler gives a class no bridge for its function-type supertype.
                items(shown.size, key = ItemKeyFunction({ (it as Task).id }, shown), contentType = ItemContentTypeFunction({ "task" }, shown)) {
                    row.invoke(this, it)
                }
                item(content = Slots.bottomSpacerItem)
            }
        }
    }
}

/** One day of one habit: each state its own fill, today outlined, future dimmed. */
@Composable
fun GridCell(completionState: CompletionState, isFuture: Boolean, isToday: Boolean, taskColor: Color, cellSize: Dp, onClick: () -> Unit) {
    // NONE gets a neutral fill and no mark. COMPLETED gets the task colour with ✓, PARTIAL that
    // colour at 40% with ½, and MISSED the error colour with ✕.
    val (fill, mark) = when (completionState) {
        CompletionState.NONE -> MaterialTheme.colorScheme.surfaceVariant to ""
        CompletionState.COMPLETED -> taskColor to "✓"
        CompletionState.PARTIAL -> taskColor.copy(alpha = 0.4f) to "½"
        CompletionState.MISSED -> MaterialTheme.colorScheme.error to "✕"
    }
    // Padding comes before clip and background, leaving a 2 dp gap between cells. Clip precedes
    // background and clickable, so the fill and the touch ripple both keep the rounded corners.
    // Alpha dims future days to 30%.
    Box(
        Modifier.size(cellSize).padding(2.dp).alpha(if (isFuture) 0.3f else 1f).clip(RoundedCornerShape(4.dp)).background(fill)
            .border(if (isToday) 2.dp else 0.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp))
            .clickable(onClick = onClick).semantics { contentDescription = "Cell ${completionState.name}" },
        contentAlignment = Alignment.Center,
    ) {
        // Marks are white only on the filled states; NONE keeps the default text colour and has no
        // mark.
        Text(mark, fontSize = 10.sp, color = if (completionState == CompletionState.NONE) Color.Unspecified else Color.White)
    }
}
