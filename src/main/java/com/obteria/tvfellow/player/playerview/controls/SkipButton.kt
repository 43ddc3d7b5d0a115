package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/**
 * A round icon button of the overlay's centre row (previous/next programme); dimmed to 30% and
 * inactive when not enabled, like the play/pause button beside it.
 */
@Composable
fun SkipButton(painter: Painter, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(48.dp), enabled = enabled) {
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(36.dp),
            tint = if (enabled) Color.White else Color.White.copy(alpha = 0.3f)
        )
    }
}
