/*
 * Holds fixed composable lambdas for slot content: back and forward arrow icons, a small "Now"
 * label, an "All" label and a spacer. Each is built once when the object initializes and is then
 * shared, while theme colors are read again each time it composes.
 */
package com.selvavo.ui.grid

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

internal object ComposableSingletonsGridViewScreenKt {
    val prevMonthIcon: @Composable () -> Unit = @Composable { 
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Prev Month", tint = MaterialTheme.colorScheme.onSurface)
    }

    /**
     * The RowScope receiver lets it fill a row-scoped content slot, though it calls no RowScope
     * members.
     */
    val nowButtonText: @Composable RowScope.() -> Unit = @Composable { 
        Text(text = "Now", fontSize = 10.sp, color = MaterialTheme.colorScheme.primary)
    }

    val nextMonthIcon: @Composable () -> Unit = @Composable { 
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Next Month", tint = MaterialTheme.colorScheme.onSurface)
    }

    val allChipLabel: @Composable () -> Unit = @Composable { 
        Text(text = "All")
    }

    /**
     * The LazyItemScope receiver fits it as an item body in a lazy list, where it adds 100 dp of
     * empty height.
     */
    val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = @Composable { 
        Spacer(modifier = Modifier.height(100.dp))
    }
}
