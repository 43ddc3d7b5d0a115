package com.obteria.tvfellow.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.utils.toDp

import timber.log.Timber

private class PlayerSizeListener(
    private val rootWidth: MutableState<Dp>,
    private val dragWidth: MutableState<Dp>,
    private val dragHeight: MutableState<Dp>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        Timber.e("Player-Size: width in Px = ${layoutCoordinates.size.width}")

        rootWidth.value = layoutCoordinates.size.width.toDp.dp

        // The drag region is one third of the player on each axis. A 960 dp wide player gives a
        // 320 dp drag width.
        dragWidth.value = rootWidth.value / 3
        dragHeight.value = layoutCoordinates.size.height.toDp.dp / 3

        Timber.e("Player-Size: width in Dp = ${rootWidth.value}")
    }
}
