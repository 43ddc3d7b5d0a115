/*
 * Shows a full-size radio player bar built from the LiveData of PlayerViewModel: the channel
 * sorter, the channel logo or its name, a play/stop toggle, the current program's name and start
 * time, and a close icon. Whenever the observed channel changes, its logo is loaded through
 * ImagesViewModel into local state. A horizontal drag slides the row with the finger and, on
 * release, pauses the player. The row then springs back. Taps on the program area and on the close
 * icon go to the two callbacks.
 */
package com.obteria.tvfellow.player

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.utils.CustomTypography
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.utils.toDateTime
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.CustomImage

@Composable
fun RadioPlayerView(
    playerViewModel: PlayerViewModel,
    imagesViewModel: ImagesViewModel,
    openRadioCallback: () -> Unit,
    closeCallback: () -> Unit
) {
    // All three clickables share this one source and pass indication = null, so no press feedback
    // is drawn on any of them.
    val source  = remember { MutableInteractionSource() }

    // observeAsState starts from the LiveData's current value, which may be null. The checks below
    // use == true and == false, so a null state counts as not playing.
    val isPlaying = playerViewModel.isPlaying.observeAsState()
    val isPlayerPaused = playerViewModel.isPlayerPaused.observeAsState()

    val channel = playerViewModel.channel.observeAsState()
    val channelSorter = playerViewModel.channelSorter.observeAsState()
    val program = playerViewModel.program.observeAsState()

    // A null value makes the row show the channel's display name instead of a logo. Once a bitmap
    // is set, it stays until a later load replaces it.
    val channelLogoBitmap = remember { mutableStateOf<Bitmap?>(null) }

    val dragOffset = remember { mutableStateOf(0.dp) }

    // While the offset is nonzero, a 100 ms linear tween keeps the row close behind the finger.
    // Once the offset is reset to 0, a spring animates the row back.
    val animatedOffset by animateDpAsState(
        targetValue = dragOffset.value,
        animationSpec = if (dragOffset.value != 0.dp) tween(100, easing = LinearEasing) else spring()
    )

    // The effect restarts on every channel change. When the channel becomes null, nothing is
    // loaded and the previous logo stays on screen.
    LaunchedEffect(channel.value) {
        channel.value?.let {
            channelLogoBitmap.value = imagesViewModel.loadImage(it.getChannelLogo(), ImagesViewModel.ImageCacheOption.LOGO)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(ColorManager.primary().toComposeColor()).pointerInput(Unit) {
            // Only the x part of each drag step is added, converted to dp. A purely vertical drag
            // leaves the offset at 0 and does not pause. Any nonzero net offset pauses, with no
            // distance threshold, so a net move of even one pixel counts.
            detectDragGestures(
                onDragStart = { dragOffset.value = 0.dp },
                onDragEnd = {
                    if (dragOffset.value != 0.dp) {
                        // A pause needs a channel. The offset is reset afterwards in every case,
                        // which hands the row to the spring.
                        channel.value?.let { playerViewModel.pausePlayer() }
                    }
                    dragOffset.value = 0.dp
                },
                onDragCancel = { dragOffset.value = 0.dp },
                onDrag = { change, dragAmount ->
                    change.consume()
                    dragOffset.value += dragAmount.x.toDp()
                }
            )
        },
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Only this row follows the drag. The white divider below sits outside the offset and
        // stays in place.
        Row(
            Modifier.fillMaxWidth().offset(x = animatedOffset).padding(start = 25.dp, end = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Channel sorter
            Text(
                channelSorter.value ?: "-",
                color = ColorManager.primaryText().toComposeColor(),
                style = CustomTypography.bodySmall
            )
            // Channel logo
            channelLogoBitmap.value?.let {
                // The logo is fitted into an 84×28 dp box with CENTER_INSIDE. Without a bitmap,
                // the channel's display name is shown, or "Unknown Channel" when there is no
                // channel.
                CustomImage(
                    it,
                    modifier = Modifier.height(28.dp).width(84.dp),
                    scaleType = ImageView.ScaleType.CENTER_INSIDE,
                )
            } ?: Text(
                channel.value?.displayName ?: "Unknown Channel",
                color = ColorManager.primaryText().toComposeColor(),
                style = CustomTypography.bodySmall
            )

            // Play, pause button
            val painter = if (isPlaying.value == true && isPlayerPaused.value == false) painterResource(id = R.drawable.ic_baseline_stop_24) else painterResource(
                id = R.drawable.ic_play_arrow_black_24dp
            )

            Icon(
                painter = painter,
                contentDescription = "Stop/Play",
                modifier = Modifier.clickable(interactionSource = source, indication = null) {
                    // This matches the icon, which shows stop only when playing and
                    // isPlayerPaused is exactly false, so a null pause state shows the play icon.
                    if(isPlaying.value == true && isPlayerPaused.value == false){
                        playerViewModel.pausePlayer()
                    }else{
                        channel.value?.let {
                            // Play restarts the channel together with the last observed program,
                            // which may be null. With no channel, the tap does nothing.
                            playerViewModel.startChannelWithProgram(it, program.value)
                        }
                    }
                },
                tint = ColorManager.primaryText().toComposeColor()
            )

            // Weight 1f gives this area all the width left between the play icon and the close
            // icon. The gradient box is drawn after the text, so it lies over it. It has ten color
            // stops: nine transparent, then the primary color. The fade therefore covers only the
            // last ninth of the width and hides text that runs toward the close icon.
            Box(Modifier.weight(1f).clickable(interactionSource = source, indication = null) {
                openRadioCallback()
            }, contentAlignment = Alignment.Center){
                Column(
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.Start
                ){
                    // With no program, this column stays empty, but the area can still be tapped.
                    program.value?.let {
                        Text(
                            it.name ?: "-",
                            color = ColorManager.primaryText().toComposeColor(),
                            style = CustomTypography.bodySmall
                        )
                        // The start date is formatted as hours and minutes in 24-hour form, so a
                        // program starting at 2:05 pm shows "14:05".
                        val time = it.startDate.toDateTime().toString("HH:mm")
                        Text(
                            time,
                            color = ColorManager.primaryText().toComposeColor(),
                            overflow = TextOverflow.Clip,
                            softWrap = false,
                            maxLines = 1,
                            style = CustomTypography.bodySmall
                        )
                    }
                }

                // Background gradient
                Box(Modifier.fillMaxWidth().height(60.dp).background(brush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent,Color.Transparent,Color.Transparent,Color.Transparent,
                    Color.Transparent,Color.Transparent,Color.Transparent,Color.Transparent,ColorManager.primary().toComposeColor())))
                )
            }

            // Close button
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                modifier = Modifier.clickable(interactionSource = source, indication = null){
                    // Only the callback runs here; playback is not changed by closing.
                    closeCallback()
                },
                tint = ColorManager.primaryText().toComposeColor()
            )
        }

        // SpaceBetween in the outer column keeps this 2 dp divider at the bottom and the row at
        // the top.
        Box(Modifier.fillMaxWidth().height(2.dp).background(Color.White))
    }
}
