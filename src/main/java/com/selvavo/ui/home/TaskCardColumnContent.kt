/*
 * Draws the header row of one task card inside the caller's column: a category badge, the title
 * and points, then optional photo and timer buttons and a button that cycles the completion state.
 * The row only reads its inputs and sends clicks outward. The photo and timer actions receive the
 * caller's dialog-state holders and the timer navigation callback. The cycle action is built from
 * the date, view model, task and current state. Timer labels come from the task's JSON field,
 * which is parsed again on every composition.
 */
package com.selvavo.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Task
import com.selvavo.ui.theme.AppShapes
import com.selvavo.ui.viewmodel.TaskViewModel

import java.time.LocalDate

import kotlinx.serialization.json.Json

/**
 * Declared on ColumnScope so the row is placed directly in the caller's column. The two
 * MutableState holders are passed to the click actions and not read here, so the caller owns them.
 */
@Composable
fun ColumnScope.TaskCardColumnContent(taskColor: Color, appShapes: AppShapes, state: CompletionState, task: Task, onNavigateToTimer: (String, Int) -> Unit, today: LocalDate, viewModel: TaskViewModel, category: HabitCategory, showPhotoDialogForTask: MutableState<Task?>, entry: Entry?, showTimerSelectDialogForTask: MutableState<Task?>) {
        // The background comes before the padding, so the gradient (task colour at 8% alpha fading
        // to transparent) also covers the padded area.
        Row(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            taskColor.copy(alpha = 0.08f),
                            Color.Transparent
                        )
                    )
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Category emoji badge
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(appShapes.card)
                    .background(taskColor.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Text(text = category.emoji, fontSize = 18.sp)
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Task info
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // For example, a pointsValue of 5 renders as "+5 pts • " followed by the category
                // label.
                Text(
                    text = "+${task.pointsValue} pts • ${category.label}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Photo button (only when completed)
            if (state == CompletionState.COMPLETED) {
                // ShowPhotoDialogAction is called during composition, and its result is used
                // directly as the click handler. entry may be null here and is passed on unchanged
                // to the icon.
                IconButton(
                    onClick = ShowPhotoDialogAction(task, showPhotoDialogForTask),
                    modifier = Modifier.size(36.dp)
                ) {
                    CameraSelfieIcon(entry)
                }
                Spacer(modifier = Modifier.width(8.dp))
            }

            // Timer button
            val timers = try {
                // Any exception, such as malformed JSON or a non-string element, gives an empty
                // list, so a bad field hides the timer button instead of crashing. A two-element
                // string array gives two labels.
                Json.decodeFromString<List<String>>(task.timersJson)
            } catch (e: Exception) {
                emptyList()
            }

            if (timers.isNotEmpty()) {
                // Unlike the photo button, this action is built and invoked only at click time,
                // inside the lambda.
                IconButton(
                    onClick = {
                        TimerSelectAction(timers, onNavigateToTimer, task, showTimerSelectDialogForTask)()
                    },
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(Icons.Default.Timer, "Timer")
                }
                // This spacer appears only alongside the timer button, so the cycle button's gap
                // depends on which optional buttons are shown.
                Spacer(modifier = Modifier.width(8.dp))
            }

            // State cycle button
            CycleStateButton(state, taskColor, CycleGridStateAction(today, viewModel, task, state))
        }
}
