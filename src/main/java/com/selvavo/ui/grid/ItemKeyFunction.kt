/*
 * Turns a per-item key function into a lookup by index within items.
 */
package com.selvavo.ui.grid

internal class ItemKeyFunction(val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
