package com.obteria.tvfellow.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.zIndex
import com.obteria.com.vanek_core.utils.pxToDp
import com.obteria.tvfellow.databinding.PcPlayerRightDrawerBinding
import timber.log.Timber

@Composable
fun RightDrawerContent(
    backgroundColor: Color,
    closeDrawer: () -> Unit,
) {
    val wantedContentWidth = 500.dp
    val paddingStart = 40.dp
    // Zero until the first size callback, so the drawer column has no width on the first frame.
    var drawerContentWidth by remember { mutableStateOf(0.dp) }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // The drawer content takes at most 62.5% of the available width
                val drawerWidth =
                    pxToDp(it.width) * 0.625f
                // Width is the smaller of 540dp and 62.5% of the row plus 40dp: a 1000dp row gives
                // 665 against 540, so 540; a 600dp row gives 415.
                val wantedWidth = wantedContentWidth + paddingStart
                val candidateWidth = drawerWidth.dp + paddingStart
                drawerContentWidth =
                    if (wantedWidth > candidateWidth) {
                        candidateWidth
                    } else {
                        wantedWidth
                    }
                Timber.e("RightDrawerContent width = $drawerContentWidth")
            }
            .background(
                brush = Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to Color.Transparent,
                        0.325f to backgroundColor,
                    ),
                )
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Remembered so the same source survives recomposition; with indication null, taps here
        // show no ripple.
        val fixed = remember { MutableInteractionSource() }
        // Takes all the width left of the drawer, and a tap there closes it.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(
                    interactionSource = fixed,
                    indication = null,
                    enabled = true,
                    onClick = {
                        closeDrawer()
                    }
                )
        )
        // The start padding lies inside this width, so content gets 40dp less, which is why 40dp
        // was added above.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(drawerContentWidth)
                .padding(start = paddingStart)
                .zIndex(1f),
            contentAlignment = Alignment.TopStart
        ) {
            AndroidViewBinding(
                factory = PcPlayerRightDrawerBinding::inflate,
                update = {}
            )
        }

    }
}
