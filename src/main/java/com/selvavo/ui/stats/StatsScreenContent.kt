/*
 * Shows the current month's statistics from the view model's stats flow, followed by a sleep log
 * the user can fill by hand or from device usage events. StatsScreen reads StatsData and the
 * month, and draws daily bars and one progress bar per habit. It also holds the editing state that
 * opens a single add or edit dialog. sleepMinutes checks and measures the typed times.
 * autoSyncSleep derives last night's sleep from screen on and off events once usage access is
 * granted. Sleep writes go through the view model's sleep-session extension functions.
 */
package com.selvavo.ui.stats

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.compose.foundation.layout.RowScope
import com.selvavo.ui.composableAs
import com.selvavo.ui.viewmodel.SleepSession
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.viewmodel.addSleepSession
import com.selvavo.ui.viewmodel.removeSleepSession
import com.selvavo.ui.viewmodel.setAutoSleepSession
import com.selvavo.ui.viewmodel.updateSleepSession
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import com.selvavo.ui.stats.ComposableSingletonsStatsScreen as Slots

/**
 * Button content takes a RowScope receiver while IconButton content takes none, so each shared
 * slot is typed to match the parameter it is passed to.
 */
private typealias RowContent = @Composable RowScope.() -> Unit
private typealias IconContent = @Composable () -> Unit

/**
 * Built once when the file loads and reused as button content on every recomposition.
 */
private val saveText = Slots.saveButtonText.composableAs<RowContent>()
private val cancelText = Slots.cancelButtonText.composableAs<RowContent>()
private val grantText = Slots.grantButtonText.composableAs<RowContent>()
private val autoSyncContent = Slots.autoSyncButtonContent.composableAs<RowContent>()
private val manualText = Slots.manualButtonText.composableAs<RowContent>()
private val editIcon = Slots.editIcon.composableAs<IconContent>()
private val deleteIcon = Slots.deleteIcon.composableAs<IconContent>()

/**
 * Dialog input: a null id means a new session. sleep and wake hold the raw HH:mm text as typed or
 * as stored.
 */
private data class SleepEdit(val date: LocalDate, val id: String?, val sleep: String, val wake: String)

