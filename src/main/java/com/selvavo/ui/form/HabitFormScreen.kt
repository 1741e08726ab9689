/*
 * Edits a habit in local Compose state and writes it back only when Save is pressed. Every field
 * starts from base, which is the given task or a new blank one, and is held as text or state until
 * Save parses it. On save, numbers fall back to defaults, timers keep only whole numbers, and the
 * column list is serialized to JSON. The result is a copy of base, so the id, start and end dates,
 * archive flag, reminders and other unedited fields carry over. saveTask is told whether the habit
 * is new.
 */
package com.selvavo.ui.form

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.selvavo.data.model.ColumnDef
import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task
import com.selvavo.data.model.timerMinutes
import com.selvavo.ui.viewmodel.TaskViewModel
import java.util.UUID
import kotlinx.serialization.json.Json

/**
 * Fixed swatches. If an existing task has a colour outside this list, it keeps that colour, and no
 * swatch shows as selected until one is tapped.
 */
private val palette = listOf("#4CAF50", "#2196F3", "#FF5722", "#9C27B0", "#FFC107", "#607D8B")

/** Adds a habit (existing == null) or edits one; Save refuses a blank title. */
@Composable
fun HabitFormScreen(viewModel: TaskViewModel, existing: Task?, onDone: () -> Unit) {
    // Remembered so that a new habit keeps one generated id and start date across recompositions
    // instead of getting fresh defaults each time.
    val base = remember { existing ?: Task(title = "") }
    var title by remember { mutableStateOf(base.title) }
    var category by remember { mutableStateOf(base.category) }
    var color by remember { mutableStateOf(base.color) }
    var recurrence by remember { mutableStateOf(base.recurrence) }
    var recurrenceDays by remember { mutableStateOf(base.recurrenceDays) }
    // Target and points are kept as raw text so the fields can be empty or mid-edit; they are
    // parsed only on Save.
    var target by remember { mutableStateOf(base.targetQuantity.toString()) }
    var points by remember { mutableStateOf(base.pointsValue.toString()) }
    // A snapshot list, so replacing or removing an element recomposes the column editors. It is
    // seeded once from the parsed columnsJson.
    val columns = remember { mutableStateListOf(*viewModel.parseColumns(base.columnsJson).toTypedArray()) }
    // Timer minutes are edited as one comma-separated line; a stored list of 10 and 25 shows as
    // "10, 25".
    var timers by remember { mutableStateOf(base.timerMinutes().joinToString(", ")) }
    val textColor = MaterialTheme.colorScheme.onSurface

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
        Text("Category", color = textColor)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            HabitCategory.entries.forEach { c ->
                FilterChip(category == c, { category = c }, label = { Text("${c.emoji} ${c.label}") })
            }
        }
        Text("Colour", color = textColor)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each swatch is a filled circle parsed from its hex string. Only the selected one
            // gets a 3 dp ring; the rest get a zero-width border.
            palette.forEach { hex ->
                Box(
                    Modifier.size(32.dp).background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                        .border(if (hex == color) 3.dp else 0.dp, textColor, CircleShape)
                        .clickable { color = hex }
                )
            }
        }
        Text("Repeats", color = textColor)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Recurrence.entries.forEach { r -> FilterChip(recurrence == r, { recurrence = r }, label = { Text(r.name.lowercase()) }) }
        }
        // The field appears only for recurrences that read recurrenceDays. Text entered before
        // switching to another recurrence is kept and saved as it is.
        if (recurrence == Recurrence.WEEKLY || recurrence == Recurrence.CUSTOM || recurrence == Recurrence.INTERVAL) {
            // One field serves two meanings, as isScheduledOn reads them: weekday numbers for
            // WEEKLY and CUSTOM, and a single day count for INTERVAL.
            val hint = if (recurrence == Recurrence.INTERVAL) "Every N days" else "Weekdays (1 = Mon … 7 = Sun, e.g. 1,3,5)"
            OutlinedTextField(recurrenceDays, { recurrenceDays = it }, Modifier.fillMaxWidth(), label = { Text(hint) }, singleLine = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(target, { target = it }, Modifier.weight(1f), label = { Text("Target") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            OutlinedTextField(points, { points = it }, Modifier.weight(1f), label = { Text("Points") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
        Text("Columns", color = textColor)
        columns.forEachIndexed { index, col ->
            Column(Modifier.border(1.dp, MaterialTheme.colorScheme.outline).padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each edit replaces the element at index with a copy, because the state list
                    // notices when an element is replaced, not when something inside one changes.
                    OutlinedTextField(col.label, { columns[index] = col.copy(label = it) }, Modifier.weight(1f),
                        label = { Text("Column label") }, singleLine = true)
                    // Removing by index shifts later columns up; the next composition draws each
                    // remaining column at its new index.
                    IconButton(onClick = { columns.removeAt(index) }) { Icon(Icons.Filled.Close, "Remove column") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    ColumnType.entries.forEach { t -> FilterChip(col.type == t, { columns[index] = col.copy(type = t) }, label = { Text(t.name) }) }
                    // Only NUMBER columns show a maximum field. Switching the type away leaves any
                    // maxScore on the column.
                    if (col.type == ColumnType.NUMBER) {
                        // Text that does not parse, including an empty field, sets maxScore to
                        // null.
                        OutlinedTextField(col.maxScore?.toString() ?: "", { columns[index] = col.copy(maxScore = it.toIntOrNull()) },
                            Modifier.weight(1f), label = { Text("Max") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    }
                }
            }
        }
        // A new column gets a random id, an empty label and the TICK type.
        OutlinedButton(onClick = { columns.add(ColumnDef(UUID.randomUUID().toString(), "", ColumnType.TICK)) }) { Text("Add Column") }
        OutlinedTextField(timers, { timers = it }, Modifier.fillMaxWidth(), label = { Text("Timers (minutes, e.g. 10, 25)") }, singleLine = true)
        Button(
            onClick = {
                if (title.isBlank()) {
                    // A blank title only shows a message; nothing is saved and the screen stays
                    // open.
                    viewModel.showMessage("Please enter a habit title")
                } else {
                    // Parsing on save: a target of "0" or "abc" becomes 1, and "5" stays 5. Points
                    // that do not parse become 0, and "-5" stays -5. Timers "10, x, 25" are stored
                    // as the JSON list ["10","25"].
                    val task = base.copy(
                        title = title.trim(), category = category, color = color, recurrence = recurrence,
                        recurrenceDays = recurrenceDays.trim(), targetQuantity = target.toIntOrNull()?.coerceAtLeast(1) ?: 1,
                        pointsValue = points.toIntOrNull() ?: 0, columnsJson = Json.encodeToString(columns.toList()),
                        timersJson = Json.encodeToString(timers.split(',').map { it.trim() }.filter { it.toIntOrNull() != null }),
                    )
                    // The task is handed to the view model before onDone lets the caller leave the
                    // screen.
                    viewModel.saveTask(task, isNew = existing == null)
                    onDone()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save") }
    }
}
