package com.obteria.tvfellow.player

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

internal class DragReleaseHandler(
    private val isScreenLocked: MutableState<Boolean>,
    private val channel: State<ChannelData?>,
    private val playerViewModel: PlayerViewModel,
    private val dragFinishedDelay: Int,
    private val dragAbortedDelay: Int,
    private val preventDragging: MutableState<Boolean>,
    private val dragPercentageX: MutableState<Float>,
    private val dragFinished: MutableState<Boolean>,
    private val resetDragging: () -> Unit,
    private val dragDirection: MutableState<Direction>,
    private val dragPercentageY: MutableState<Float>,
    private val parentActivity: AppCompatActivity,
    private val dragAborted: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Dragging stays blocked from the channel switch until 300 ms after the reset, so a new
        // swipe cannot start mid-switch.
        if (!preventDragging.value && !isScreenLocked.value) {
            // A full horizontal swipe switches the channel, a long vertical swipe leaves the player
            if (dragPercentageX.value == 1f && channel.value != null && playerViewModel.isTvContent()) {
                dragFinished.value = true
                preventDragging.value = true

                Single
                    .timer(dragFinishedDelay.toLong(), TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The direction is read when the timer fires, after the finish animation.
                        // A left swipe goes to the next channel and a right swipe to the previous
                        // one.
                        when (dragDirection.value) {
                            Direction.Left -> playerViewModel.switchToNextChannel(
                                channel.value!!
                            )

                            Direction.Right -> playerViewModel.switchToPreviousChannel(
                                channel.value!!
                            )

                            else -> {}
                        }

                        resetDragging.invoke()

                        // Keeps the block in place for another 300 ms after the reset.
                        Single
                            .timer(300, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                preventDragging.value = false
                            }, {
                                Timber.e(it.localizedMessage)
                                preventDragging.value = false
                            })
                    }, {
                        // If the timer fails, the block is still lifted so dragging is never
                        // stuck.
                        Timber.e(it.localizedMessage)
                        preventDragging.value = false
                    })
            } else if (dragPercentageY.value > 0.9f) {
                // Only reached when the horizontal swipe is incomplete or the content is not TV.
                // The back press happens only inside PlayerActivityKotlinPiPTest.
                Timber.e("Go in PIP Mode")
                dragFinished.value = true
                Single
                    .timer(dragAbortedDelay.toLong(), TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        resetDragging.invoke()
                        (parentActivity as? PlayerActivityKotlinPiPTest)?.onBackPressedDispatcher?.onBackPressed()
                    }, {
                        Timber.e(it.localizedMessage)
                    })
            } else {
                // In this branch and the vertical one, preventDragging stays unset, so a new drag
                // can interrupt the timer before the reset.
                dragAborted.value = true

                Single
                    .timer(dragAbortedDelay.toLong(), TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        resetDragging.invoke()
                    }, {
                        Timber.e(it.localizedMessage)
                    })
            }

        }
    }
}
