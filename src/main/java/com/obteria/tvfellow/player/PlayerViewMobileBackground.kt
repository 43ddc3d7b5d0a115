package com.obteria.tvfellow.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * AnimatedVisibility content drawing PlayerBackground with the alpha fixed at construction.
 */
private class PlayerViewMobileBackground(
    private val backgroundAlpha: Float
): @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        PlayerBackground(backgroundAlpha)
    }
}
