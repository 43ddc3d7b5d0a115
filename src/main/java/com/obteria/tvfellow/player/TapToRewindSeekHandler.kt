package com.obteria.tvfellow.player

import androidx.compose.runtime.MutableState

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SeekPositionDate
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

private class TapToRewindSeekHandler(
    private val playerViewModel: PlayerViewModel,
    private val streamingManager: StreamingManager,
    private val isTapToRewindActive: MutableState<Boolean>
) : (Int) -> Unit {
    override fun invoke(howManySecondsToSkip: Int) {
        // Does nothing unless both seek-bar data and stream content are present.
        playerViewModel.streamSeekBarData.value?.let { streamSeekBarData ->
            with(streamingManager) {
                streamContentSubject.value?.let {
                    with(playerViewModel) {
                        // Steps from a pending seek position if there is one, otherwise from the
                        // bar's position. Seconds become milliseconds as a Long, so -10 subtracts
                        // 10000.
                        val seekPosition =
                            seekPositionDate.value?.seekDatePosition?.plus(howManySecondsToSkip * 1000L)
                                ?: streamSeekBarData.positionDate.plus(howManySecondsToSkip * 1000L)
                        val startDateForSeeking = startDateForSeeking

                        // A target at or before startDateForSeeking is clamped to it, which ends
                        // tap-to-rewind and shows the widgets again.
                        when {
                            seekPosition > startDateForSeeking -> {
                                seekPositionDate.onNext(
                                    SeekPositionDate(seekDatePosition = seekPosition)
                                )
                            }
                            else -> {
                                isTapToRewindActive.value = false
                                seekPositionDate.onNext(
                                    SeekPositionDate(seekDatePosition = startDateForSeeking)
                                )
                                toggleWidgetVisibility(isVisible = true)
                            }
                        }
                    }
                }
            }
        }
    }
}
