package com.selvavo.ui

/**
 * An unchecked cast for compiled composable lambdas. Kotlin's cast to a function type checks the
 * first FunctionN a class implements; ComposableLambda's is Function2, so `as Function3<...>` fails
 * at run time on a lambda that does implement Function3.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.composableAs(): T = this as T
