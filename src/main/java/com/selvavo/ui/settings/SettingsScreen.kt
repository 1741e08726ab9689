/*
 * Lists every DesignStyle as a radio row and marks the view model's current style as selected.
 * Tapping a row calls setDesignStyle, which saves the choice and updates the designStyle flow. The
 * collected state then moves the selection to the new row.
 */
package com.selvavo.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvavo.ui.theme.DesignStyle
import com.selvavo.ui.viewmodel.TaskViewModel

/** Picks the design style, which the view model keeps in SharedPreferences. */
@Composable
fun SettingsScreen(viewModel: TaskViewModel) {
    // Collected as state, so the selection follows the flow even when the style changes from
    // elsewhere.
    val current by viewModel.designStyle.collectAsState()
    Column(Modifier.padding(16.dp)) {
        Text("Design Style", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        DesignStyle.entries.forEach { style ->
            Row(
                Modifier.fillMaxWidth().selectable(current == style, onClick = { viewModel.setDesignStyle(style) }).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick is null, so the radio button takes no clicks of its own; the selectable
                // Row handles the tap across the whole row.
                RadioButton(selected = current == style, onClick = null)
                Text(style.label, Modifier.padding(start = 8.dp), color = MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}
