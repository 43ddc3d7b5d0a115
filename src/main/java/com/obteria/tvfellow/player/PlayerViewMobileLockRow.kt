package com.obteria.tvfellow.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obteria.tvfellow.player.playerview.controls.UnlockButton

/**
 * AnimatedVisibility content that passes the caller's lock state straight to UnlockButton, so both
 * act on the same state.
 */
private class PlayerViewMobileLockRow(
    private val isScreenLocked: MutableState<Boolean>
): @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        // Fills the area and aligns bottom-centre, so the button sits centred 20dp above the lower
        // edge.
        Row(
            Modifier
                .fillMaxSize()
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            UnlockButton(isScreenLocked)
        }
    }
}
