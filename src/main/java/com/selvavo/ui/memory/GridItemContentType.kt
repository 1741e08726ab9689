package com.selvavo.ui.memory

/** Every item has the default (null) content type; the lookup only checks the index bounds. */
internal class GridItemContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The list is read only so that an out-of-range index throws instead of returning null.
        items[index]
        return null
    }
}
