/*
 * Shows every photo entry in a three-column grid beneath a time-lapse player, with a full-size
 * preview and an MP4 export. The view model's photo list is mapped to paths and date labels, and
 * both lists are indexed by the same position. Bitmaps are decoded in the background into a map
 * keyed by that position, and the player steps a frame index over the map. Export first asks which
 * habits to include. It then encodes their photos in list order with jcodec while a blocking
 * dialog is shown, and reports the saved path or a failure through the view model's message.
 */
package com.selvavo.ui.memory

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selvavo.ui.composableAs
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.util.PhotoStorageUtil
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jcodec.api.android.AndroidSequenceEncoder
import com.selvavo.ui.memory.ComposableSingletonsMemoryScreen as Slots

private fun Function2<Composer, Int, Unit>.slot() = composableAs<@Composable () -> Unit>()

/**
 * The same conversion for RowScope content, used for button bodies.
 */
private fun Function3<RowScope, Composer, Int, Unit>.rowSlot() = composableAs<@Composable RowScope.() -> Unit>()

/** Every photo in date order, a time-lapse player over them, and the MP4 export. */
@Composable
fun MemoryScreen(viewModel: TaskViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val photos by viewModel.photoEntries.collectAsState()
    val tasks by viewModel.tasks.collectAsState()
    // Assumes every photo entry has a photoPath; a null path throws here.
    val paths = photos.map { it.photoPath!! }
    // Dates are parsed as ISO and formatted with the default locale. labels lines up with paths by
    // index, and the counter text relies on that.
    val labels = photos.map { LocalDate.parse(it.date).format(DateTimeFormatter.ofPattern("d MMM yyyy")) }
    val selectedFullPhotoPath = remember { mutableStateOf<String?>(null) }
    // Bitmaps keyed by position in paths. Because this is a state map, each frame appears as soon
    // as it is decoded; a missing key leaves the player black.
    val frames = remember { mutableStateMapOf<Int, Bitmap>() }
    var frame by remember { mutableIntStateOf(0) }
    var playing by remember { mutableStateOf(false) }
    var exporting by remember { mutableStateOf(false) }
    var encoding by remember { mutableStateOf(false) }

    // Frames are keyed by index: a changed photo list starts them afresh.
    DisposableEffect(paths) {
        // Drops the old bitmaps and rewinds, so the preload below fills the map for the new list
        // from empty.
        frames.clear()
        frame = 0
        EmptyDisposable()
    }
    // Keyed on the same list, so a change cancels the running preload and starts a new one on the
    // IO dispatcher.
    LaunchedEffect(paths) { withContext(Dispatchers.IO) { preloadFrames(paths, frames) } }
    // Restarts whenever play is toggled or the photo count changes. Every 400 ms it advances with
    // wrap-around, so with 5 photos frame 4 goes to 0. Setting playing to false ends the loop at
    // its next check.
    LaunchedEffect(playing, paths.size) {
        while (playing && paths.isNotEmpty()) {
            delay(400)
            frame = (frame + 1) % paths.size
        }
    }

    LazyVerticalGrid(GridCells.Fixed(3), contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The player spans the whole grid row, and each photo cell below takes one column.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Tapping the frame pauses only while playing; while paused, the play button shows
                // instead, unless there are no photos.
                Box(
                    Modifier.fillMaxWidth().aspectRatio(1.5f).clip(RoundedCornerShape(12.dp)).background(Color.Black)
                        .clickable(enabled = playing) { playing = false },
                    contentAlignment = Alignment.Center,
                ) {
                    frames[frame]?.let {
                        Image(it.asImageBitmap(), "Time-lapse frame ${frame + 1}", Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                    }
                    if (paths.isEmpty()) Text("No photos yet", color = Color.White)
                    else if (!playing) IconButton(onClick = { playing = true }, content = Slots.playIcon.slot())
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Steps back with wrap-around: at frame 0 of 5, (0 - 1 + 5) % 5 gives 4. Both
                    // arrows do nothing without photos, which also avoids a modulo by zero.
                    IconButton(onClick = { if (paths.isNotEmpty()) frame = (frame - 1 + paths.size) % paths.size },
                        content = Slots.prevIcon.slot())
                    Text(if (paths.isEmpty()) "0 / 0" else "${frame + 1} / ${paths.size} · ${labels[frame]}", color = MaterialTheme.colorScheme.onSurface)
                    IconButton(onClick = { if (paths.isNotEmpty()) frame = (frame + 1) % paths.size },
                        content = Slots.nextIcon.slot())
                }
                // Enabled only when there is at least one photo to export.
                OutlinedButton(onClick = { exporting = true }, enabled = paths.isNotEmpty(), content = Slots.exportButtonContent.rowSlot())
            }
        }
        // Each cell receives the preview holder, so tapping a photo opens it at full size.
        val cell = GridItemContent(paths, labels, selectedFullPhotoPath, context)
        // Called on the class: the Compose compiler gives a class no bridge for its function-type supertype.
        items(
            paths.size,
            key = GridItemKey({ _, path -> path }, paths),
            span = GridItemSpanProvider({ _, _, _ -> GridItemSpan(1) }, paths),
            contentType = GridItemContentType(paths),
        ) { cell.invoke(this, it) }
    }

    // remember(path) decodes once per previewed path, during composition; a null bitmap leaves the
    // dialog with only its title and button.
    selectedFullPhotoPath.value?.let { path ->
        AlertDialog(
            onDismissRequest = { selectedFullPhotoPath.value = null },
            title = Slots.previewDialogTitle.slot(),
            text = {
                val bitmap = remember(path) { PhotoStorageUtil.decodeAndCorrectOrientation(path, 1280) }
                bitmap?.let { Image(it.asImageBitmap(), "Full photo", Modifier.fillMaxWidth(), contentScale = ContentScale.Fit) }
            },
            confirmButton = { TextButton(onClick = { selectedFullPhotoPath.value = null }, content = Slots.closeButtonText.rowSlot()) },
        )
    }

    if (exporting) {
        // Distinct habit ids, in the order their first photo appears.
        val habitIds = photos.map { it.taskId }.distinct()
        // Remembered inside the if, so each time the dialog opens, every habit starts out chosen.
        val chosen = remember { mutableStateListOf(*habitIds.toTypedArray()) }
        AlertDialog(
            onDismissRequest = { exporting = false },
            icon = Slots.exportIcon.slot(),
            title = Slots.exportDialogTitle.slot(),
            text = {
                Column {
                    Row {
                        TextButton(onClick = { chosen.clear(); chosen.addAll(habitIds) }, content = Slots.allButtonText.rowSlot())
                        TextButton(onClick = { chosen.clear() }, content = Slots.noneButtonText.rowSlot())
                    }
                    habitIds.forEach { id ->
                        Row(Modifier.fillMaxWidth().clickable { if (!chosen.remove(id)) chosen.add(id) }, verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = id in chosen, onCheckedChange = null)
                            // Falls back to the raw id when no current task has that id.
                            Text(tasks.firstOrNull { it.id == id }?.title ?: id)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(enabled = chosen.isNotEmpty(), onClick = {
                    val chosenPaths = photos.filter { it.taskId in chosen }.map { it.photoPath!! }
                    exporting = false
                    encoding = true
                    scope.launch {
                        // Runs in this screen's coroutine scope. runCatching turns any failure,
                        // including a set where no photo decodes, into null, which selects the
                        // failure message; encoding is cleared either way, so the blocking dialog
                        // closes.
                        val file = runCatching { encodeTimeLapse(context, chosenPaths) }.getOrNull()
                        encoding = false
                        viewModel.showMessage(if (file != null) "🎬 Time-lapse saved: ${file.absolutePath}" else "Time-lapse export failed")
                    }
                }) { Text("Export") }
            },
            dismissButton = { TextButton(onClick = { exporting = false }, content = Slots.cancelButtonText.rowSlot()) },
        )
    }

    if (encoding) {
        // onDismissRequest does nothing, so this dialog stays until the export coroutine clears
        // encoding.
        AlertDialog(onDismissRequest = {}, title = Slots.encodingDialogTitle.slot(), confirmButton = Slots.emptyConfirmButton.slot())
    }
}

/** Encodes the photos (in the given order, 2 frames a second) into an MP4 in the app's Movies dir. */
private suspend fun encodeTimeLapse(context: Context, paths: List<String>): File = withContext(Dispatchers.IO) {
    // Decodes all chosen photos into memory at once with the player's loader; positions that fail
    // to decode are simply absent from the map.
    val frames = mutableStateMapOf<Int, Bitmap>().also { preloadFrames(paths, it) }
    // With nothing decoded, this throws IllegalStateException, which the caller's runCatching
    // reports as a failed export.
    check(frames.isNotEmpty()) { "no frame could be decoded" }
    // getExternalFilesDir returns null when external storage is unavailable, so the fallback is a
    // Movies folder under internal files; mkdirs has no effect when the folder already exists.
    val dir = (context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "Movies")).apply { mkdirs() }
    // The millisecond timestamp in the name makes each export a new file.
    val file = File(dir, "timelapse_${System.currentTimeMillis()}.mp4")
    // The frame size comes from the lowest decoded position, which is the first photo that
    // decoded.
    val first = frames.getValue(frames.keys.min())
    // H.264 wants one even frame size for the whole stream.
    val width = first.width / 2 * 2
    // Each side is rounded down to an even number, so 1081 x 721 becomes 1080 x 720.
    val height = first.height / 2 * 2
    // At 2 frames a second, each photo is shown for half a second.
    val encoder = AndroidSequenceEncoder.createSequenceEncoder(file, 2)
    // Every frame is scaled, with filtering, to that one size and encoded in position order, so
    // photos of another shape are stretched.
    frames.keys.sorted().forEach { encoder.encodeImage(Bitmap.createScaledBitmap(frames.getValue(it), width, height, true)) }
    // The MP4 is complete only after finish returns.
    encoder.finish()
    file
}
