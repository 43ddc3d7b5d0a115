package com.obteria.tvfellow.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SeekPositionDate
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.tvfellow.player.playerview.controls.TapToWindCircle

/**
 * Content of the forward overlay. Each step moves the shared seek position and stops at the
 * seeking end date.
 */
internal class TapToForwardOverlay(
    private val isTapToWindForwardActive: MutableState<Boolean>,
    private val rootWidth: MutableState<Dp>,
    private val playerViewModel: PlayerViewModel,
    private val streamingManager: StreamingManager,
) : @Composable (AnimatedVisibilityScope.() -> Unit) {
    @Composable
    override fun invoke(p1: AnimatedVisibilityScope) {
        TapToWindCircle(
            modifier = Modifier, rootWidth.value / 2, true, isTapToWindForwardActive,
            { seconds ->
                val seekbarData = playerViewModel.streamSeekBarData.value
                // A step is dropped unless both seek bar data and stream content are present.
                seekbarData?.let {
                    if (streamingManager.streamContentSubject.value != null) {

                        // Builds on an earlier pending seek position if there is one, otherwise on
                        // the seek bar position.
                        val currentPositionDate =
                            playerViewModel.seekPositionDate.value?.let { seekDate -> seekDate.seekDatePosition ?: it.positionDate }

                        // Multiplying by 1000L keeps the math in Long, e.g. 15 s gives 15_000 ms.
                        val seekPositionDate = currentPositionDate?.plus(seconds * 1000L)
                            ?: it.positionDate.plus(seconds * 1000L)

                        val endDate = playerViewModel.getEndDateForSeeking()
                        if (seekPositionDate < endDate) {
                            playerViewModel.seekPositionDate.onNext(
                                SeekPositionDate(
                                    seekPositionDate,
                                )
                            )
                        } else {
                            // Reaching the end date ends winding, snaps the position to the end
                            // date and shows the widgets again.
                            isTapToWindForwardActive.value = false
                            playerViewModel.seekPositionDate.onNext(
                                SeekPositionDate(
                                    endDate,
                                )
                            )
                            playerViewModel.toggleWidgetVisibility(true)
                        }
                    }
                }
            },
            {
                playerViewModel.toggleWidgetVisibility(true)
            },
            false
        )
    }
}
