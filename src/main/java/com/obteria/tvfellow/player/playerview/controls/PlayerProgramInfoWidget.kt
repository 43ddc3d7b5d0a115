/*
 * Shows a tappable summary of what is playing: a channel sorting label, the channel logo or name,
 * and the current program's info with an arrow. The three PlayerViewModel LiveData values are
 * observed as Compose state, so the widget recomposes whenever any of them changes. A tap hands
 * control to the caller-owned showProgramInfoView flag and hides the player widgets through the
 * view model's widgetVisibility.
 */
package com.obteria.tvfellow.player.playerview.controls

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.utils.CustomImage

/**
 * The bitmap comes from the caller, so a new logo appears only when the caller recomposes this
 * widget with it.
 */
@Composable
fun PlayerProgramInfoWidget(showProgramInfoView: MutableState<Boolean>, playerViewModel: PlayerViewModel, bitmap: Bitmap?) {
    // observeAsState yields null until the LiveData first emits, which is why every text below
    // falls back to an empty string.
    val channel = playerViewModel.channel.observeAsState().value
    val programEntry = playerViewModel.program.observeAsState().value
    val channelSorter = playerViewModel.channelSorter.observeAsState().value

    // The click sets the shared flag so the parent can open the full program view, while postValue
    // delivers INVISIBLE later on the main thread rather than inside this click. A null indication
    // means the tap shows no ripple.
    Column(
        modifier = Modifier
            .padding(start = 10.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    showProgramInfoView.value = true
                    playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = channelSorter ?: "", color = Color.White, style = MobileCustomTypography.body)
            // Show the channel logo when available, otherwise fall back to the channel name
            bitmap?.let { bit ->
                CustomImage(
                    bit,
                    Modifier
                        .height(40.dp)
                        .width(80.dp),
                    ImageView.ScaleType.CENTER_INSIDE
                )
            } ?: Text(
                text = channel?.displayName ?: "",
                color = Color.White,
                style = MobileCustomTypography.body
            )
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Only a ProgramEntry.Epg entry supplies info text, so any other entry or null leaves
            // the text empty. The 400dp cap makes long info wrap instead of pushing the arrow
            // away.
            Text(
                text = (programEntry as? ProgramEntry.Epg)?.getProgramInfo() ?: "",
                modifier = Modifier.widthIn(0.dp, 400.dp),
                color = Color.White,
                style = MobileCustomTypography.smallBody
            )
            // Accessibility services read "Enter" for this arrow.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Enter",
                modifier = Modifier.padding(start = 5.dp),
                tint = Color.White
            )
        }
    }
}
