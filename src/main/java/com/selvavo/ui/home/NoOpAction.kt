/*
 * One shared lambda that does nothing when invoked.
 */
package com.selvavo.ui.home

internal val NoOpAction: () -> Unit = {}
