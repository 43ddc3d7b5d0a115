/*
 * Renders a full-size remote-player bar: a thin progress line on top, a row with channel sorter
 * and logo, a play/pause icon, device and program text, and a close icon, then a thin line at the
 * bottom. All displayed data comes from PlayerViewModel LiveData observed as Compose state, and
 * the channel logo is fetched through ImagesViewModel whenever the channel changes. A horizontal
 * drag moves the middle row through the animated xDrag offset, and when the drag ends the channel
 * current at that moment is passed to dragEndHandler along with playerViewModel. Taps are routed
 * to the callbacks or to togglePlayPause.
 */
package com.obteria.tvfellow.player

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.utils.CustomTypography
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.CustomImage

@Composable
fun RemotePlayerView(
    playerViewModel: PlayerViewModel,
    remoteViewModel: RemoteViewModel,
    imagesViewModel: ImagesViewModel,
    openPlayerCallback: () -> Unit,
    closeCallback: () -> Unit,
) {
    // One interaction source is shared by all three clickables below; each passes indication =
    // null, so taps draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // observeAsState without an initial value yields null until each LiveData emits, which is why
    // the reads below use ?: fallbacks or null checks.
    val posSeekProgress by playerViewModel.posSeekProgress.observeAsState()
    val isPlaying by playerViewModel.isPlaying.observeAsState()
    val isPlayerPaused by playerViewModel.isPlayerPaused.observeAsState()
    val channel by playerViewModel.channel.observeAsState()
    val channelSorter by playerViewModel.channelSorter.observeAsState()
    val program by playerViewModel.program.observeAsState()
    val connectedDeviceName by playerViewModel.remoteConnectedDeviceName.observeAsState()

    // Holds the decoded logo across recompositions; it stays null until a load finishes, and the
    // logo image is not composed while it is null.
    val channelLogoBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on channel, so a new channel cancels any running load and starts another; a null
    // channel leaves the previously loaded bitmap on screen.
    LaunchedEffect(channel) {
        channel?.let {
            channelLogoBitmap.value = imagesViewModel.loadImage(
                it.getChannelLogo(),
                ImagesViewModel.ImageCacheOption.LOGO
            )
        }
    }

    // Horizontal offset in dp that the drag handlers write to; the row below reads its animated
    // value.
    val xDrag = remember { mutableStateOf(0.dp) }
    // The animation spec depends on the current target: while xDrag is non-zero a 100 ms linear
    // tween tracks it closely, and once it is 0.dp a spring is used, so a release from, say, 40.dp
    // settles back with spring motion.
    val xDragAnimated = animateDpAsState(
        targetValue = xDrag.value,
        if (xDrag.value != 0.dp)
            tween(
                100,
                0,
                LinearEasing
            )
        else spring())

    // pointerInput is keyed on Unit, so the gesture block is set up once and not restarted on
    // recomposition; values that change must therefore be read inside lambdas, as the drag-end one
    // does.
    val modifier = Modifier
        .fillMaxSize()
        .background(ColorManager.primary().toComposeColor())
        .pointerInput(Unit) {
            // Arguments are positional in detectDragGestures order: drag start, drag end, drag
            // cancel, then drag with its change and amount, so reordering them would swap roles.
            detectDragGestures(
                dragStartHandler(xDrag),
                // reads the current channel when the drag ends, not when the gesture detector starts
                { dragEndHandler(channel, playerViewModel, xDrag)() },
                dragCancelHandler(xDrag),
                dragHandler(this, xDrag)
            )
        }

    // SpaceBetween keeps the top progress line at the top edge, the bottom line at the bottom
    // edge, and the row centred between them.
    Column(
        modifier = modifier,
        verticalArrangement  = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {

        // Progress top
        Box(
            modifier = Modifier
                .height(2.dp)
                .fillMaxWidth()
                .background(Color.White),
        ) {
            // Width fraction comes straight from the seek progress, expected in 0..1; for example
            // 0.25 paints the left quarter of the white line in the accent colour, and null paints
            // nothing.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(posSeekProgress?:0.0f)
                    .background(ColorManager.accent().toComposeColor()),
            )
        }

        // offset comes before padding, so the whole row including its padding slides by the drag
        // amount while the two lines stay fixed.
        Row(
            modifier = Modifier.fillMaxWidth().offset(xDragAnimated.value, 0.dp).padding(start = 25.dp, end = 25.dp, top=0.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Shows "-" until a sorter value has been emitted.
                Text(
                    text = channelSorter?:"-",
                    color = ColorManager.primaryText().toComposeColor(),
                    style = CustomTypography.bodySmall
                )
                channelLogoBitmap.value?.let {
                    CustomImage(
                        it,
                        Modifier
                            .height(28.dp)
                            .width(84.dp),
                        ImageView.ScaleType.CENTER_INSIDE
                    )
                }
            }

            // channel is a delegated state property and cannot be smart-cast, hence the !! after
            // the null check; the play/pause icon appears only for TV channels.
            if(channel != null && channel!!.isTV) {
                // The pause icon needs isPlaying to be true and isPlayerPaused to be exactly
                // false; any null state shows the play icon.
                val playIcon =
                    if (isPlaying == true && isPlayerPaused == false) {
                        painterResource(id = R.drawable.ic_pause_black_24dp)
                    } else {
                        painterResource(id = R.drawable.ic_play_arrow_black_24dp)
                    }

                Icon(
                    playIcon,
                    contentDescription = "PlayPause",
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = true,
                            onClick = {
                                playerViewModel.togglePlayPause(null)
                            }
                        ),
                    tint = ColorManager.primaryText().toComposeColor(),
                )
            }

            // weight(1f) gives this box all width left over by the sorter column and the icons; a
            // tap opens the player only for a TV channel and does nothing otherwise.
            Box(
                modifier = Modifier
                    .weight(1.0f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = true,
                        onClick = {
                            if (channel != null && channel!!.isTV)
                                openPlayerCallback()
                        })
                ,
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    // Falls back to "Unknown" before a device name has been emitted.
                    Text(
                        text = connectedDeviceName?:"Unknown",
                        color = ColorManager.primaryText().toComposeColor(),
                        style = CustomTypography.bodySmall,
                    )
                    program?.let {
                        // Program info is kept on one unwrapped, clipped line, so long text is cut
                        // at the box edge rather than growing the row.
                        Text(
                            text = it.getProgramInfo(),
                            color = ColorManager.primaryText().toComposeColor(),
                            overflow = TextOverflow.Clip,
                            softWrap = false,
                            maxLines = 1,
                            style = CustomTypography.bodySmall
                        )
                    }
                }
                // Ten colours are spread evenly at stops 0, 1/9, up to 1, so the brush is fully
                // transparent until about 89% of the width and then blends into the bar background
                // over the last ninth, fading the clipped text.
                val gradientColors = listOf(
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    Color.Transparent,
                    ColorManager.primary().toComposeColor()
                )
                // Declared after the text column inside the same Box, so it is drawn over the
                // text; it fills the width and is 60 dp tall.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(brush = Brush.horizontalGradient(gradientColors))
                )
            }
            // The close icon is always shown and only forwards the tap to closeCallback.
            Icon(
                Icons.Filled.Close,
                contentDescription = "Close",
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = true,
                        onClick = {
                            closeCallback()
                        }),
                tint = ColorManager.primaryText().toComposeColor()
            )
        }
        // Plain white 2 dp line that mirrors the progress track at the top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(Color.White)
        )
    }
}
