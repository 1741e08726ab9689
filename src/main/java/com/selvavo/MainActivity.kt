/*
 * Hosts the whole Compose UI in one activity: the activity-scoped TaskViewModel is handed to the
 * navigation graph, and its designStyle flow is collected so that a style change recomposes the
 * theme around every screen.
 */
package com.selvavo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.selvavo.ui.navigation.AppNavigation
import com.selvavo.ui.theme.SelvaVoTheme
import com.selvavo.ui.viewmodel.TaskViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: TaskViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val style by viewModel.designStyle.collectAsState()
            SelvaVoTheme(style) { AppNavigation(viewModel) }
        }
    }
}
