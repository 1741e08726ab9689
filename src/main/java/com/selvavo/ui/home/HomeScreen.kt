/*
 * Shows the habits scheduled for today as a list grouped by category, with a button to add a habit
 * and three dialogs, each driven by a nullable state holder: a long-press menu to edit or archive,
 * a photo-source picker and a timer picker. Today's entries are collected into a map keyed by task
 * id, and every task row reads that map. A photo passes from the source dialog to one of two
 * activity-result launchers. The chosen task, and for the camera the target file, is stored before
 * launch because the result callbacks receive only a Boolean or a Uri. CycleStateButton draws a
 * completion state as a round, tappable mark.
 */
package com.selvavo.ui.home

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Task
import com.selvavo.data.model.timerMinutes
import com.selvavo.ui.home.ComposableSingletonsHomeScreen as Slots
import com.selvavo.ui.theme.appShapesFor
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.util.PhotoStorageUtil
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The system camera, asked for the front lens. */
private class FrontCameraPicture : ActivityResultContracts.TakePicture() {
    /**
     * Keeps the base TakePicture intent, which carries the output Uri, and adds three front-camera
     * extras on top, so the result is still TakePicture's Boolean.
     */
    override fun createIntent(context: Context, input: Uri) = super.createIntent(context, input)
        .putExtra("android.intent.extras.CAMERA_FACING", 1)
        .putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
        .putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
}

