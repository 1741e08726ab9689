/*
 * Holds fixed Compose UI pieces for the home screen as stored lambdas: button contents, dialog
 * titles and text, icons, and lazy-list items. None of them reads outside state; they use only
 * theme values and literal strings. Because they live in an object, each lambda is built once and
 * the same instance serves every caller. Receiver types set where each one fits: RowScope ones go
 * in row-content slots, LazyItemScope ones in lazy-list items, and plain ones in title or icon
 * slots.
 */
package com.selvavo.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsHomeScreen {
  @JvmField
  val editHabitButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      // A null contentDescription hides the icon from accessibility services; the Text beside it
      // supplies the label.
      Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )

      // The 6dp gap between icon and label is the same in the archive button.
      Spacer(modifier = Modifier.width(6.dp))

      Text(text = "Edit Habit")
    }

  @JvmField
  val archiveButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      // Icon and text both use the theme's error color, so they always match each other.
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.error
      )

      Spacer(modifier = Modifier.width(6.dp))

      Text(
        text = "Archive",
        color = MaterialTheme.colorScheme.error
      )
    }

  @JvmField
  val actionDialogTitle: @Composable () -> Unit =
    @Composable {
      Text("What would you like to do?")
    }

  @JvmField
  val faceCameraButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      Text("Face Camera")
    }

  @JvmField
  val galleryButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      Text("Gallery")
    }

  @JvmField
  val photoSourceDialogText: @Composable () -> Unit =
    @Composable {
      Text("Choose a source for your photographic memory.")
    }

  @JvmField
  val cancelButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      Text("Cancel")
    }

  @JvmField
  val timerDialogTitle: @Composable () -> Unit =
    @Composable {
      Text(text = "Select Timer")
    }

  @JvmField
  val startTimerIcon: @Composable () -> Unit =
    @Composable {
      // This icon appears without accompanying text, so it carries its own description for screen
      // readers.
      Icon(Icons.Filled.Timer, contentDescription = "Start Timer", tint = MaterialTheme.colorScheme.primary)
    }

  @JvmField
  val emptyHabitsItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // fillMaxWidth plus CenterHorizontally centers the message across the list row, and the 48dp
      // padding sets it apart on every side.
      Column(
        modifier =
          Modifier
            .fillMaxWidth()
            .padding(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        Text(text = "🎯", fontSize = 48.sp)

        Spacer(modifier = Modifier.height(12.dp))

        Text(
          text = "No habits for today!",
          color = MaterialTheme.colorScheme.onSurface,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.titleMedium
        )

        // The secondary color and bodySmall style rank this hint below the title above it.
        Text(
          text = "Tap + to add your first habit",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.bodySmall
        )
      }
    }

  @JvmField
  val bottomSpacerItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // The fixed 16dp gap adds space after the last list item.
      Spacer(modifier = Modifier.height(16.dp))
    }

  @JvmField
  val addHabitIcon: @Composable () -> Unit =
    @Composable {
      // onPrimary is the Material color for content drawn over the primary color.
      Icon(Icons.Filled.Add, contentDescription = "Add Habit", tint = MaterialTheme.colorScheme.onPrimary)
    }
}
