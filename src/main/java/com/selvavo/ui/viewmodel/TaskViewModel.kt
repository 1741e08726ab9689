/*
 * Holds the state shared by the Compose screens. It reads tasks and entries through the
 * repository, exposes them as StateFlows, and turns them into StatsData. Setting the date or month
 * writes a MutableStateFlow, and collectors started in init pass each new value on. stats
 * recomputes whenever tasks, the loaded entries or the month change. Sleep logs are entries with
 * task id "sys_sleep" whose JSON holds a sessions array. Task writes run in viewModelScope and
 * refresh widgets afterwards, and messages for the UI go out through uiEvent.
 */
package com.selvavo.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selvavo.data.db.AppDatabase
import com.selvavo.data.model.ColumnDef
import com.selvavo.data.model.ColumnType
import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry
import com.selvavo.data.model.Task
import com.selvavo.data.model.isScheduledOn
import com.selvavo.data.repository.TaskRepository
import com.selvavo.data.repository.currentStreak
import com.selvavo.ui.theme.DesignStyle
import com.selvavo.widget.WidgetUpdater
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TaskViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One repository built over the shared database's task and entry DAOs.
     */
    internal val repo = AppDatabase.getInstance(application).let { TaskRepository(it.taskDao(), it.entryDao()) }
    /**
     * ignoreUnknownKeys lets stored JSON carry fields the model classes lack without failing to
     * decode.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    /**
     * There is no replay, so a message emitted while nothing collects is lost. tryEmit also drops
     * a message when a slow collector has filled the 16-slot buffer.
     */
    internal val _uiEvent = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val uiEvent: SharedFlow<String> = _uiEvent

    internal val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate

    internal val _entriesForDate = MutableStateFlow<Map<String, Entry>>(emptyMap())
    val entriesForDate: StateFlow<Map<String, Entry>> = _entriesForDate

    internal val _entriesInRange = MutableStateFlow<List<Entry>>(emptyList())
    val entriesInRange: StateFlow<List<Entry>> = _entriesInRange

    private val _currentMonth = MutableStateFlow(YearMonth.now())
    val currentMonth: StateFlow<YearMonth> = _currentMonth

    /**
     * Shared eagerly from creation, so screens see an empty list until the first database
     * emission.
     */
    val tasks: StateFlow<List<Task>> = repo.activeTasks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val photoEntries: StateFlow<List<Entry>> = repo.photoEntries.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * combine waits for one value from each input. mapLatest cancels an unfinished calculation
     * when any input changes. Completed dates are fetched anew on every run.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val stats: StateFlow<StatsData> = combine(tasks, _entriesInRange, _currentMonth, ::Triple)
        .mapLatest { (tasks, entries, month) -> calculateStats(tasks, entries, month, repo.getCompletedDates()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, StatsData())

    private val prefs = application.getSharedPreferences("settings", 0)
    /**
     * Matches the stored name to an enum constant; a missing or unknown name gives CLASSIC.
     */
    private val _designStyle = MutableStateFlow(
        DesignStyle.entries.firstOrNull { it.name == prefs.getString("design_style", null) } ?: DesignStyle.CLASSIC
    )
    val designStyle: StateFlow<DesignStyle> = _designStyle

    /**
     * Runs after every property initializer above, so all flows exist before the collectors start.
     */
    init {
        viewModelScope.launch { _selectedDate.collect(TaskViewModelDateCollector(this@TaskViewModel)) }
        viewModelScope.launch {
            // collectLatest cancels the previous month's loading if the month changes again before
            // it finishes.
            _currentMonth.collectLatest { emitMonthEntries(TaskViewModelRangeCollector(this@TaskViewModel), it) }
        }
    }

    fun selectDate(date: LocalDate) { _selectedDate.value = date }
    fun setMonth(month: YearMonth) { _currentMonth.value = month }
    /**
     * tryEmit never suspends, so this can be called from plain click handlers.
     */
    fun showMessage(message: String) { _uiEvent.tryEmit(message) }

    fun setDesignStyle(style: DesignStyle) {
        // apply writes to disk in the background; the flow is updated at once either way.
        prefs.edit().putString("design_style", style.name).apply()
        _designStyle.value = style
    }

    suspend fun getTaskById(id: String): Task? = repo.getTaskById(id)

    suspend fun loadEntriesForDate(date: LocalDate) {
        // Takes only the first emission, so later database changes show up only when this is
        // called again. With several entries for one task, associateBy keeps the last.
        _entriesForDate.value = repo.getEntriesForDate(date.toString()).first().associateBy { it.taskId }
    }

    fun entriesOn(date: LocalDate) = repo.getEntriesForDate(date.toString())
    fun entriesBetween(start: LocalDate, end: LocalDate) = repo.getEntriesInRange(start.toString(), end.toString())

    fun saveTask(task: Task, isNew: Boolean) {
        // Stamps updatedAt, writes the task, then refreshes widgets. All three run in order in one
        // coroutine, so the refresh starts only after the write returns.
        viewModelScope.launch {
            val stamped = task.copy(updatedAt = System.currentTimeMillis())
            if (isNew) repo.insertTask(stamped) else repo.updateTask(stamped)
            updateWidgets()
        }
    }

    fun archiveTask(task: Task) {
        viewModelScope.launch {
            repo.archiveTask(task.id)
            updateWidgets()
        }
    }

    fun isTaskScheduledForDate(task: Task, date: LocalDate): Boolean = task.isScheduledOn(date)

    /**
     * Any decode failure yields no columns, which calculateCompletionForEntry treats as a
     * count-based habit.
     */
    fun parseColumns(columnsJson: String): List<ColumnDef> =
        try { json.decodeFromString<List<ColumnDef>>(columnsJson) } catch (e: Exception) { emptyList() }

    /**
     * 0..1: each column counts 1 when done (TICK true, NUMBER value / maxScore capped at 1, TEXT not
     * blank), averaged; a habit without columns counts "value" against targetQuantity.
     */
    fun calculateCompletionForEntry(task: Task, entry: Entry): Float {
        // Unreadable valuesJson counts as an empty object, so every column scores 0.
        val values = try { json.decodeFromString<JsonObject>(entry.valuesJson) } catch (e: Exception) { JsonObject(emptyMap()) }
        val columns = parseColumns(task.columnsJson)
        if (columns.isEmpty()) {
            val value = values["value"]?.jsonPrimitive?.intOrNull ?: 0
            // For example, value 3 with targetQuantity 5 gives 0.6. A target of 0 or less is
            // treated as 1.
            return (value.toFloat() / task.targetQuantity.coerceAtLeast(1)).coerceIn(0f, 1f)
        }
        // For example, TICK true, NUMBER 3 with maxScore 4 and TEXT blank average to (1 + 0.75 +
        // 0) / 3 ≈ 0.58.
        return columns.map { col ->
            val v = values[col.id]?.jsonPrimitive
            when (col.type) {
                ColumnType.TICK -> if (v?.booleanOrNull == true) 1f else 0f
                ColumnType.NUMBER -> {
                    val n = v?.intOrNull ?: 0
                    // A missing maxScore counts as 1, so any NUMBER of 1 or more is full.
                    val max = col.maxScore ?: 1
                    // A maxScore of 0 or less scores 0 instead of being used as a divisor.
                    if (max <= 0) 0f else (n.toFloat() / max).coerceIn(0f, 1f)
                }
                ColumnType.TEXT -> if (v?.content.isNullOrBlank()) 0f else 1f
            }
        }.average().toFloat()
    }

    /** The "sys_sleep" entry of a date and its {"sessions": [...]} list. */
    suspend fun getExistingSleepSessionsJson(dateStr: String): Pair<Entry?, MutableList<JsonObject>> {
        // Also returns the entry itself, with its sessions as a mutable list the caller can
        // change.
        val entry = repo.getEntry("sys_sleep", dateStr)
        return entry to parseSleepSessions(entry).toMutableList()
    }

    /**
     * A missing entry parses as {}, and a malformed one is caught, so both give an empty list.
     */
    private fun parseSleepSessions(entry: Entry?): List<JsonObject> = try {
        json.parseToJsonElement(entry?.valuesJson ?: "{}").jsonObject["sessions"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    fun updateWidgets() {
        viewModelScope.launch { WidgetUpdater.updateAllWidgets(getApplication()) }
    }

    private fun calculateStats(tasks: List<Task>, entries: List<Entry>, month: YearMonth, completedDates: List<String>): StatsData {
        val today = LocalDate.now()
        // Sleep entries are left out of every completion figure, and the rest are grouped by date
        // string.
        val byDate = entries.filter { it.taskId != "sys_sleep" }.groupBy { it.date }
        val taskIds = tasks.map { it.id }.toSet()
        val dailyPercents = linkedMapOf<Int, Float>()
        var scheduledTotal = 0
        var completedTotal = 0
        for (day in 1..month.lengthOfMonth()) {
            val date = month.atDay(day)
            // Days come in ascending order, so the first day after today ends the walk.
            if (date.isAfter(today)) break
            val scheduled = tasks.filter { it.isScheduledOn(date) }.map { it.id }.toSet()
            // Days with nothing scheduled are skipped and get no dailyPercents entry.
            if (scheduled.isEmpty()) continue
            val done = byDate[date.toString()].orEmpty().count { it.taskId in scheduled && it.completionState == CompletionState.COMPLETED }
            scheduledTotal += scheduled.size
            completedTotal += done
            // For example, 3 scheduled and 2 completed gives 66.67.
            dailyPercents[day] = done * 100f / scheduled.size
        }
        // maxByOrNull returns the first maximum, so ties keep the earliest day. A best of 0%
        // counts as no best day.
        val best = dailyPercents.maxByOrNull { it.value }?.takeIf { it.value > 0f }
        // Sleep sessions feed sleepDurations as hours per date; for example, 480 + 30 minutes
        // gives 8.5.
        val sleepEntries = entries.filter { it.taskId == "sys_sleep" }
        // Missing session fields fall back to an empty string or 0 minutes. Dates left with no
        // sessions are dropped.
        val sleepSessions = sleepEntries.associate { entry ->
            entry.date to parseSleepSessions(entry).map { s ->
                SleepSession(
                    s["id"]?.jsonPrimitive?.content ?: "",
                    s["sleep_time"]?.jsonPrimitive?.content ?: "",
                    s["wake_time"]?.jsonPrimitive?.content ?: "",
                    s["duration_minutes"]?.jsonPrimitive?.intOrNull ?: 0,
                )
            }
        }.filterValues { it.isNotEmpty() }
        // Weeks group day numbers by (day − 1) / 7: days 1–7 form group 0 and day 15 falls in
        // group 2, and only days in dailyPercents count. overallPercent divides all completions by
        // all scheduled slots, so busier days weigh more. totalPoints only counts entries of tasks
        // in the list, so first always finds a match.
        return StatsData(
            dailyPercents = dailyPercents,
            weeklyAvgs = dailyPercents.entries.groupBy { (it.key - 1) / 7 }.toSortedMap().values.map { week -> week.map { it.value }.average().toFloat() },
            overallPercent = if (scheduledTotal > 0) completedTotal * 100f / scheduledTotal else 0f,
            perTaskCompletion = tasks.map { task ->
                val scheduledDays = (1..month.lengthOfMonth()).map { month.atDay(it) }.filter { !it.isAfter(today) && task.isScheduledOn(it) }
                // A habit counts once per day when any of its entries that day is COMPLETED.
                val done = scheduledDays.count { d -> byDate[d.toString()].orEmpty().any { it.taskId == task.id && it.completionState == CompletionState.COMPLETED } }
                Triple(task.title, task.color, if (scheduledDays.isEmpty()) 0f else done * 100f / scheduledDays.size)
            },
            streak = currentStreak(completedDates, today),
            totalPoints = byDate.values.flatten().filter { it.completionState == CompletionState.COMPLETED && it.taskId in taskIds }
                .sumOf { e -> tasks.first { it.id == e.taskId }.pointsValue },
            perfectDays = dailyPercents.values.count { it >= 100f },
            bestDayOfMonth = best?.key,
            bestDayPercent = best?.value ?: 0f,
            totalDaysTracked = byDate.count { (_, list) -> list.any { it.completionState != CompletionState.NONE } },
            sleepDurations = sleepSessions.mapValues { (_, list) -> list.sumOf { it.durationMinutes } / 60f },
            sleepSessions = sleepSessions,
        )
    }
}
