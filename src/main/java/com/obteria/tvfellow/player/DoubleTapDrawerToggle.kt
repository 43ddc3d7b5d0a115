package com.obteria.tvfellow.player

import androidx.compose.material.DrawerState
import androidx.compose.ui.geometry.Offset

import com.obteria.com.vanek_core.model.gt12.PauseAd
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DoubleTapDrawerToggle(
    private val playerViewModel: PlayerViewModel,
    private val leftDrawerState: DrawerState,
    private val scope: CoroutineScope,
) : (Offset) -> Unit {

    /**
     * Only one action runs per double tap: close an open drawer, else hide a skippable pause ad,
     * else toggle the widgets.
     */
    override fun invoke(offset: Offset) {
        val currentAd = playerViewModel.ad.value
        if (leftDrawerState.isOpen) scope.launch { leftDrawerState.close() }
        else if (currentAd is PauseAd && currentAd.showSkipButton)
            playerViewModel.hidePauseAd()
        else playerViewModel.toggleWidgetVisibility()
    }
}
