/*
 * Adapts the (index, path) key function to an index-only lookup.
 */
package com.selvavo.ui.memory

internal class GridItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
