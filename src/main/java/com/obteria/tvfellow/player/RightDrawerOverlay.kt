package com.obteria.tvfellow.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

private class RightDrawerOverlay(
    private val showProgramInfoView: MutableState<Boolean>,
    private val playerViewModel: PlayerViewModel
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Closing the drawer both hides the program info view and restores the player widgets, so
        // neither stays out of step.
        RightDrawerContent(
            containerBgColour = Color.Black.copy(alpha = 0.85f),
            onCloseDrawerClick = {
                showProgramInfoView.value = false
                playerViewModel.toggleWidgetVisibility(isVisible = true)
            }
        )
    }
}
