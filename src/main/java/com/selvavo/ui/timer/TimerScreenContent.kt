/*
 * Counts down one timer of a habit. The task is loaded by id, and its minute string at timerIndex
 * sets the start time. A LaunchedEffect then takes one second off the remaining time per tick
 * while running is true. Stop clears running, which ends the loop, and this screen offers no way
 * to start it again.
 */
package com.selvavo.ui.timer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvavo.data.model.Task
import com.selvavo.data.model.timerMinutes
import com.selvavo.ui.viewmodel.TaskViewModel
import kotlinx.coroutines.delay

/** Counts the habit's chosen timer down from its minutes; Stop halts it, Back leaves. */
@Composable
fun TimerScreen(viewModel: TaskViewModel, taskId: String, timerIndex: Int, onBack: () -> Unit) {
    // Starts as null and fills in once getTaskById returns; it reloads if taskId changes.
    val task by produceState<Task?>(null, taskId) { value = viewModel.getTaskById(taskId) }
    // A missing task, an out-of-range index or a non-numeric string gives 0. For example, " 15 "
    // gives 15 after trim.
    val minutes = task?.timerMinutes()?.getOrNull(timerIndex)?.trim()?.toIntOrNull() ?: 0
    // Keyed on minutes, so when the task arrives and minutes goes from 0 to N, remaining resets to
    // N × 60 and running resets to true.
    var remaining by remember(minutes) { mutableIntStateOf(minutes * 60) }
    var running by remember(minutes) { mutableStateOf(minutes > 0) }
    // Restarts whenever running or minutes changes. After Stop it runs again, skips the loop and
    // leaves running false.
    LaunchedEffect(running, minutes) {
        while (running && remaining > 0) {
            delay(1000)
            remaining--
        }
        // Also reached when the count hits zero, which turns the status to Done. With 0 minutes
        // the screen shows 00:00, Done, and a disabled Stop.
        running = false
    }
    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsTimerScreen.backIcon)
            Text(task?.title ?: "", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // Shown as mm:ss; for example, 125 seconds shows 02:05.
            Text("%02d:%02d".format(remaining / 60, remaining % 60), style = MaterialTheme.typography.displayLarge,
                color = MaterialTheme.colorScheme.onSurface)
            Text(
                when { running -> "Running"; remaining == 0 -> "Done"; else -> "Stopped" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Enabled only while the countdown runs.
            IconButton(onClick = { running = false }, Modifier.size(64.dp), enabled = running,
                content = ComposableSingletonsTimerScreen.stopIcon)
        }
    }
}
