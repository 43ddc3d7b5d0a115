package com.obteria.tvfellow.player

import android.graphics.Bitmap

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.player.playerview.controls.PlayerOverlay

/**
 * The state holders are forwarded unchanged, so the overlay reads and writes the same state as the
 * caller.
 */
private class PlayerViewMobileOverlay(
    private val playerViewModel: PlayerViewModel,
    private val remoteViewModel: RemoteViewModel,
    private val isScreenLocked: MutableState<Boolean>,
    private val showProgramSelectionView: MutableState<Boolean>,
    private val showProgramInfoView: MutableState<Boolean>,
    private val showAssetSelectionView: MutableState<Boolean>,
    private val showOnlySeekbar: State<Boolean>,
    private val leftDrawerState: DrawerState,
    private val isUserSeeking: State<Boolean>,
    private val playerError: State<Throwable?>,
    private val isPlayerInPip: State<Boolean>,
    private val streamingManager: StreamingManager,
    private val currentChannelLogoDelegate: MutableState<Bitmap?>
): @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        // Only the channel logo is read as a plain value here, so a new bitmap recomposes this
        // content; the other holders are passed as State objects.
        PlayerOverlay(
            playerViewModel,
            remoteViewModel,
            isScreenLocked,
            showProgramSelectionView,
            showProgramInfoView,
            showAssetSelectionView,
            showOnlySeekbar,
            leftDrawerState,
            isUserSeeking,
            currentChannelLogoDelegate.value,
            playerError,
            isPlayerInPip,
            streamingManager
        )
    }
}
