/*
 * Renders one position of a lazy task list as a card for a single date. It takes the task at the
 * index, looks up its entry by task id, and works out a completion state and an accent color. It
 * then hands these, with the shared context, view model, date string and text colors, to
 * MonthScreenTaskContent inside a card. The card's styling depends on whether the design style is
 * glassmorphism.
 */
package com.selvavo.ui.month

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.ui.theme.DesignStyle
import com.selvavo.ui.theme.glassPanel
import com.selvavo.ui.viewmodel.TaskViewModel

class MonthScreenItemContent(
    private val items: List<Task>,
    private val dayEntriesMap: Map<String, Entry>,
    private val designStyle: DesignStyle,
    private val context: Context,
    private val viewModel: TaskViewModel,
    private val selectedDateStr: String,
    private val onSurface: Color,
    private val onSurfaceMuted: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
            val entry = dayEntriesMap[task.id]
            // A task whose id has no entry in the map counts as CompletionState.NONE.
            val completionState = entry?.completionState ?: CompletionState.NONE
            // Falls back to the theme's primary color when the task color can't be parsed
            val taskColor = try {
                // parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB"; anything it cannot
                // read throws and lands in the catch.
                Color(android.graphics.Color.parseColor(task.color))
            } catch (_: Exception) {
                MaterialTheme.colorScheme.primary
            }

            val baseModifier = Modifier.fillMaxWidth()
            // In glass style the card gets a glass panel with the same 12dp corner as the card
            // shape, so the panel and card outline line up; other styles add nothing.
            val glassModifier = if (designStyle == DesignStyle.GLASSMORPHISM) {
                Modifier.glassPanel(shape = RoundedCornerShape(12.dp))
            } else Modifier

            // Glass style makes the container transparent with zero elevation so the glass panel
            // shows through without a shadow; other styles get a surface-colored card at 1dp.
            Card(
                modifier = baseModifier.then(glassModifier),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (designStyle == DesignStyle.GLASSMORPHISM) Color.Transparent
                    else MaterialTheme.colorScheme.surface
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = if (designStyle == DesignStyle.GLASSMORPHISM) 0.dp else 1.dp
                )
            ) {
                MonthScreenTaskContent(
                    entry = entry,
                    context = context,
                    completionState = completionState,
                    taskColor = taskColor,
                    viewModel = viewModel,
                    task = task,
                    selectedDateStr = selectedDateStr,
                    onSurface = onSurface,
                    onSurfaceMuted = onSurfaceMuted
                )
            }
    }
}
