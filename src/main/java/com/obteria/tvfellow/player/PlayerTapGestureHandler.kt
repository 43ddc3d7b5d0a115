package com.obteria.tvfellow.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import kotlinx.coroutines.CoroutineScope

/** Detects double taps and single taps on the player surface. */
internal class PlayerTapGestureHandler(
    private val isScreenLocked: MutableState<Boolean>,
    private val playerError: State<Throwable?>,
    private val adInfoObject: State<Ad?>,
    private val playerViewModel: PlayerViewModel,
    private val isTapToWindForwardActive: MutableState<Boolean>,
    private val isTapToRewindActive: MutableState<Boolean>,
    private val rootWidth: MutableState<Dp>,
    private val leftDrawerState: DrawerState,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Passes this PointerInputScope to tapPress, presumably for pixel-to-Dp conversion. Both tap
     * handlers are rebuilt on every tap, so they always read the current state values.
     */
    suspend fun PointerInputScope.detectTaps() {
        // Because onDoubleTap is set, onTap fires only after the double-tap timeout passes without
        // a second tap.
        detectTapGestures(
            onDoubleTap = { offset ->
                tapPress(
                    isScreenLocked,
                    playerError,
                    adInfoObject,
                    this,
                    playerViewModel,
                    isTapToWindForwardActive,
                    isTapToRewindActive,
                    rootWidth
                ).invoke(offset)
            },
            onTap = { offset ->
                tapRelease(playerViewModel, leftDrawerState, coroutineScope).invoke(offset)
            }
        )
    }
}
