/*
 * Shows a tap-to-wind overlay for a player: a translucent circle, a direction icon and the total
 * seek amount so far, which changes on each tap. Every tap, real or the synthetic one from the
 * launched effect, goes through changeSeekDiffValue. It grows a tap counter, picks a step size,
 * adds the step to seekDiffValue, passes only that step to setSeekPositionDate and restarts a
 * one-second timer. When the timer fires with no further tap, isTapToWindActive becomes false and
 * finishAction runs.
 */
package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obteria.com.vanek_core.utils.dpToPx
import com.obteria.tvfellow.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * halfWidth sets the circle radius, the ripple radius and both offsets; isForwardWinding sets the
 * step sign, the shift direction and the icon mirroring.
 */
@Composable
fun TapToWindCircle(
    modifier: Modifier,
    halfWidth: Dp,
    isForwardWinding: Boolean = true,
    isTapToWindActive: MutableState<Boolean>,
    setSeekPositionDate: (Int) -> Unit,
    finishAction: () -> Unit,
    isFastSeekByLongPressActive: Boolean = false
) {
    // Signed count of consecutive taps, positive for forward and negative for backward; its size
    // picks the step length.
    var clickCounter = 0

    val coroutineScope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    // Holds the pending timeout subscription so each tap can cancel the one before it.
    val timeoutTask = remember { mutableStateOf<Disposable?>(null) }
    // Running total in seconds for this winding session, shown in the label.
    val seekDiffValue = remember { mutableStateOf(0) }

    val changeSeekDiffValue = { isVisible: Boolean ->
        if (isFastSeekByLongPressActive) {
            // In long-press fast seek mode the counter stays at size 1, so every step is 15
            // seconds.
            clickCounter = if (isForwardWinding) 1 else -1
        } else {
            clickCounter = if(isForwardWinding) {
                if (clickCounter < 0) 1 else clickCounter + 1
            } else {
                if (clickCounter > 0) -1 else clickCounter - 1
            }
        }

        val nextDiff = if (isForwardWinding) {
            // While the total still points backward, a forward tap adds 0 and reports no seek;
            // only the counter is reset.
            if (seekDiffValue.value < 0)
                0
            else {
                when {
                    // Taps 1 to 4 step 15 s, taps 5 to 8 step 30 s, then 60 s; five forward taps
                    // give 4×15+30 = 90 s.
                    clickCounter < 5 -> 15
                    clickCounter < 9 -> 30
                    else -> 60
                }
            }
        } else {
            if (seekDiffValue.value > 0)
                0
            else {
                when {
                    clickCounter > -5 -> -15
                    clickCounter > -9 -> -30
                    else -> -60
                }
            }
        }

        seekDiffValue.value += nextDiff
        Timber.e("seekDiffValue = ${seekDiffValue.value}, nextDiff = $nextDiff")

        if (nextDiff != 0)
            setSeekPositionDate(nextDiff)

        // Restart the one second timeout that ends the tap-to-wind mode
        timeoutTask.value?.apply { this.dispose() }
        timeoutTask.value = Single.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Runs on the main thread because of observeOn, so writing Compose state here is on
            // the UI thread.
            isTapToWindActive.value = false
            finishAction()
        }
    }

    // Keyed on the state holder, not its value, so it runs on first composition and again only if
    // a different holder is passed. It fakes a press so the ripple shows and the first step counts
    // without a real tap.
    LaunchedEffect(isTapToWindActive) {
        coroutineScope.launch {
            val press = PressInteraction.Press(Offset.Zero)
            interactionSource.emit(press)
            changeSeekDiffValue(isForwardWinding)
            interactionSource.emit(PressInteraction.Release(press))
        }
    }

    Box(
        modifier = modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .offset(x = if(isForwardWinding) halfWidth else -halfWidth, y = 0.dp)
            .indication(interactionSource, ripple(bounded = true, radius = halfWidth, color = Color.White.copy(0.1f)))
            .pointerInput(Unit) {
                // Counts a step as soon as the press starts, then waits for the finger to lift
                // before releasing, so the ripple lasts as long as the touch.
                detectTapGestures(onPress = { offset ->
                    val press = PressInteraction.Press(offset)
                    interactionSource.emit(press)
                    changeSeekDiffValue(isForwardWinding)
                    tryAwaitRelease()
                    interactionSource.emit(PressInteraction.Release(press))
                })
            },
        contentAlignment = Alignment.Center
    ) {
        // A zero-size canvas centred by the Box, so the circle of radius halfWidth is centred on
        // the Box.
        Canvas(modifier = Modifier) {
            drawCircle(
                color = Color.White.copy(0.1f),
                radius = dpToPx(halfWidth)
            )
        }

        Box(
            modifier = Modifier.offset(
                x = if (isForwardWinding) -(halfWidth / 2) else halfWidth / 2,
                y = 0.dp
            ), contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A negative x scale mirrors the fast-forward icon for backward winding.
                Icon(
                    painter = painterResource(id = R.drawable.ic_baseline_fast_forward_24),
                    contentDescription = "",
                    modifier = Modifier
                        .scale(if (isForwardWinding) 1f else -1f, 1f),
                    tint = Color.White
                )

                // The sign comes from the direction, not the value, so a backward total of 0 shows
                // "-00s".
                val sign = if (isForwardWinding) "" else "-"
                // For -75 this gives 1 minute and 15 seconds, shown as "-1m 15s"; for 60 it shows
                // "1m 00s".
                val minutes = abs(seekDiffValue.value).toDuration(DurationUnit.SECONDS).inWholeMinutes
                // An Int minus a Long gives a Long, hence the 0L comparison below.
                val seconds = abs(seekDiffValue.value) - 60 * minutes
                val minutesText = if (minutes != 0L) "${minutes}m " else ""
                val secondsText = if (seconds != 0L) "${seconds}s" else "00s"

                Text(
                    text = sign + minutesText + secondsText,
                    color = Color.White,
                    fontSize = 20.sp
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TapToWindCirclePreview() {
    // Draws one backward and one forward circle, with inactive state and no-op callbacks.
    TapToWindCircle(
        modifier = Modifier,
        halfWidth = 100.dp,
        isForwardWinding = false,
        isTapToWindActive = mutableStateOf(false),
        setSeekPositionDate = {},
        finishAction = {}
    )

    TapToWindCircle(
        modifier = Modifier,
        halfWidth = 100.dp,
        isForwardWinding = true,
        isTapToWindActive = mutableStateOf(false),
        setSeekPositionDate = {},
        finishAction = {}
    )
}
