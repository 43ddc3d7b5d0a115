package com.obteria.tvfellow.player

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

/**
 * Callback with no arguments that makes the player widgets visible.
 */
private class ShowWidgetsAction(
    private val playerViewModel: PlayerViewModel
) : () -> Unit {
    override fun invoke() {
        playerViewModel.toggleWidgetVisibility(isVisible = true)
    }
}
