package com.selvavo.ui.viewmodel

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

// Loads the entries for each emitted date.
class TaskViewModelDateCollector(val model: TaskViewModel) : FlowCollector<LocalDate> {
    /**
     * The upstream flow waits until this returns before it emits the next date.
     */
    override suspend fun emit(date: LocalDate) {
        model.loadEntriesForDate(date)
    }
}
