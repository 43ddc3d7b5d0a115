/*
 * Draws a media player's seek bar in Compose from a row of grey and white track segments, an
 * accent progress fill, time and live labels, and a Material Slider of which only the thumb is
 * visible. The view-model overload observes PlayerViewModel LiveData and passes it as State to the
 * stateless overload, sending slider moves back to the view model. Every position is a fraction of
 * the slider's measured width, and the slider value is that fraction times a large range constant.
 * While the user drags, local remembered state replaces the view model's position until the drag
 * finishes.
 */
package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.FastForwardAd
import com.obteria.com.vanek_core.model.gt12.HideAd
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.model.gt12.PrerollAd
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.CustomTypography
import com.obteria.com.vanek_core.utils.pxToDp
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.ColorManager

import timber.log.Timber

/**
 * Binds the view model to the stateless seekbar and records its laid-out size, so that a
 * transparent overlay of exactly that size can cover it whenever playerError holds a value.
 */
@Composable
fun PlayerSeekbar(
    modifier: Modifier, playerViewModel: PlayerViewModel, showOnlySeekbar: State<Boolean>, playerError: State<Throwable?>,
) {
    val timeProgressState = playerViewModel.textViewTimeProgress.observeAsState()
    val minSeekProgressState = playerViewModel.minSeekProgress.observeAsState()
    val maxSeekProgressState = playerViewModel.maxSeekProgress.observeAsState()
    val liveSeekProgressState = playerViewModel.liveSeekProgress.observeAsState()
    val posSeekProgressState = playerViewModel.posSeekProgress.observeAsState()
    val isTvContent = playerViewModel.isTvContent()
    val adState = playerViewModel.ad.observeAsState()
    val isDisabled = adState.value is NonLinearAd

    // Starts at zero, so the overlay has no area until the inner seekbar has been measured once.
    var width by remember { mutableStateOf(0.dp) }
    var height by remember { mutableStateOf(0.dp) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Timber.e("isAdShown = $isDisabled")
        // Each progress change also asks the view model to show its widgets, and the seeking flag
        // goes to LiveData through postValue rather than setValue.
        PlayerSeekbar(modifier = Modifier
            .alpha(if (playerError.value == null) 1f else 0.3f)
            .onSizeChanged { size ->
                width = pxToDp(size.width)
                height = pxToDp(size.height)
            },
            showOnlySeekbar,
            timeProgressState,
            minSeekProgressState,
            liveSeekProgressState,
            maxSeekProgressState,
            posSeekProgressState,
            isTvContent,
            adState,
            onProgressChanged = {
                playerViewModel.onProgressChanged(it)
                playerViewModel.toggleWidgetVisibility(true)
            },
            isUserSeekingCallback = {
                playerViewModel.isUserSeeking.postValue(it)
            })

        // Transparent overlay that takes the clicks meant for the seekbar while an error is shown
        if (playerError.value != null) {
            // With a null indication and an empty onClick, a tap on the overlay is used up without
            // showing a ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Box(modifier = Modifier
                .height(height)
                .width(width)
                .clickable(interactionSource = interactionSource,
                    indication = null,
                    onClick = {

                    })
                .background(Color.Transparent), contentAlignment = Alignment.TopStart) {

            }
        }
    }
}

/**
 * Stateless overload in which every progress input is a fraction of the track, and a null value
 * counts as 0.
 */