/** Every StatsData field for the view model's month, then the sleep log. */
@Composable
fun StatsScreen(viewModel: TaskViewModel) {
    val stats by viewModel.stats.collectAsState()
    val month by viewModel.currentMonth.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var editing by remember { mutableStateOf<SleepEdit?>(null) }
    // checked again whenever the app comes back, e.g. from the usage-access settings
    var hasAccess by remember { mutableStateOf(hasUsageAccess(context)) }
    // Re-reads the permission on every resume. There is nothing to undo on pause, hence the empty
    // onPauseOrDispose.
    LifecycleResumeEffect(Unit) {
        hasAccess = hasUsageAccess(context)
        onPauseOrDispose { }
    }
    val text = MaterialTheme.colorScheme.onSurface
    // Truncates rather than rounds, so 66.67 shows as "66%".
    val pct = { v: Float -> "${v.toInt()}%" }

    LazyColumn(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            Text("${month.format(DateTimeFormatter.ofPattern("MMMM yyyy"))} Stats", style = MaterialTheme.typography.titleLarge, color = text)
            Text("Overall: ${pct(stats.overallPercent)}", color = text)
            Text("🔥 Streak: ${stats.streak} days", color = text)
            Text("Points: ${stats.totalPoints}", color = text)
            Text("Perfect days: ${stats.perfectDays}", color = text)
            Text("Best day: " + (stats.bestDayOfMonth?.let { "$it (${pct(stats.bestDayPercent)})" } ?: "—"), color = text)
            Text("Days tracked: ${stats.totalDaysTracked}", color = text)
            Text("Daily", fontWeight = FontWeight.Bold, color = text)
            // Bars sit on the bottom of a 60 dp row. Each day's height is its percent of the row
            // plus a 0.02 floor, so a 0% day still shows a sliver.
            Row(Modifier.height(60.dp).fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                stats.dailyPercents.forEach { (day, percent) ->
                    Box(
                        Modifier.width(6.dp).fillMaxHeight(percent / 100f + 0.02f).padding(horizontal = 1.dp)
                            .background(MaterialTheme.colorScheme.primary).semantics { contentDescription = "Day $day: ${pct(percent)}" }
                    )
                }
            }
            // Labels follow list position: the first average is W1, the second W2, and so on.
            Text("Weekly averages: " + stats.weeklyAvgs.mapIndexed { i, v -> "W${i + 1} ${pct(v)}" }.joinToString("  "), color = text)
            Text("Per habit", fontWeight = FontWeight.Bold, color = text)
        }
        // Each habit gets its own lazy item. A color string that parseColor rejects falls back to
        // the theme's primary color.
        stats.perTaskCompletion.forEach { (title, color, percent) ->
            item {
                Text("$title ${pct(percent)}", color = text, fontSize = 13.sp)
                LinearProgressIndicator(
                    progress = { percent / 100f }, Modifier.fillMaxWidth(),
                    color = runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(MaterialTheme.colorScheme.primary),
                )
            }
        }
        item {
            Text("😴 Sleep Log", Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold, color = text)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!hasAccess) {
                    // Usage access can only be granted in system settings. FLAG_ACTIVITY_NEW_TASK
                    // lets startActivity work from a context that is not an Activity.
                    TextButton(onClick = { context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }, content = grantText)
                }
                OutlinedButton(onClick = { autoSyncSleep(context, viewModel) }, content = autoSyncContent)
                // Manual entry prefills today with 23:00 to 07:00, which is 480 minutes.
                OutlinedButton(onClick = { editing = SleepEdit(LocalDate.now(), null, "23:00", "07:00") }, content = manualText)
            }
        }
        // Keys are parsed with LocalDate.parse, so they are ISO date strings and text order is
        // date order. Each header shows that date's total hours to one decimal.
        stats.sleepSessions.toSortedMap().forEach { (date, sessions) ->
            item {
                Text("$date — ${"%.1f".format(stats.sleepDurations[date] ?: 0f)} h", color = text, fontWeight = FontWeight.SemiBold)
                // An edit keeps the stored date; the dialog hides the date field for edits, so the
                // date cannot change.
                sessions.forEach { s -> SleepRow(s, onEdit = { editing = SleepEdit(LocalDate.parse(date), s.id, s.sleepTime, s.wakeTime) },
                    onDelete = { scope.launch { viewModel.removeSleepSession(LocalDate.parse(date), s.id) } }) }
            }
        }
    }

    // remember(edit) resets the three fields whenever a different SleepEdit opens the dialog.
    editing?.let { edit ->
        var dateText by remember(edit) { mutableStateOf(edit.date.toString()) }
        var sleep by remember(edit) { mutableStateOf(edit.sleep) }
        var wake by remember(edit) { mutableStateOf(edit.wake) }
        // Recomputed on every keystroke, so the duration line and Save always see the current
        // text.
        val minutes = sleepMinutes(sleep, wake)
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text(if (edit.id == null) "Add Sleep" else "Edit Sleep") },
            text = {
                Column {
                    if (edit.id == null) OutlinedTextField(dateText, { dateText = it }, label = { Text("Date") }, singleLine = true)
                    OutlinedTextField(sleep, { sleep = it }, label = { Text("Sleep time (HH:mm)") }, singleLine = true)
                    OutlinedTextField(wake, { wake = it }, label = { Text("Wake time (HH:mm)") }, singleLine = true)
                    // For example, 510 minutes shows "Duration: 8h 30m". A null result means a
                    // time did not parse.
                    Text(minutes?.let { "Duration: ${it / 60}h ${it % 60}m" } ?: "Enter times as HH:mm", color = text)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val date = runCatching { LocalDate.parse(dateText) }.getOrNull()
                    if (minutes == null || date == null) return@TextButton viewModel.showMessage("Enter a date and times as HH:mm")
                    if (edit.id == null) viewModel.addSleepSession(date, sleep, wake, minutes)
                    else viewModel.updateSleepSession(edit.date, edit.id, sleep, wake, minutes)
                    editing = null
                }, content = saveText)
            },
            dismissButton = { TextButton(onClick = { editing = null }, content = cancelText) },
        )
    }
}

