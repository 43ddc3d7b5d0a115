package com.obteria.tvfellow.player

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obteria.com.vanek_core.ui.VoSurfacePlayerView

/**
 * A full-screen black layer whose alpha should stay within 0 to 1.
 */
@Composable
fun PlayerBackground(backgroundAlpha: Float) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = backgroundAlpha))
    )
}

@Composable
fun Player(
    voSurfacePlayerView: VoSurfacePlayerView,
    dragOffset: MutableState<Dp>,
    dragAborted: Boolean,
    dragFinished: Boolean,
    playerViewInitialized: () -> Unit = {},
) {
    // When a drag is aborted but not finished, the player returns to 0.dp linearly over 500 ms.
    // Otherwise a spring follows the live drag offset, so it trails the finger slightly instead of
    // jumping.
    val animatedOffset by animateDpAsState(
        targetValue = if (dragAborted && !dragFinished) 0.dp else dragOffset.value,
        animationSpec = if (dragAborted && !dragFinished)
            tween(500, easing = LinearEasing) else
            spring()
    )

    // The factory runs only when this view enters the composition. Later offset changes move the
    // container without rebuilding it.
    AndroidView(
        factory = { context: android.content.Context ->
            val relativeLayout = RelativeLayout(context)
            relativeLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            voSurfacePlayerView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // The player view may still be attached to a previous container; detach it first.
            if (voSurfacePlayerView.parent != null) {
                (voSurfacePlayerView.parent as? ViewGroup)?.removeView(voSurfacePlayerView)
            }

            relativeLayout.addView(voSurfacePlayerView)
            relativeLayout
        },
        modifier = Modifier
            .fillMaxSize()
            .offset(0.dp, animatedOffset)
            .onGloballyPositioned {
                // This fires on every layout or position change, including each frame of the
                // offset animation, so the callback can run many times.
                playerViewInitialized()
            }
    )
}
