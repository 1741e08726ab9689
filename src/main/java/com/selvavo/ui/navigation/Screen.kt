/*
 * Defines the app's navigation destinations, each with a display label and icon, plus the ordered
 * set of bottom bar tabs. Fixed screens are singleton objects. The habit form and timer are data
 * classes that carry their arguments, so two instances with equal arguments compare equal.
 */
package com.selvavo.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.ViewWeek
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * List order is the tab order; Week, Settings and the argument-carrying screens are left out.
 */
val bottomNavItems = listOf(
    Screen.Home,
    Screen.Grid,
    Screen.Month,
    Screen.Stats,
    Screen.Memory
)

/** Every place the app can show; the first five are the bottom bar's tabs. */
sealed class Screen(val label: String, val icon: ImageVector) {
    data object Home : Screen("Home", Icons.Filled.Home)
    data object Grid : Screen("Grid", Icons.Filled.GridOn)
    data object Month : Screen("Month", Icons.Filled.CalendarMonth)
    data object Stats : Screen("Stats", Icons.Filled.BarChart)
    data object Memory : Screen("Memory", Icons.Filled.PhotoLibrary)
    data object Week : Screen("Week", Icons.Filled.ViewWeek)
    data object Settings : Screen("Settings", Icons.Filled.Settings)
    // A null taskId gives the label "New Habit"; any id gives "Edit Habit".
    data class HabitForm(val taskId: String?) :
        Screen(if (taskId == null) "New Habit" else "Edit Habit", Icons.Filled.Edit)
    // Carries a task id and an index; the label stays "Timer" whatever the arguments.
    data class Timer(val taskId: String, val timerIndex: Int) : Screen("Timer", Icons.Filled.Timer)
}
