package com.obteria.tvfellow.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

private class PlayerViewMobileAssetSelection(
    private val backgroundAlpha: Float,
    private val playerViewModel: PlayerViewModel,
    private val showAssetSelectionView: MutableState<Boolean>
): @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        // Keyed on the state object, the close lambda stays the same across recompositions; a
        // different state object gets a new lambda.
        AssetSelectionView(backgroundAlpha, playerViewModel, remember(showAssetSelectionView) {
            {
                showAssetSelectionView.value = false
            }
        })
    }
}
