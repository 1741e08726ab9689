/*
 * Shows a Monday-first calendar of one month, each day tinted by its share of completed habits,
 * and below it a card for each habit scheduled on the selected day, edited in place. Month,
 * selected date, tasks and entries all come from the view model's flows. Taps call setMonth and
 * selectDate, and the screen redraws from whatever those flows emit next. A month-and-year picker
 * dialog opens from the title. Each card's body reads its entry's values JSON and writes every
 * column change back through updateEntryValue.
 */
package com.selvavo.ui.month

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.ui.month.ComposableSingletonsMonthScreenKt as Slots
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.quickCompleteTask
import com.selvavo.ui.viewmodel.updateEntryValue
import java.io.File
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/** A calendar of the month; the picked day's habits below it, edited in place. */
@Composable
fun MonthScreen(viewModel: TaskViewModel) {
    val month by viewModel.currentMonth.collectAsState()
    val selectedDate by viewModel.selectedDate.collectAsState()
    val tasks by viewModel.tasks.collectAsState()
    val monthEntries by viewModel.entriesInRange.collectAsState()
    val dayEntries by viewModel.entriesForDate.collectAsState()
    val designStyle by viewModel.designStyle.collectAsState()
    var showPicker by remember { mutableStateOf(false) }
    // Not remembered, so it is recomputed on each recomposition and follows the clock.
    val today = LocalDate.now()
    val onSurface = MaterialTheme.colorScheme.onSurface
    val onSurfaceMuted = MaterialTheme.colorScheme.onSurfaceVariant
    // Only habits scheduled on the selected date get a card; itemContent is rebuilt on each
    // recomposition with the current day's entries.
    val dayTasks = tasks.filter { viewModel.isTaskScheduledForDate(it, selectedDate) }
    val itemContent = MonthScreenItemContent(
        dayTasks, dayEntries, designStyle, LocalContext.current, viewModel, selectedDate.toString(), onSurface, onSurfaceMuted,
    )

    LazyColumn(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    month.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                    Modifier.weight(1f).clickable { showPicker = true },
                    style = MaterialTheme.typography.titleLarge, color = onSurface,
                )
                // Moves both the shown month and the selection back to the present.
                TextButton(onClick = { viewModel.setMonth(YearMonth.now()); viewModel.selectDate(today) }, content = Slots.todayButtonText)
            }
            // The done share is completed scheduled habits divided by scheduled habits: 4
            // scheduled with 3 COMPLETED entries gives 0.75. PARTIAL and MISSED count as not done,
            // a day with nothing scheduled gives 0, and dates are matched as ISO strings against
            // the month's entries.
            CalendarGrid(month, selectedDate, today, onPick = viewModel::selectDate) { day ->
                val scheduled = tasks.filter { viewModel.isTaskScheduledForDate(it, day) }
                if (scheduled.isEmpty()) 0f else scheduled.count { t ->
                    monthEntries.any { it.taskId == t.id && it.date == day.toString() && it.completionState == CompletionState.COMPLETED }
                } / scheduled.size.toFloat()
            }
            Text(
                selectedDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM")), Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.titleMedium, color = onSurface,
            )
        }
        item(content = Slots.spacerItemSmall)
        // Keyed by task id, so a card keeps its remembered state, such as typed text, when the
        // list changes.
        items(dayTasks.size, key = { dayTasks[it].id }) { index -> itemContent(this, index) }
        item(content = Slots.spacerItemLarge)
    }

    if (showPicker) {
        // Remembered inside the if, so each opening starts at the shown month's year; the arrows
        // change only this local year until a month is picked.
        var pickerYear by remember { mutableStateOf(month.year) }
        AlertDialog(
            onDismissRequest = { showPicker = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { pickerYear-- }, content = Slots.prevYearIcon)
                    Text("$pickerYear", Modifier.weight(1f), textAlign = TextAlign.Center)
                    IconButton(onClick = { pickerYear++ }, content = Slots.nextYearIcon)
                }
            },
            text = {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Picking a month shows that month and selects its first day, so the card list
                    // follows the new month.
                    Month.entries.forEach { m ->
                        TextButton(onClick = {
                            viewModel.setMonth(YearMonth.of(pickerYear, m))
                            viewModel.selectDate(YearMonth.of(pickerYear, m).atDay(1))
                            showPicker = false
                        }) { Text(m.getDisplayName(TextStyle.SHORT, Locale.getDefault())) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showPicker = false }, content = Slots.closeButtonText) },
            dismissButton = Slots.placeholderContent,
        )
    }
}

