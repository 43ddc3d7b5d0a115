package com.obteria.tvfellow.player

import android.graphics.Bitmap

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.obteria.tvfellow.utils.CustomImage

/**
 * Content for an AnimatedVisibility. It shows the current thumbnail over a black backdrop at half
 * opacity, moved vertically by the animated offset.
 */
private class ThumbnailOverlay(
    private val thumbnailBitmap: MutableState<Bitmap?>,
    private val animatedYOffset: State<Dp>
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // With no bitmap nothing is drawn, not even the black backdrop, so the content underneath
        // stays visible.
        thumbnailBitmap.value?.let { bitmap ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = Color.Black
                    ),
                contentAlignment = Alignment.TopStart,
                content = {

                    CustomImage(
                        image = bitmap,
                        modifier = Modifier
                            .offset(y = animatedYOffset.value)
                            .align(Alignment.CenterStart)
                            .fillMaxSize()
                            .alpha(0.5f)
                    )
                }
            )
        }
    }
}
