/*
 * Holds the stats screen's fixed button contents and icons as composable lambda instances, each
 * built once when the object is first used. Each button label wraps a RowScope lambda in rowBlock,
 * hands it to composableLambdaInstance with tracking off, and casts the result to a Function3 of
 * RowScope, Composer and change flags. The two icons take no receiver and are cast straight to a
 * Function2 of Composer and change flags. The labels read no outside state, while the icons take
 * their tint from the current MaterialTheme color scheme.
 */
package com.selvavo.ui.stats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvavo.ui.composableAs

// Shared, state-free composable lambdas used by StatsScreen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsStatsScreen {

    /**
     * Each entry passes its own distinct key; the cast through composableAs must name the same
     * Function3 shape that rowBlock returns.
     */
    internal val saveButtonText = composableLambdaInstance(
        key = -1354897354,
        tracked = false,
        block = rowBlock(@Composable fun RowScope.() { Text(text = "Save") }),
    ).composableAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val cancelButtonText = composableLambdaInstance(
        key = 1909481029,
        tracked = false,
        block = rowBlock(@Composable fun RowScope.() { Text(text = "Cancel") }),
    ).composableAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * Drawn at 11.sp, one step smaller than the 12.sp Auto-Sync and Manual labels.
     */
    internal val grantButtonText = composableLambdaInstance(
        key = 1936216961,
        tracked = false,
        block = rowBlock(@Composable fun RowScope.() { Text(text = "Grant", fontSize = 11.sp) }),
    ).composableAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * The icon, spacer and text are emitted in order inside the caller's RowScope, so they sit
     * left to right.
     */
    internal val autoSyncButtonContent = composableLambdaInstance(
        key = 633643844,
        tracked = false,
        block = rowBlock(@Composable fun RowScope.() {
            Icon(
                imageVector = Icons.Filled.Sync,
                contentDescription = "Auto-Sync",
                modifier = Modifier.size(16.dp),
            )
            // The 4.dp gap separates the 16.dp icon from its label.
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "Auto-Sync", fontSize = 12.sp)
        }),
    ).composableAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val manualButtonText = composableLambdaInstance(
        key = -1284394687,
        tracked = false,
        block = rowBlock(@Composable fun RowScope.() { Text(text = "+ Manual", fontSize = 12.sp) }),
    ).composableAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * This entry has no RowScope receiver, so it skips rowBlock and is invoked with only a
     * Composer and change flags.
     */
    internal val editIcon = composableLambdaInstance(
        key = -1197955035,
        tracked = false,
        block = @Composable {
            // The tint comes from MaterialTheme when the icon is drawn, so it follows the current
            // theme's primary color.
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        },
    ) as Function2<Composer, Int, Unit>

    internal val deleteIcon = composableLambdaInstance(
        key = -2133026084,
        tracked = false,
        block = @Composable {
            // Same 18.dp size as the Edit icon, but tinted with the theme's error color instead of
            // primary.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Delete",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
        },
    ) as Function2<Composer, Int, Unit>
}

/**
 * A plain Function3 around a composable RowScope lambda: ComposableLambdaImpl calls its block through
 * a function-type cast that takes a nested ComposableLambda for a Function2.
 */
private fun rowBlock(content: @Composable RowScope.() -> Unit): Function3<RowScope, Composer, Int, Unit> =
    { scope, composer, changed -> content.composableAs<Function3<RowScope, Composer, Int, Unit>>()(scope, composer, changed) }
