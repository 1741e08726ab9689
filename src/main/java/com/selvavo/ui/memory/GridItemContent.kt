/*
 * Draws one lazy-grid cell per index: a square, rounded tile showing the photo file at
 * items[index] through Coil, with a translucent strip along its bottom carrying the matching date
 * label. items and dateLabels are read as parallel lists by the same index. Tapping the tile
 * stores that path in the shared selectedFullPhotoPath state through SelectFullPhotoClick.
 */
package com.selvavo.ui.memory

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File

internal class GridItemContent(
    private val items: List<String>,
    private val dateLabels: List<String>,
    private val selectedFullPhotoPath: MutableState<String?>,
    private val context: Context
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items, so the grid's item count must come from items.
        val path = items[index]
        // dateLabels may be shorter: with 5 items and 3 labels, index 4 gets an empty label and
        // the description "Photo ".
        val label = dateLabels.getOrElse(index) { "" }
        // Keyed on path, so the click handler is rebuilt only when this slot shows a different
        // photo.
        val onClick = remember(path) { SelectFullPhotoClick(path, selectedFullPhotoPath) }
        // aspectRatio 1f makes each tile square, and BottomStart alignment puts the label strip at
        // the tile's bottom.
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.BottomStart
        ) {
            // Crop fills the square and trims whatever overflows.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(File(path))
                    .crossfade(true)
                    .build(),
                contentDescription = "Photo $label",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.55f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = label,
                    color = Color.White,
                    fontSize = 9.sp,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
