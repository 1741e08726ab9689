/*
 * Runs the app's in-app navigation with a list of Screen values as the back stack, whose last
 * element picks what fills the Scaffold body. Top-bar actions push Week or Settings. Bottom tabs
 * replace the whole stack with one tab. The up arrow, system back and the screens' onBack and
 * onDone callbacks all pop through the same back lambda. Messages from the view model's uiEvent
 * flow reach the snackbar host through one collector started per view model.
 */
package com.selvavo.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ViewWeek
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.selvavo.data.model.Task
import com.selvavo.ui.form.HabitFormScreen
import com.selvavo.ui.grid.GridViewScreen
import com.selvavo.ui.home.HomeScreen
import com.selvavo.ui.memory.MemoryScreen
import com.selvavo.ui.month.MonthScreen
import com.selvavo.ui.settings.SettingsScreen
import com.selvavo.ui.stats.StatsScreen
import com.selvavo.ui.timer.TimerScreen
import com.selvavo.ui.viewmodel.TaskViewModel
import com.selvavo.ui.week.WeekScreen

/** The app's frame: top bar (Week, Settings), the bottom tabs, the snackbar host and a back stack. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppNavigation(viewModel: TaskViewModel) {
    // A snapshot state list, so every push or pop recomposes the frame. Home is the root entry and
    // is never popped.
    val backStack = remember { mutableStateListOf<Screen>(Screen.Home) }
    val current = backStack.last()
    // Pushes unconditionally, so tapping Week twice stacks two Week entries, and back then removes
    // them one at a time.
    val navigate: (Screen) -> Unit = { backStack.add(it) }
    // Never pops the root, so the stack always holds at least one entry and backStack.last()
    // always has an element to return.
    val back: () -> Unit = { if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the view model, so the collection starts once and restarts only if a different view
    // model instance is passed in.
    LaunchedEffect(viewModel) { viewModel.uiEvent.collect(DashboardSnackbarCollector(snackbarHostState)) }
    // Disabled at the root, so system back falls through to the activity there; anywhere else it
    // pops one screen.
    BackHandler(enabled = backStack.size > 1, onBack = back)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (current in bottomNavItems) "SelvaVo" else current.label) },
                navigationIcon = {
                    if (backStack.size > 1 && current !is Screen.Timer) {
                        // Timer gets no up arrow because it draws its own back button, but system
                        // back still pops it through BackHandler.
                        IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Navigate up") }
                    }
                },
                actions = {
                    IconButton(onClick = { navigate(Screen.Week) }) { Icon(Icons.Filled.ViewWeek, "Week View") }
                    IconButton(onClick = { navigate(Screen.Settings) }, content = ComposableSingletonsAppNavigationKt.settingsIconLambda1)
                },
            )
        },
        bottomBar = {
            NavigationBar {
                // A tab tap clears the stack and pushes that tab, so every tab is a root of size 1
                // with no up arrow, and the title shows the app name.
                bottomNavItems.forEach { screen ->
                    NavigationBarItem(
                        selected = current == screen,
                        onClick = { backStack.clear(); backStack.add(screen) },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.label) },
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Binding current to screen lets the Timer and HabitForm branches read their arguments
            // after the smart cast.
            when (val screen = current) {
                Screen.Home -> HomeScreen(
                    viewModel,
                    onAddHabit = { navigate(Screen.HabitForm(null)) },
                    onEditHabit = { navigate(Screen.HabitForm(it.id)) },
                    onNavigateToTimer = { taskId, index -> navigate(Screen.Timer(taskId, index)) },
                )
                Screen.Grid -> GridViewScreen(viewModel)
                Screen.Month -> MonthScreen(viewModel)
                Screen.Stats -> StatsScreen(viewModel)
                Screen.Memory -> MemoryScreen(viewModel)
                Screen.Week -> WeekScreen(viewModel)
                Screen.Settings -> SettingsScreen(viewModel)
                is Screen.Timer -> TimerScreen(viewModel, screen.taskId, screen.timerIndex, onBack = back)
                is Screen.HabitForm -> {
                    // Keyed on the screen value, so opening a different HabitForm starts from null
                    // instead of the previously loaded task.
                    val existingTask = remember(screen) { mutableStateOf<Task?>(null) }
                    if (screen.taskId != null) {
                        // The loader runs once per HabitForm entry because the effect is keyed on
                        // the screen value.
                        LaunchedEffect(screen) { AppNavigationTaskLoader(viewModel, screen.taskId, existingTask)() }
                    }
                    // A new habit (null id) shows the form at once. An edit waits until
                    // existingTask has been filled, so the form never opens an existing habit with
                    // empty fields.
                    if (screen.taskId == null || existingTask.value != null) {
                        HabitFormScreen(viewModel, existingTask.value, onDone = back)
                    }
                }
            }
        }
    }
}
