/*
 * Turns a per-task key function into an index-based lookup over the given tasks.
 */
package com.selvavo.ui.home

import com.selvavo.data.model.Task

internal class HomeScreenItemKey(private val key: (Task) -> Any, private val items: List<Task>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
