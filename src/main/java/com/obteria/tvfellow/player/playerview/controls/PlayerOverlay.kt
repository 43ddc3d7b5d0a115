package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.R

/**
 * AnimatedVisibilityScope receiver lets this lambda be passed directly as AnimatedVisibility
 * content; the scope itself is not used inside.
 */
val PlayerOverlay: @Composable (AnimatedVisibilityScope.() -> Unit) =

    {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp, top = 32.dp, end = 0.dp, bottom = 30.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fast-forward icon mirrored horizontally to point backwards
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_fast_forward_24),
                contentDescription = "",
                Modifier
                    .size(25.dp)
                    .scale(-1f, 1f),
                tint = Color.White
            )
            // The skip amount is fixed here as the string "15" passed as a format argument to the
            // label, so the text does not follow any other skip setting.
            Text(
                text = getLabel(Label.txt_double_tap_skip_seconds, arrayOf("15")),
                modifier = Modifier
                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),
                color = Color.White,
                fontSize = 14.sp
            )
            // Left unmirrored, so the pair reads backward–text–forward around the centred label.
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_fast_forward_24),
                contentDescription = "",
                Modifier
                    .size(25.dp),
                tint = Color.White
            )
        }
    }

;

/**
 * Unlike the overlay icons, this one carries a spoken description.
 */
val PipIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_baseline_picture_in_picture_alt_24),
        contentDescription = "Picture-In-Picture",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}
