package com.selvavo.ui.week

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// Java-callable forms for ComposableSingletonsWeekScreen: Icon and Modifier.height have JVM
// names mangled by their value-class parameters (Color, Dp), which Java cannot call.

@Composable
fun WeekNavIcon(imageVector: ImageVector, contentDescription: String) {
    Icon(imageVector, contentDescription)
}

fun heightModifier(dp: Float): Modifier = Modifier.height(dp.dp)