/** Seven columns from Monday; each day tinted by how much of it was done ([doneShare], 0..1). */
@Composable
private fun CalendarGrid(month: YearMonth, selected: LocalDate, today: LocalDate, onPick: (LocalDate) -> Unit, doneShare: (LocalDate) -> Float) {
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so lead is the number of blank cells
    // before day 1; a month that starts on a Wednesday gets 2.
    val lead = month.atDay(1).dayOfWeek.value - 1
    val cells = List(lead) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
    Column {
        Row { listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su").forEach {
            Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        } }
        // Rows of seven. The last week may be short, and getOrNull turns its missing slots into
        // empty boxes so the columns stay aligned.
        cells.chunked(7).forEach { week ->
            Row {
                (0 until 7).forEach { i ->
                    val day = week.getOrNull(i)
                    // The outer box keeps the square grid cell even when the slot is blank.
                    Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                        if (day != null) {
                            // Opacity is 0.15 + 0.6 x share, so a day with nothing done is at
                            // 0.15, half done at 0.45 and fully done at 0.75. The border is 0 dp
                            // except on the selected day; today is marked by bold text instead.
                            Box(
                                Modifier.fillMaxWidth().aspectRatio(1f).clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f + 0.6f * doneShare(day)))
                                    .border(if (day == selected) 2.dp else 0.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                                    .clickable { onPick(day) },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("${day.dayOfMonth}", fontSize = 12.sp,
                                    fontWeight = if (day == today) FontWeight.Bold else FontWeight.Normal,
                                    color = MaterialTheme.colorScheme.onSurface)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The body of one habit's card for the selected day: state, a control per column, quick complete, the photo. */
@Composable
fun MonthScreenTaskContent(
    entry: Entry?,
    context: Context,
    completionState: CompletionState,
    taskColor: Color,
    viewModel: TaskViewModel,
    task: Task,
    selectedDateStr: String,
    onSurface: Color,
    onSurfaceMuted: Color,
) {
    // The date arrives as a string and is parsed back here; it must be in ISO format, or parse
    // throws.
    val date = LocalDate.parse(selectedDateStr)
    val scope = rememberCoroutineScope()
    // A missing entry reads as "{}", and JSON that fails to decode is treated as an empty object,
    // so each control then shows its default.
    val values = try { viewModel.json.decodeFromString<JsonObject>(entry?.valuesJson ?: "{}") } catch (e: Exception) { JsonObject(emptyMap()) }
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(taskColor))
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(task.title, fontWeight = FontWeight.SemiBold, color = onSurface)
                // The enum name in sentence case, so PARTIAL shows as "Partial".
                Text(completionState.name.lowercase().replaceFirstChar { it.uppercase() }, fontSize = 11.sp, color = onSurfaceMuted)
            }
            // quickCompleteTask suspends, so it runs in this card's scope, which is cancelled when
            // the card leaves composition.
            OutlinedButton(onClick = { scope.launch { viewModel.quickCompleteTask(date, task, task.id) } }) { Text("Complete") }
        }
        // One row per column parsed from the task; each value is looked up by column id and read
        // as a JSON primitive.
        viewModel.parseColumns(task.columnsJson).forEach { col ->
            val value = values[col.id]?.jsonPrimitive
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(col.label, Modifier.weight(1f), color = onSurface)
                when (col.type) {
                    // Checked only when the stored value reads as boolean true; any other value,
                    // or no value, shows as unchecked.
                    ColumnType.TICK -> Checkbox(checked = value?.booleanOrNull == true,
                        onCheckedChange = { viewModel.updateEntryValue(date, task.id, col.id, it) })
                    ColumnType.NUMBER -> {
                        // A missing or non-integer value counts as 0. Minus stops at 0, and plus
                        // stops at maxScore, or at Int.MAX_VALUE when none is set. With maxScore 5
                        // and n = 5, plus writes 5 again and the text shows "5 / 5".
                        val n = value?.intOrNull ?: 0
                        val max = col.maxScore ?: Int.MAX_VALUE
                        TextButton(onClick = { viewModel.updateEntryValue(date, task.id, col.id, (n - 1).coerceAtLeast(0)) }) { Text("−") }
                        Text(if (col.maxScore != null) "$n / $max" else "$n", color = onSurface)
                        TextButton(onClick = { viewModel.updateEntryValue(date, task.id, col.id, (n + 1).coerceAtMost(max)) }) { Text("+") }
                    }
                    ColumnType.TEXT -> {
                        // Local text keyed by task and date, so the field keeps what is typed
                        // while each keystroke is saved; it starts afresh for another day or
                        // habit.
                        var text by remember(task.id, selectedDateStr) { mutableStateOf(value?.content ?: "") }
                        OutlinedTextField(text, { text = it; viewModel.updateEntryValue(date, task.id, col.id, it) },
                            Modifier.weight(2f), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text))
                    }
                }
            }
        }
        // Shown only for a non-blank path; Coil loads the file asynchronously and crops it into a
        // 96 dp rounded square.
        entry?.photoPath?.takeIf { it.isNotBlank() }?.let { path ->
            AsyncImage(
                model = ImageRequest.Builder(context).data(File(path)).build(),
                contentDescription = "Photo of ${task.title}",
                modifier = Modifier.padding(top = 8.dp).size(96.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
