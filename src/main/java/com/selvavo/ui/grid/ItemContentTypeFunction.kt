package com.selvavo.ui.grid

import kotlin.jvm.internal.Lambda

internal class ItemContentTypeFunction(val contentType: (Any?) -> Any?, val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
  /**
   * Same lookup as the key function, but the content type may be null.
   */
  override inline fun invoke(index: Int): Any? = contentType(items[index])
}