/** Today's scheduled habits grouped by category, with the long-press, photo and timer dialogs. */
@Composable
fun HomeScreen(
    viewModel: TaskViewModel,
    onAddHabit: () -> Unit,
    onEditHabit: (Task) -> Unit,
    onNavigateToTimer: (String, Int) -> Unit,
) {
    // Remembered once, so the date stays fixed for as long as this screen stays in composition;
    // after midnight it still shows the earlier day until the screen enters composition again.
    val today = remember { LocalDate.now() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tasks by viewModel.tasks.collectAsState()
    val designStyle by viewModel.designStyle.collectAsState()
    // remember(today) keeps one Flow per date so that collectAsState does not resubscribe on every
    // recomposition; until the first emission the list is empty, and so is the map built from it.
    val todaysEntries = remember(today) { viewModel.entriesOn(today) }.collectAsState(emptyList())
    // Maps task id to today's entry and is recomputed only when the entry list changes; if two
    // entries share a task id, associateBy keeps the last one. The State itself is passed down, so
    // rows read it where they draw.
    val entriesMap = remember { derivedStateOf { todaysEntries.value.associateBy { it.taskId } } }
    val haptic = LocalHapticFeedback.current
    // Each of these three holders shows its dialog while it is non-null, and dismissing a dialog
    // sets its holder back to null.
    val longPressedTask = remember { mutableStateOf<Task?>(null) }
    val showPhotoDialogForTask = remember { mutableStateOf<Task?>(null) }
    val showTimerSelectDialogForTask = remember { mutableStateOf<Task?>(null) }
    // photoTask and cameraFile carry the target across the external activity, because the launcher
    // callbacks receive only the result.
    val photoTask = remember { mutableStateOf<Task?>(null) }
    val cameraFile = remember { mutableStateOf<File?>(null) }

    // Saves only when the camera reports success and the file is non-empty; with no pending task
    // or file the result is dropped.
    val cameraLauncher = rememberLauncherForActivityResult(FrontCameraPicture()) { saved ->
        val task = photoTask.value ?: return@rememberLauncherForActivityResult
        val file = cameraFile.value ?: return@rememberLauncherForActivityResult
        if (saved && file.length() > 0) scope.launch { savePhotoForTask(viewModel, task, today, file.absolutePath) }
    }
    // GetContent returns null when the user cancels; otherwise the import and save run on the IO
    // dispatcher.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val task = photoTask.value ?: return@rememberLauncherForActivityResult
        if (uri != null) scope.launch(Dispatchers.IO) { importGalleryPhoto(context, uri, task, today, viewModel) }
    }

    // Recomputed from the full task list on every recomposition; only tasks scheduled for today
    // get a row.
    val todaysTasks = tasks.filter { viewModel.isTaskScheduledForDate(it, today) }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            if (todaysTasks.isEmpty()) item(content = Slots.emptyHabitsItem)
            // toSortedMap orders the groups by the category's natural ordering, and each group
            // emits a header item keyed by the category name, followed by its task items.
            todaysTasks.groupBy { it.category }.toSortedMap().forEach { (cat, items) ->
                item(key = cat.name) {
                    Text(
                        "${cat.emoji} ${cat.label}",
                        Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // One item-content object per category. It shares the screen's state holders, so a
                // row can read today's entry and open the long-press, photo or timer dialog.
                val taskItem = HomeScreenTaskItem(
                    items, designStyle, appShapesFor(designStyle), haptic, entriesMap, longPressedTask, onNavigateToTimer,
                    today, viewModel, cat, showPhotoDialogForTask, showTimerSelectDialogForTask,
                )
                // Called on the class: the Compose compiler gives a class no bridge for its function-type supertype.
                items(items.size, key = HomeScreenItemKey({ it.id }, items), contentType = HomeScreenItemContentType({ "task" }, items)) {
                    taskItem.invoke(this, it)
                }
            }
            // A fixed trailing item after all groups; it is present even when the empty-list item
            // is shown.
            item(content = Slots.bottomSpacerItem)
        }
        // Declared after the list inside the same Box, so it is drawn on top of the list at the
        // bottom-end corner.
        FloatingActionButton(
            onClick = onAddHabit,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            containerColor = MaterialTheme.colorScheme.primary,
            content = Slots.addHabitIcon,
        )
    }

    // Both buttons clear the state first, so the dialog closes before editing starts or the task
    // is archived.
    longPressedTask.value?.let { task ->
        val dismiss = { longPressedTask.value = null }
        AlertDialog(
            onDismissRequest = dismiss,
            title = Slots.actionDialogTitle,
            text = { Text(task.title) },
            confirmButton = { TextButton(onClick = { dismiss(); onEditHabit(task) }, content = Slots.editHabitButtonContent) },
            dismissButton = { TextButton(onClick = { dismiss(); viewModel.archiveTask(task) }, content = Slots.archiveButtonContent) },
        )
    }

    showPhotoDialogForTask.value?.let { task ->
        val dismiss = { showPhotoDialogForTask.value = null }
        AlertDialog(
            onDismissRequest = dismiss,
            text = Slots.photoSourceDialogText,
            confirmButton = {
                Row {
                    // The task and file are stored before launch because the result callback reads
                    // them. getUriForFile needs a provider declared with the authority packageName
                    // plus ".fileprovider" whose paths cover this file; otherwise it throws
                    // IllegalArgumentException.
                    TextButton(onClick = {
                        dismiss()
                        val file = PhotoStorageUtil.newPhotoFile(context, task.id, today)
                        photoTask.value = task
                        cameraFile.value = file
                        cameraLauncher.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
                    }, content = Slots.faceCameraButtonContent)
                    TextButton(onClick = {
                        dismiss()
                        photoTask.value = task
                        galleryLauncher.launch("image/*")
                    }, content = Slots.galleryButtonContent)
                }
            },
            dismissButton = { TextButton(onClick = dismiss, content = Slots.cancelButtonContent) },
        )
    }

    showTimerSelectDialogForTask.value?.let { task ->
        val dismiss = { showTimerSelectDialogForTask.value = null }
        // The dialog passes the tapped position, not the minutes: with timers of 5 and 10 minutes,
        // tapping the second row navigates with index 1.
        val timers = task.timerMinutes()
        AlertDialog(
            onDismissRequest = dismiss,
            title = Slots.timerDialogTitle,
            text = {
                Column {
                    timers.forEachIndexed { index, minutes ->
                        Row(
                            Modifier.fillMaxWidth().clickable { dismiss(); onNavigateToTimer(task.id, index) }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Slots.startTimerIcon()
                            Spacer(Modifier.width(12.dp))
                            Text("$minutes min")
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = dismiss, content = Slots.cancelButtonContent) },
        )
    }
}

/** The round state button: empty, filled with a tick, half-filled, or red with a cross. */
@Composable
fun CycleStateButton(state: CompletionState, taskColor: Color, onClick: () -> Unit) {
    // Each state maps to a fill and a mark. PARTIAL uses the task colour at 40% opacity, MISSED
    // uses the theme's error colour, and NONE is a transparent fill that shows only the 2 dp
    // task-coloured ring.
    val (fill, mark) = when (state) {
        CompletionState.NONE -> Color.Transparent to ""
        CompletionState.COMPLETED -> taskColor to "✓"
        CompletionState.PARTIAL -> taskColor.copy(alpha = 0.4f) to "½"
        CompletionState.MISSED -> MaterialTheme.colorScheme.error to "✕"
    }
    // Clipped to a circle before the background and the click, so both the fill and the touch
    // ripple stay round; contentDescription reads the enum name, such as "State COMPLETED".
    Box(
        Modifier.size(36.dp).clip(CircleShape).background(fill).border(2.dp, taskColor, CircleShape)
            .clickable(onClick = onClick).semantics { contentDescription = "State ${state.name}" },
        contentAlignment = Alignment.Center,
    ) {
        // White suits the three filled states; NONE has an empty mark on a transparent fill, drawn
        // in the task colour.
        Text(mark, color = if (state == CompletionState.NONE) taskColor else Color.White)
    }
}
