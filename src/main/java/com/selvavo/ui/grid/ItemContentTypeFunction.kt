/*
 * Turns a per-item content-type function into a lookup by index within items.
 */
package com.selvavo.ui.grid

internal class ItemContentTypeFunction(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
