/*
 * Renders one task row of a lazy list as a card whose look depends on the chosen design style. The
 * lazy list calls it with an index. It reads the task at that index and looks up that task's entry
 * in the shared entries map to get a completion state. It then passes the task, its colour, the
 * state and the dialog and navigation holders down to TaskCardColumnContent. Long presses go to a
 * handler built from the haptic source, the task and the shared longPressedTask holder.
 */
package com.selvavo.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Task
import com.selvavo.ui.theme.AppShapes
import com.selvavo.ui.theme.DesignStyle
import com.selvavo.ui.theme.glassHover
import com.selvavo.ui.theme.glassPanel
import com.selvavo.ui.viewmodel.TaskViewModel
import java.time.LocalDate

/**
 * items must be the same list the lazy list was sized from, because the index reads it directly
 * and an out-of-range index throws.
 */
internal class HomeScreenTaskItem(
    private val items: List<Task>,
    private val designStyle: DesignStyle,
    private val appShapes: AppShapes,
    private val haptic: HapticFeedback,
    private val entriesMap: State<Map<String, Entry>>,
    private val longPressedTask: MutableState<Task?>,
    private val onNavigateToTimer: (String, Int) -> Unit,
    private val today: LocalDate,
    private val viewModel: TaskViewModel,
    private val cat: HabitCategory,
    private val showPhotoDialogForTask: MutableState<Task?>,
    private val showTimerSelectDialogForTask: MutableState<Task?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // Reading entriesMap.value during composition subscribes this item to map changes, so a
        // new or changed entry for the task recomposes the card.
        val entry = entriesMap.value[task.id]
        // A task with no entry in the map is shown as NONE.
        val completionState = entry?.completionState ?: CompletionState.NONE

        // A colour string that parseColor cannot read falls back to the theme's primary colour
        // instead of failing the row.
        val taskColor = try { Color(android.graphics.Color.parseColor(task.color)) } catch (e: Exception) { MaterialTheme.colorScheme.primary }

        // Remembered per item and shared by glassHover and combinedClickable, so both observe the
        // same press and hover interactions.
        val interactionSource = remember { MutableInteractionSource() }

        // Glass style gets the glass modifiers, a transparent container and zero elevation. Brutal
        // minimal gets zero elevation and a 2dp outline border. Any other style uses the surface
        // colour and appShapes.cardElevation with no border.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .then(
                    if (designStyle == DesignStyle.GLASSMORPHISM)
                        Modifier.glassPanel(shape = appShapes.card).glassHover(interactionSource)
                    else
                        Modifier
                )
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = LocalIndication.current,
                    onClick = NoOpAction,
                    onLongClick = HapticLongPressAction(haptic, task, longPressedTask)
                ),
            shape = appShapes.card,
            colors = CardDefaults.cardColors(
                containerColor = if (designStyle == DesignStyle.GLASSMORPHISM) Color.Transparent else MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = if (designStyle == DesignStyle.BRUTAL_MINIMAL || designStyle == DesignStyle.GLASSMORPHISM) 0.dp else appShapes.cardElevation
            ),
            border = if (designStyle == DesignStyle.BRUTAL_MINIMAL) BorderStroke(2.dp, MaterialTheme.colorScheme.outline) else null
        ) {
            // entry is passed even when null, in which case state is NONE.
            TaskCardColumnContent(
                taskColor = taskColor,
                appShapes = appShapes,
                state = completionState,
                task = task,
                onNavigateToTimer = onNavigateToTimer,
                today = today,
                viewModel = viewModel,
                category = cat,
                showPhotoDialogForTask = showPhotoDialogForTask,
                entry = entry,
                showTimerSelectDialogForTask = showTimerSelectDialogForTask
            )
        }
    }
}
