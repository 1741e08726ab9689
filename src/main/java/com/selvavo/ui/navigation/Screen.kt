package com.selvavo.ui.navigation

/**
 * The list order is the order the items appear wherever this list is iterated.
 */
val bottomNavItems = listOf(
    Screen.Home,
    Screen.Grid,
    Screen.Month,
    Screen.Stats,
    Screen.Memory
)
