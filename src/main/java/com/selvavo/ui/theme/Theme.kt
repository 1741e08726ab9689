/*
 * Maps each DesignStyle to card shapes and a Material color scheme, and adds two modifiers for the
 * translucent look. SelvaVoTheme wraps the app content in the chosen scheme.
 */
package com.selvavo.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How cards are drawn; chosen in Settings. */
enum class DesignStyle(val label: String) {
    /**
     * The view model stores the constant's name, not its label. A renamed constant no longer
     * matches a saved value, and the view model then falls back to CLASSIC.
     */
    CLASSIC("Classic"),
    GLASSMORPHISM("Glassmorphism"),
    BRUTAL_MINIMAL("Brutal Minimal"),
}

data class AppShapes(val card: Shape, val cardElevation: Dp)

/**
 * Corner shape and elevation per style; only CLASSIC has any elevation.
 */
fun appShapesFor(style: DesignStyle): AppShapes = when (style) {
    DesignStyle.CLASSIC -> AppShapes(RoundedCornerShape(12.dp), 2.dp)
    DesignStyle.GLASSMORPHISM -> AppShapes(RoundedCornerShape(20.dp), 0.dp)
    DesignStyle.BRUTAL_MINIMAL -> AppShapes(RectangleShape, 0.dp)
}

/** A translucent panel with a light border, clipped to [shape]. */
fun Modifier.glassPanel(shape: Shape): Modifier = this
    .clip(shape)
    .background(Color.White.copy(alpha = 0.12f))
    .border(1.dp, Color.White.copy(alpha = 0.35f), shape)

/** Brightens the panel while it is pressed. */
fun Modifier.glassHover(interactionSource: MutableInteractionSource): Modifier = composed {
    // composed gives each element its own pressed-state subscription to the passed interaction
    // source.
    val pressed by interactionSource.collectIsPressedAsState()
    // While pressed, a white layer at 0.2 alpha is drawn on top of the panel's own background.
    if (pressed) background(Color.White.copy(alpha = 0.2f)) else this
}

@Composable
fun SelvaVoTheme(style: DesignStyle, content: @Composable () -> Unit) {
    // Colors not named here keep the defaults of lightColorScheme or darkColorScheme. Only
    // GLASSMORPHISM uses the dark scheme.
    val colors = when (style) {
        DesignStyle.CLASSIC -> lightColorScheme(primary = Color(0xFF2E7D32), secondary = Color(0xFF00897B))
        DesignStyle.GLASSMORPHISM -> darkColorScheme(
            primary = Color(0xFF80CBC4), background = Color(0xFF1A2340), surface = Color(0xFF1A2340),
        )
        DesignStyle.BRUTAL_MINIMAL -> lightColorScheme(
            primary = Color.Black, onPrimary = Color.White, outline = Color.Black, background = Color.White, surface = Color.White,
        )
    }
    MaterialTheme(colorScheme = colors, content = content)
}
