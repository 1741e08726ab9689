package com.selvavo.ui.grid

import kotlin.jvm.internal.Lambda

internal class ItemKeyFunction(val key: (Any?) -> Any, val items: List<Any?>) : Lambda<Any>(1), Function1<Int, Any> {
  /**
   * Turns a position into its item's key; an out-of-range index throws.
   */
  override inline fun invoke(index: Int): Any = key(items[index])
}
