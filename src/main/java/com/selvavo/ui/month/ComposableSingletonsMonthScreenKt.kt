/*
 * Holds fixed composable lambdas for the month screen: list spacers, button labels and
 * year-navigation icons. Each is stored once in a val, so every use shares the same lambda
 * instance.
 */
package com.selvavo.ui.month

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsMonthScreenKt {
    /**
     * The LazyItemScope receiver limits this to lazy-list item content. It gives an 8 dp gap,
     * against 80 dp for spacerItemLarge.
     */
    internal val spacerItemSmall: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(8.dp)) }
    /**
     * RowScope receiver matches the content slot of Material 3 buttons. The colour is read from
     * the theme each time it composes.
     */
    internal val todayButtonText: @Composable RowScope.() -> Unit = { Text("Today", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary) }
    internal val spacerItemLarge: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(80.dp)) }
    /**
     * Emits nothing; usable wherever a slot needs content but should stay empty.
     */
    internal val placeholderContent: @Composable () -> Unit = { }
    internal val closeButtonText: @Composable RowScope.() -> Unit = { Text("Close") }
    /**
     * AutoMirrored icons flip in right-to-left layouts.
     */
    internal val prevYearIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Prev Year") }
    internal val nextYearIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Next Year") }
}
