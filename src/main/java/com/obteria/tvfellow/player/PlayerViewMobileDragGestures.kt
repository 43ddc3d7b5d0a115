package com.obteria.tvfellow.player

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.material.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

suspend fun PointerInputScope.detectPlayerViewDrag(
    isScreenLocked: MutableState<Boolean>,
    resetDragging: () -> Unit,
    playerViewModel: PlayerViewModel,
    preventDragging: MutableState<Boolean>,
    dragStartX: MutableState<Dp>,
    dragStartY: MutableState<Dp>,
    channel: State<ChannelData>,
    dragFinishedDelay: Int,
    dragAbortedDelay: Int,
    dragPercentageX: MutableState<Float>,
    dragFinished: MutableState<Boolean>,
    dragDirection: MutableState<Direction>,
    dragPercentageY: MutableState<Float>,
    parentActivity: AppCompatActivity,
    dragAborted: MutableState<Boolean>,
    leftDrawerState: DrawerState,
    coroutineScope: CoroutineScope,
    isPipSupported: State<Boolean>,
    totalDragAmountY: Ref.ObjectRef<MutableState<Dp>>,
    isUserDragging: MutableState<Boolean>,
    totalDragAmountX: MutableState<Dp>,
    dragWidth: MutableState<Dp>,
    dragHeight: MutableState<Dp>
) {
    detectDragGestures(
        onDragStart = playerDragStart(
            isScreenLocked,
            resetDragging,
            playerViewModel,
            this,
            preventDragging,
            dragStartX,
            dragStartY
        ),
        onDragEnd = playerDragEnd(
            isScreenLocked,
            channel,
            playerViewModel, dragFinishedDelay, dragAbortedDelay, preventDragging, dragPercentageX,
            dragFinished, resetDragging, dragDirection, dragPercentageY, parentActivity,
            dragAborted
        ),
        onDragCancel = {
            if (!preventDragging.value && !isScreenLocked.value) {
                dragAborted.value = true

                // The aborted state stays set for dragAbortedDelay milliseconds before
                // resetDragging runs on the main thread.
                Single.timer(dragAbortedDelay.toLong(), TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        resetDragging()
                    }, {
                        Timber.e(it.localizedMessage)
                    })
            }
        },
        onDrag = { _, dragAmount: Offset ->
            if (!preventDragging.value && !isScreenLocked.value) {
                // While the left drawer is open, dragging only closes it and accumulates nothing.
                if (leftDrawerState.isOpen) {
                    coroutineScope.launch { leftDrawerState.close() }
                } else {
                    if (!isUserDragging.value) {
                        Timber.e("first +dragAmount, x = ${dragAmount.x}, y = ${dragAmount.y}")
                        // The axis is fixed by the first drag event: the larger component wins,
                        // and a tie counts as vertical.
                        if (abs(dragAmount.x) > abs(dragAmount.y)) {
                            // A horizontal start on non-TV content skips this event without
                            // setting isUserDragging, so the next event chooses the direction
                            // again.
                            if (!playerViewModel.isTvContent()) return@detectDragGestures

                            dragDirection.value =
                                if (dragAmount.x > 0) Direction.Right else Direction.Left
                        } else {
                            //PIP not supported for this device

                            if (isPipSupported.value == false) {
                                dragDirection.value = Direction.None
                            }

                            dragDirection.value = if (dragAmount.y > 0) {
                                Timber.e("dragDirection = Direction.Down")
                                Direction.Down
                            } else {
                                Timber.e("dragDirection = Direction.Up")
                                Direction.Up
                            }
                        }
                        isUserDragging.value = true
                    }

                    var dragAmountX = totalDragAmountX.value
                    val dragAmountY = totalDragAmountY.element

                    when (dragDirection.value) {
                        Direction.Left -> {
                            // Leftward deltas are negative, so subtracting them makes the total
                            // grow. A move of -12 px adds 12 px worth of dp.
                            dragAmountX -= dragAmount.x.toDp()
                        }
                        Direction.Right -> {
                            dragAmountX += dragAmount.x.toDp()
                        }

                        // Up and None add nothing, so only Left, Right and Down change the totals.
                        Direction.Down -> {
                            dragAmountY.value += dragAmount.y.toDp()
                        }

                        else -> {
                            //Nothing to do
                        }
                    }

                    // Clamping to 0..dragWidth keeps dragPercentageX within 0..1.
                    if (dragAmountX < 0.dp) {
                        dragAmountX = 0.dp
                    } else if (dragAmountX > dragWidth.value) {
                        dragAmountX = dragWidth.value
                    }

                    // The Y total is changed through the shared state object, so the clamp takes
                    // effect even before the reassignment below.
                    if (dragAmountY.value < 0.dp) {
                        dragAmountY.value = 0.dp
                    } else if (dragAmountY.value > dragHeight.value) {
                        dragAmountY.value = dragHeight.value
                    }

                    totalDragAmountX.value = dragAmountX
                    totalDragAmountY.element = dragAmountY
                    // With dragWidth 200.dp and a total of 50.dp, the result is 0.25. A zero width
                    // yields NaN or Infinity rather than throwing.
                    dragPercentageX.value =
                        totalDragAmountX.value.value / dragWidth.value.value
                    dragPercentageY.value =
                        dragAmountY.value.value / dragHeight.value.value
                }
            }
        },
    )
}
