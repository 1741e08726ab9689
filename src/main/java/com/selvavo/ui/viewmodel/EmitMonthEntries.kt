package com.selvavo.ui.viewmodel

import com.selvavo.data.model.Entry
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Emits all entries from the first to the last day of the given month
internal suspend fun TaskViewModel.emitMonthEntries(
    collector: FlowCollector<List<Entry>>,
    month: YearMonth
) {
    val startDate = month.atDay(1).format(DateTimeFormatter.ISO_LOCAL_DATE)
    // atEndOfMonth follows month length, so 2024-02 ends at 2024-02-29. Both bounds are yyyy-MM-dd
    // strings.
    val endDate = month.atEndOfMonth().format(DateTimeFormatter.ISO_LOCAL_DATE)
    collector.emitAll(repo.getEntriesInRange(startDate, endDate))
}