@Composable
private fun SleepRow(session: SleepSession, onEdit: () -> Unit, onDelete: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A session with id "auto_session" gets an "auto" mark.
        Text(
            "${session.sleepTime} → ${session.wakeTime} (${session.durationMinutes / 60}h ${session.durationMinutes % 60}m)" +
                if (session.id == "auto_session") " · auto" else "",
            Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface,
        )
        IconButton(onClick = onEdit, content = editIcon)
        IconButton(onClick = onDelete, content = deleteIcon)
    }
}

/** Minutes from sleep to wake, across midnight too; null when a time is not HH:mm. */
internal fun sleepMinutes(sleep: String, wake: String): Int? {
    // LocalTime.parse takes ISO times. "7:00" fails because the hour needs two digits, while
    // "07:00:30" passes and its seconds are dropped by the division below.
    val from = runCatching { LocalTime.parse(sleep.trim()) }.getOrNull() ?: return null
    val to = runCatching { LocalTime.parse(wake.trim()) }.getOrNull() ?: return null
    // floorMod wraps a negative difference into one day. 23:00 to 07:00 is 25200 − 82800 = −57600
    // seconds, plus 86400 gives 28800, divided by 60 gives 480 minutes. Equal times give 0.
    return Math.floorMod(to.toSecondOfDay() - from.toSecondOfDay(), 24 * 3600) / 60
}

private fun hasUsageAccess(context: Context): Boolean {
    // Only MODE_ALLOWED counts as access; any other mode reads as false. checkOpNoThrow is
    // deprecated on newer APIs, hence the suppression.
    val appOps = context.getSystemService(AppOpsManager::class.java)!!
    @Suppress("DEPRECATION")
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
}

/** Last night (18:00 yesterday to 12:00 today): the longest span from screen-off to screen-on. */
private fun autoSyncSleep(context: Context, viewModel: TaskViewModel) {
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now()
    // The window runs from 18:00 yesterday to 12:00 today, both in the device's default zone.
    val events = context.getSystemService(UsageStatsManager::class.java)!!.queryEvents(
        today.minusDays(1).atTime(18, 0).atZone(zone).toInstant().toEpochMilli(),
        today.atTime(12, 0).atZone(zone).toInstant().toEpochMilli(),
    )
    // One Event object is refilled by every getNextEvent call instead of allocating a new one per
    // event.
    val event = UsageEvents.Event()
    var offAt: Long? = null
    var longest: Pair<Long, Long>? = null
    while (events.hasNextEvent()) {
        events.getNextEvent(event)
        when (event.eventType) {
            // Only the first screen-off after a screen-on opens a span, so repeated offs do not
            // shorten it.
            UsageEvents.Event.SCREEN_NON_INTERACTIVE -> if (offAt == null) offAt = event.timeStamp
            UsageEvents.Event.SCREEN_INTERACTIVE -> {
                val off = offAt
                // Keeps the longest closed span, and a tie keeps the earlier one. An off with no
                // later on inside the window is never counted. For example, off 23:10, on 02:00,
                // off 02:05, on 07:30 keeps 02:05–07:30 (325 minutes against 170).
                if (off != null && (longest == null || event.timeStamp - off > longest.second - longest.first)) longest = off to event.timeStamp
                offAt = null
            }
        }
    }
    val span = longest ?: return viewModel.showMessage("No screen-off period found for last night")
    val hhmm = { ms: Long -> Instant.ofEpochMilli(ms).atZone(zone).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")) }
    // Saved under today's date. Minutes are truncated, so a span of 7 h 59 min 59 s gives 479.
    viewModel.setAutoSleepSession(today, hhmm(span.first), hhmm(span.second), ((span.second - span.first) / 60_000).toInt())
}