@Composable
fun PlayerSeekbar(
    modifier: Modifier,
    showOnlySeekbar: State<Boolean>,
    timeProgressState: State<String?>,
    minSeekProgress: State<Float?>,
    liveSeekProgress: State<Float?>,
    maxSeekProgress: State<Float?>,
    posSeekProgress: State<Float?>,
    isTV: Boolean = false,
    ad: State<Ad?>,
    onProgressChanged: ((value: Float) -> Unit),
    isUserSeekingCallback: ((isUserSeeking: Boolean) -> Unit),
) {

    // By position, the two accent arguments colour the thumb, enabled and disabled; every track
    // and tick colour is transparent, so the Box row below draws the visible track.
    val slidersColor = toComposeColor(ColorManager.accent())
    val sliderColors = SliderDefaults.colors(
        slidersColor, slidersColor, Color.Transparent, Color.Transparent, Color.Transparent,
        Color.Transparent, Color.Transparent, Color.Transparent, Color.Transparent, Color.Transparent
    )

    val minSeekValue = minSeekProgress.value ?: 0f
    val maxSeekValue = maxSeekProgress.value ?: 0f
    val liveSeekValue = liveSeekProgress.value ?: 0f
    val posSeekValue = posSeekProgress.value ?: 0f

    // Set from the Slider's own onGloballyPositioned, so on the first composition it is zero and
    // every segment and offset computed from it is zero too.
    var width by remember { mutableStateOf(0.dp) }

    var sliderValue by remember { mutableStateOf(0f) }
    var isUserSeeking by remember { mutableStateOf(false) }
    var progressTmp by remember { mutableStateOf(0f) }

    // Upper bound of the slider's value range; progress values are fractions of it
    val maxRange = 100_000_000f

    // Outside a drag the slider follows the view model on each recomposition, for example pos 0.5
    // gives 50,000,000. During a drag the value the user set is kept.
    if (!isUserSeeking) {
        sliderValue = posSeekValue * maxRange
    }

    val sliderWidth = 10.dp

    // For example, with width 300dp, min 0, max 0.75 and live 0.75, the segments are 0, 225 and
    // 0dp, and the weighted fourth box fills the remaining 75dp.
    val startWidth = width * minSeekValue
    val sliderTotalWidth = width * (maxSeekValue - minSeekValue)
    val endWidth = width * (liveSeekValue - maxSeekValue)
    // The correction runs from +10dp at value 0 to -10dp at the full range. With width 300dp, min
    // 0 and pos 0.5 the fill is 150 + (10 - 10) = 150dp, and at pos 0 it is 10dp.
    val progressMoveWidth = sliderWidth * 2f * (sliderValue / maxRange)
    val progressWidth = width * (if (!isUserSeeking) posSeekValue - minSeekValue else progressTmp - minSeekValue) +
            (sliderWidth - progressMoveWidth)

    Timber.e("---------------> minProgress = $minSeekValue, maxProgress = $maxSeekValue, liveProgress = $liveSeekValue, posProgress = $posSeekValue")
    Box(modifier = modifier.padding(start = 15.dp, end = 15.dp), contentAlignment = Alignment.Center) {
        Box(modifier = Modifier, contentAlignment = Alignment.CenterStart) {
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier
                    .height(4.dp)
                    .width(startWidth)
                    .background(Color.DarkGray))
                Box(modifier = Modifier
                    .height(4.dp)
                    .width(sliderTotalWidth)
                    .background(Color.White))
                Box(modifier = Modifier
                    .height(4.dp)
                    .width(endWidth)
                    .background(Color.DarkGray))
                Box(modifier = Modifier
                    .height(4.dp)
                    .weight(1f)
                    .background(Color.DarkGray))
            }
        }

        // Label widths measured in the previous layout pass and used to centre each label; on the
        // first frame they are zero.
        var widthCurrent by remember { mutableStateOf(0.dp) }
        var tmp by remember { mutableStateOf(0.dp) }

        // The x position of the fill's right end, on which the time label is centred.
        var start = progressWidth + startWidth

        var widthEnd by remember { mutableStateOf(0.dp) }

        // The x position of the live point, where the live tick and label are centred.
        val end = sliderTotalWidth + startWidth + endWidth

        val textSpacing = 10.dp
        var liveTextPosition = end

        if (!isUserSeeking && !showOnlySeekbar.value) {
            // When the time text would run into the "live" label, move both apart by half the overlap each
            val timeTextEnd = widthCurrent / 2 + start
            val liveTextStart = end - widthEnd / 2
            val timeTextEndWithSpacing = timeTextEnd + textSpacing
            if (timeTextEndWithSpacing > liveTextStart) {
                // For example, if the time text ends at 110dp, plus 10dp spacing is 120dp, and the
                // live label starts at 100dp, then overlap is 10. The time label moves 10dp left
                // and the live label 10dp right.
                val overlap = (timeTextEndWithSpacing - liveTextStart) / 2
                start -= overlap
                liveTextPosition = overlap + end
            }

            // A small label 20dp above the track, shown only when not dragging and not in
            // seekbar-only mode.
            Text(text = timeProgressState.value ?: "",
                Modifier
                    .offset(x = start - widthCurrent / 2, y = -20.dp)
                    .onGloballyPositioned {
                        widthCurrent = pxToDp(it.size.width)
                    },
                color = Color.White,
                style = CustomTypography.bodySmall)
        }

        // While dragging, or in seekbar-only mode, a larger headline label sits 50dp above the
        // thumb, without the overlap check against the live label.
        if (isUserSeeking || showOnlySeekbar.value) {
            Text(text = timeProgressState.value ?: "",
                Modifier
                    .offset(x = start - tmp / 2,
                        y = -50.dp)
                    .onGloballyPositioned {
                        tmp = pxToDp(it.size.width)
                    },
                color = Color.White,
                style = CustomTypography.headline)
        }

        // The live tick appears only for TV content whose live point is short of the track's end;
        // a value of exactly 1f hides it.
        if (isTV && liveSeekValue != 1f) {
            Box(modifier = Modifier
                .height(sliderWidth)
                .width(2.dp)
                .offset(x = end, y = -3.dp)
                .background(Color.DarkGray))

            // The live label is hidden in seekbar-only mode, though the tick stays.
            if (!showOnlySeekbar.value) {
                Text(text = getLabel(Label.txt_live),
                    Modifier
                        .offset(x = liveTextPosition - widthEnd / 2, y = -20.dp)
                        .onGloballyPositioned {
                            widthEnd = pxToDp(it.size.width)
                        },
                    color = Color.White,
                    style = CustomTypography.bodySmall)
            }
        }

        // Drawn before the Slider within the same Box, so the thumb is painted over the fill.
        Box(modifier = Modifier
            .height(4.dp)
            .width(progressWidth)
            .offset(x = startWidth)
            .background(slidersColor))

        // The slider is disabled during a PrerollAd or FastForwardAd, and when min, pos and max
        // are all equal so there is nothing to seek. When a drag finishes, the seeking flag and
        // progressTmp are reset, so the next recomposition follows posSeekProgress again.
        Slider(value = sliderValue,
            onValueChange = {
                var value = it / maxRange

                if (value > maxSeekValue) {
                    // A drag is clamped to the seekable window. With min 0.2 and max 0.75, a drag
                    // to 0.9 becomes 0.75, and the slider value becomes 75,000,000.
                    value = maxSeekValue
                } else if (value < minSeekValue) {
                    value = minSeekValue
                }

                progressTmp = value
                sliderValue = value * maxRange

                onProgressChanged(value)

                if (!isUserSeeking) {
                    // The local flag is set only once per drag, but the callback reports true on
                    // every change.
                    isUserSeeking = true
                }
                isUserSeekingCallback(true)
            },
            Modifier.onGloballyPositioned { layoutCoordinates ->
                width = pxToDp(layoutCoordinates.size.width)
            },
            enabled = (ad.value !is PrerollAd && ad.value !is FastForwardAd) && !(minSeekValue == posSeekValue && posSeekValue == maxSeekValue),
            valueRange = 0f..maxRange,
            steps = 0,
            onValueChangeFinished = {
                isUserSeeking = false
                progressTmp = 0f
                isUserSeekingCallback(false)
            },
            colors = sliderColors)
    }
}

/**
 * Preview with a seekable window from 0 to 0.75, the live point at 0.75 and the position halfway;
 * HideAd keeps the slider enabled, and isTV false hides the live marker.
 */
@Preview
@Composable
private fun PlayerSeekbarPreview() {
    PlayerSeekbar(modifier = Modifier
        .width(400.dp)
        .height(80.dp)
        .padding(start = 40.dp, end = 40.dp),
        remember { mutableStateOf(false) },
        remember { mutableStateOf("20:15:00") },
        remember { mutableStateOf(0f) },
        remember { mutableStateOf(0.75f) },
        remember { mutableStateOf(0.75f) },
        remember { mutableStateOf(0.50f) },
        false,
        remember { mutableStateOf(HideAd()) },
        onProgressChanged = {

        },
        isUserSeekingCallback = {

        })
}
