/*
 * Adapts a per-task content-type function into an index lookup over a fixed task list.
 */
package com.selvavo.ui.home

import com.selvavo.data.model.Task

internal class HomeScreenItemContentType(private val contentType: (Task) -> Any?, private val items: List<Task>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
