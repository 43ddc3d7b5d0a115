/*
 * Draws a tappable row with a white-tinted icon followed by a single-line white label; when
 * disabled, the row is dimmed and taps do nothing.
 */
package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

/**
 * With no arguments this renders a Restart button whose click does nothing.
 */
@Composable
fun PlayerActionButton(
    iconRes: Int = R.drawable.restart_24,
    text: String = "Restart",
    isEnabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    // The interaction source is remembered so it survives recomposition; with indication null,
    // presses show no ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }

    // The click handler stays attached while disabled, so taps are still consumed but onClick is
    // skipped; alpha 0.3 dims icon and label together.
    Row(
        Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { if (isEnabled) onClick() }
            )
            .padding(start = 20.dp, end = 20.dp)
            .alpha(if (isEnabled) 1f else 0.3f),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SrcIn tinting paints every opaque pixel of the drawable white, whatever its own colours.
        Image(
            painter = painterResource(iconRes),
            contentDescription = text,
            colorFilter = ColorFilter.tint(Color.White, BlendMode.SrcIn)
        )
        // maxLines 1 keeps long labels from wrapping.
        Text(
            text = text,
            modifier = Modifier.padding(start = 5.dp),
            color = Color.White,
            maxLines = 1,
            style = MobileCustomTypography.smallBody
        )
    }
}
