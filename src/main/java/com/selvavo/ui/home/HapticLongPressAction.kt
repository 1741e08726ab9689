/*
 * Builds a long-press handler that gives haptic feedback, then records the pressed task in shared
 * state.
 */
package com.selvavo.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.selvavo.data.model.Task

/**
 * Overwrites any previously pressed task.
 */
internal fun HapticLongPressAction(
    haptic: HapticFeedback,
    task: Task,
    longPressedTask: MutableState<Task?>,
): () -> Unit = {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    longPressedTask.value = task
}
