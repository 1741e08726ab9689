/*
 * Mirrors each emitted list of entries into the view model's range state, replacing the previous
 * list.
 */
package com.selvavo.ui.viewmodel

import com.selvavo.data.model.Entry

import kotlinx.coroutines.flow.FlowCollector

class TaskViewModelRangeCollector(val model: TaskViewModel) : FlowCollector<List<Entry>> {
    override suspend fun emit(value: List<Entry>) {
        model._entriesInRange.value = value
    }
}
