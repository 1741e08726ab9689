package com.selvavo.ui.home

/**
 * Shared do-nothing handler for places that need a lambda.
 */
private val NoOpAction: () -> Unit = {}
