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
 * Content of the rewind overlay. Each step moves the shared seek position and is clamped at the
 * seeking end date.
 */
internal class TapToRewindOverlay(
    private val isTapToRewindActive: MutableState<Boolean>,
    private val rootWidth: MutableState<Dp>,
    private val playerViewModel: PlayerViewModel,
    private val streamingManager: StreamingManager,
) : @Composable (AnimatedVisibilityScope.() -> Unit) {
    @Composable
    override fun invoke(p1: AnimatedVisibilityScope) {
        TapToWindCircle(
            modifier = Modifier, rootWidth.value / 2, false, isTapToRewindActive,
            { seconds ->
                val seekbarData = playerViewModel.streamSeekBarData.value
                // Nothing seeks until both seek bar data and stream content exist.
                seekbarData?.let {
                    if (streamingManager.streamContentSubject.value != null) {

                        // Continues from a pending seek position, or falls back to the seek bar
                        // position.
                        val currentPositionDate =
                            playerViewModel.seekPositionDate.value?.let { seekDate -> seekDate.seekDatePosition ?: it.positionDate }

                        // Seconds become milliseconds in Long arithmetic, e.g. 10 s adds 10_000
                        // ms.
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
                            // At or past the end date the overlay closes, the position is pinned
                            // to the end date and the widgets are shown.
                            isTapToRewindActive.value = false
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
