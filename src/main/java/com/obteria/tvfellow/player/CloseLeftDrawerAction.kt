package com.obteria.tvfellow.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closes the left drawer, then makes the player widgets visible again.
 */
private class CloseLeftDrawerAction(
    private val scope: CoroutineScope,
    private val leftDrawerState: DrawerState,
    private val playerViewModel: PlayerViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            leftDrawerState.animateTo(
                targetValue = DrawerValue.Closed,
                tween(
                    durationMillis = 150,
                    easing = LinearEasing
                )
            )
            // This runs only after animateTo returns, so widgets reappear once the 150 ms linear
            // close ends. It is skipped if the animation is cancelled.
            playerViewModel.toggleWidgetVisibility(isVisible = true)
        }
    }
}
