package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A label box over a playing ad (the ad's name, its countdown, or skip). A commercial ad's label
 * is drawn on a light box; one with an action is outlined and runs the action when tapped.
 */
@Composable
fun AdButton(label: String, isCommercial: Boolean = false, hasAction: Boolean = false, action: () -> Unit = {}) {
    val shape = RoundedCornerShape(4.dp)
    var modifier = Modifier
        .padding(horizontal = 20.dp)
        .background(if (isCommercial) Color.White.copy(alpha = 0.85f) else Color.Black.copy(alpha = 0.6f), shape)
    if (hasAction) {
        modifier = modifier.border(1.dp, Color.White, shape).clickable { action() }
    }
    Text(
        text = label,
        modifier = modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (isCommercial) Color.Black else Color.White,
        fontSize = 14.sp
    )
}
