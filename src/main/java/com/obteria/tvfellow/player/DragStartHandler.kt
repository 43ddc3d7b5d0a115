package com.obteria.tvfellow.player

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

/**
 * Runs when a drag starts and records the start point that the drag percentages are measured from.
 */
internal class DragStartHandler(
    private val isScreenLocked: MutableState<Boolean>,
    private val resetDragging: () -> Unit, private val playerViewModel: PlayerViewModel,
    private val pointerScope: PointerInputScope,
    private val preventDragging: MutableState<Boolean>,
    private val dragStartX: MutableState<Dp>,
    private val dragStartY: MutableState<Dp>
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // Ignored while a channel switch is in progress (preventDragging) or while the screen is
        // locked.
        if (!preventDragging.value && !isScreenLocked.value) {
            resetDragging.invoke()
            playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
            // Offsets arrive in pixels and are converted to Dp with the pointer scope's density.
            dragStartX.value = pointerScope.run { offset.x.toDp() }
            dragStartY.value = pointerScope.run { offset.y.toDp() }
        }
    }
}
