package com.obteria.tvfellow.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import timber.log.Timber

/**
 * Double tap on the right third starts forward winding and on the left third starts rewinding. The
 * middle third does nothing.
 */
internal class DoubleTapHandler(
    private val isScreenLocked: MutableState<Boolean>,
    private val playerError: State<Throwable?>,
    private val adInfoObject: State<Ad?>,
    private val pointerInputScope: PointerInputScope,
    private val playerViewModel: PlayerViewModel,
    private val isTapToWindForwardActive: MutableState<Boolean>,
    private val isTapToRewindActive: MutableState<Boolean>,
    private val rootWidth: MutableState<Dp>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Winding is allowed only when the screen is unlocked, there is no player error and no
        // non-linear ad is shown.
        val constraint = !isScreenLocked.value && playerError.value == null && adInfoObject.value !is NonLinearAd

        // Converted to pixels to match offset.x. A 1080 px width gives forward beyond 720 and
        // rewind below 360.
        val rootWidthDp = with(pointerInputScope) { rootWidth.value.toPx() }
        if (offset.x > rootWidthDp / 3 * 2 && playerViewModel.isForwardSeekingAllowed() && playerViewModel.isForwardSeekingPossible(15) && constraint) {
            Timber.e("onDoubleTap, isTapToWindForwardActive.value = true")

            //Seeking// limit seek closer than 8 sec to endDate
            val currentSeekDate = playerViewModel.seekPositionDate.value?.seekDatePosition
            // The tap is ignored within 8 s of the end date. Without a pending seek position, this
            // check is skipped.
            if (currentSeekDate != null) {
                val endDate = playerViewModel.getEndDateForSeeking()
                val limitDate = endDate?.minus(8_000)?.let { it }
                if (currentSeekDate >= limitDate) return
            }
            // Only one direction is active at a time.
            isTapToWindForwardActive.value = true
            isTapToRewindActive.value = false
        } else if (offset.x < rootWidthDp / 3 && playerViewModel.isBackwardSeekingAllowed() && playerViewModel.isBackwardSeekingPossible(15) && constraint) {
            Timber.e("onDoubleTap, isTapToRewindActive.value = true")
            //Seeking// limit seek closer than 8 sec to startDate
            val currentSeekDate = playerViewModel.seekPositionDate.value?.seekDatePosition
            // This is the same 8 s guard, measured from the start date.
            if (currentSeekDate != null) {
                val startDate = playerViewModel.startDateForSeeking
                val limitDate = startDate?.plus(8_000)?.let { it }
                if (currentSeekDate <= limitDate) return
            }

            isTapToWindForwardActive.value = false
            isTapToRewindActive.value = true
        }
    }
}
