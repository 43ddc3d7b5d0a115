/*
 * Draws a darkening backdrop with channel logos that follow a horizontal drag used to switch
 * channels. The drag fraction drives everything: up to alphaOffset the backdrop and the current
 * logo fade in linearly. Past it, an overflow fraction pushes the current logo away from centre
 * and slides the neighbouring logo in from the opposite edge. Once the drag is at 1 and finished,
 * the incoming logo's size animates to double and its alpha to 0.3.
 */
package com.obteria.tvfellow.player.playerview.controls

import android.graphics.Bitmap
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obteria.tvfellow.player.Direction
import com.obteria.tvfellow.utils.CustomImage

@Composable
fun AnimatedChannelLogos(
    modifier: Modifier,
    previousChannelLogo: Bitmap?,
    currentChannelLogo: Bitmap?,
    nextChannelLogo: Bitmap?,
    rootWidth: Float, //dp
    channelLogoWidth: Float, //dp
    channelLogoMaxAlpha: Float,
    backgroundMaxAlpha: Float,
    alphaOffset: Float, //Percentage of drag where logo alpha is on maximum value
    direction: Direction,
    dragPercentage: Float,
    dragFinished: Boolean,
    @Suppress("SameParameterValue") dragFinishedDelay: Int,

) {

    //Animate background darkening
    val backgroundAlpha = if (dragPercentage <= alphaOffset) {
        // Linear ramp, e.g. alphaOffset 0.5 and drag 0.25 give half of backgroundMaxAlpha.
        dragPercentage / alphaOffset * backgroundMaxAlpha
    } else backgroundMaxAlpha

    Box (modifier = modifier.background(Color.Black.copy(backgroundAlpha))) {

        //Logo offset and alpha calculations

        val overflowChannelLogoTransformOffset = 150.dp //how much more logo should travel away from center

        val logoAlphaCurrent =
            if (dragPercentage <= alphaOffset) dragPercentage / alphaOffset * channelLogoMaxAlpha
            else channelLogoMaxAlpha

        // Rescales the part of the drag past alphaOffset to 0..1, e.g. alphaOffset 0.5 and drag
        // 0.75 give 0.5 of channelLogoMaxAlpha.
        val logoAlphaOverflow =
            if (dragPercentage > alphaOffset) {
                (dragPercentage - alphaOffset) / (1 - alphaOffset) * channelLogoMaxAlpha
            } else 0f

        val logoScaleGrowPercentageOverflow =
            if (dragPercentage > alphaOffset) (dragPercentage - alphaOffset) / (1 - alphaOffset) else 0f

        //Current logo
        val postFinishedOffset =
            if (dragPercentage == 1f && dragFinished) (channelLogoWidth*2).dp else channelLogoWidth.dp

        // Horizontal offset from the start edge that centres the current logo, e.g. root 400 and
        // logo 100 give 150dp.
        var currentLogoTopPadding = (rootWidth / 2).dp - (channelLogoWidth / 2).dp
        // This animated size is applied only to the side logos; the current logo keeps
        // channelLogoWidth.
        val currentLogoSize by animateDpAsState(targetValue = postFinishedOffset)

        //Side logos - animated on the appropriate side
        val sideLogoAlpha by animateFloatAsState(targetValue = if(dragPercentage == 1f && dragFinished)0.3f else logoAlphaOverflow)

        // At full overflow the current logo moves half the root plus half its width plus 150dp,
        // which puts it past the edge; root 400, logo 100 and overflow 0.5 give 200dp.
        val outRangeScroll = ((rootWidth / 2).dp + (channelLogoWidth / 2).dp + overflowChannelLogoTransformOffset)*logoScaleGrowPercentageOverflow


        //Init left logo
        if(direction == Direction.Right) {
            //Move currently active logo away from center
            currentLogoTopPadding += outRangeScroll

            // Starts centred on the left edge (offset minus half its size) and moves right by up
            // to half the root width, reaching the centre at full overflow.
            if (previousChannelLogo != null) {
                CustomImage(previousChannelLogo, Modifier
                    .align(Alignment.CenterStart)
                    .size(currentLogoSize)
                    .offset(x = 0.dp - currentLogoSize / 2 + (rootWidth / 2).dp*logoScaleGrowPercentageOverflow)
                    .alpha(sideLogoAlpha))
            }
        }

        //Init right logo
        if(direction == Direction.Left) {
            //Move currently active logo away from center
            currentLogoTopPadding -= outRangeScroll

            // Mirror of the left logo: starts centred on the right edge and moves left toward the
            // centre.
            if (nextChannelLogo != null) {
                CustomImage(nextChannelLogo, Modifier
                    .align(Alignment.CenterStart)
                    .size(currentLogoSize)
                    .offset(x = rootWidth.dp - currentLogoSize / 2 - (rootWidth / 2).dp*logoScaleGrowPercentageOverflow)
                    .alpha(sideLogoAlpha))
            }
        }

        // Drawn last, so it is placed above a side logo.
        if (currentChannelLogo != null) {
            CustomImage(currentChannelLogo, Modifier
                .align(Alignment.CenterStart)
                .size(channelLogoWidth.dp)
                .offset(x = currentLogoTopPadding)
                .alpha(logoAlphaCurrent))
        }
    }

}
