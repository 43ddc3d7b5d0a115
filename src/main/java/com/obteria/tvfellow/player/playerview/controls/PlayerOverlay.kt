/*
 * Draws the player's control overlay in Compose, stacked in one centred column: a seeking hint, a
 * top bar with the channel-list and close icons, the remote device name, the centre playback
 * controls, a seekbar row and a bottom bar of action buttons. Visibility comes from LiveData
 * observed on PlayerViewModel, such as widgetVisibility and buffering, and from State values the
 * caller owns. A player error keeps most sections on screen unless a NonLinearAd is showing or the
 * player is in picture-in-picture. showOnlySeekbar hides everything except the seekbar row. Clicks
 * go to view-model methods or to the two extension helpers at the end, which open the drawer or
 * finish the activity.
 */
package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.R
import android.app.Activity
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.DrawerState
import androidx.compose.material.IconButton
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.runtime.livedata.observeAsState
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.getActivity
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.player.PlayerErrorView
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

/**
 * The hint shown while the user seeks.
 */
@Composable
fun PlayerSeekingView() {
        // Lays out a backward icon, the label and a forward icon, centred; the 32 dp top and 30 dp
        // bottom padding set the hint's height at the top of the overlay column.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp, top = 32.dp, end = 0.dp, bottom = 30.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fast-forward icon mirrored horizontally to point backwards
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_fast_forward_24),
                contentDescription = "",
                Modifier
                    .size(25.dp)
                    .scale(-1f, 1f),
                tint = Color.White
            )
            Text(
                text = getLabel(Label.txt_double_tap_skip_seconds, *arrayOf("15")),
                modifier = Modifier
                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),
                color = Color.White,
                fontSize = 14.sp
            )
            // Unmirrored copy of the same drawable, so the two icons point away from the label on
            // either side.
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_fast_forward_24),
                contentDescription = "",
                Modifier
                    .size(25.dp),
                tint = Color.White
            )
        }
}

@Suppress("unused")
@Composable
private fun PipIcon() {
    // Fixed 24 dp white picture-in-picture icon.
    Icon(
        painter = painterResource(id = R.drawable.ic_baseline_picture_in_picture_alt_24),
        contentDescription = "Picture-In-Picture",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * The MutableState parameters are written by the overlay or handed on to code that may write them:
 * isScreenLocked is toggled here, and showProgramInfoView and showAssetSelectionView go to the
 * info widget and to openSettings. The State parameters are only read to decide visibility and
 * content.
 */
@Composable
fun PlayerOverlay(
    playerViewModel: PlayerViewModel,
    remoteViewModel: RemoteViewModel,
    isScreenLocked: MutableState<Boolean>,
    showProgramSelectionView: MutableState<Boolean>,
    showProgramInfoView: MutableState<Boolean>,
    showAssetSelectionView: MutableState<Boolean>,
    showOnlySeekbar: State<Boolean>,
    drawerState: DrawerState,
    isUserSeeking: State<Boolean>,
    bitmap: Bitmap?,
    playerError: State<Throwable?>,
    isPlayerInPip: State<Boolean>,
    streamingManager: StreamingManager
) {
    // The overlay treats the activity as nullable: the close and skip clicks use ?. and do nothing
    // when no activity is found.
    val activity = LocalContext.current.getActivity()

    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // the checks below compare with == true or == false instead of using the value directly.
    val isPlayerPaused = playerViewModel.isPlayerPaused.observeAsState()
    val isBuffering = playerViewModel.isBuffering.observeAsState()
    val widgetVisibility = playerViewModel.widgetVisibility.observeAsState()
    val isLiveAllowed = playerViewModel.isLiveAllowed.observeAsState()
    val isRestartAllowed = playerViewModel.isRestartAllowed.observeAsState()
    val isPlayingInTimeShift = playerViewModel.isPlayingInTimeShift.observeAsState()
    // This scope is tied to the composition, so a drawer-opening coroutine launched from a click
    // is cancelled if the overlay leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    val ad = playerViewModel.ad.observeAsState()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        // Main Player Column
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Seeking View - VISIBLE when isUserSeeking true
            AnimatedVisibility(
                visible = isUserSeeking.value
            ) {
                // Depends only on isUserSeeking, so the hint can appear while the other widgets
                // are hidden.
                PlayerSeekingView()
            }


            // Top Bar / Channel Info - VISIBLE when widgetVisibility == VISIBLE and not seeking, or on player error
            AnimatedVisibility(
                visible =
                    (widgetVisibility.value == View.VISIBLE && !showOnlySeekbar.value && !isUserSeeking.value) ||
                            (playerError.value !== null && ad.value !is NonLinearAd && !isPlayerInPip.value)
            ) {
                // Shown when the widgets are VISIBLE, not in seekbar-only mode and the user is not
                // seeking, or whenever there is an error with no NonLinearAd and no PiP. For
                // example, an error while widgetVisibility is INVISIBLE still brings this bar
                // back.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 30.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Channel Info Button & Text
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The remembered interaction source and null indication make the icon
                        // clickable without a ripple.
                        Image(
                            painter = painterResource(id = R.drawable.list_24dp),
                            contentDescription = "Show Channellist",
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // Hides the widgets and opens the drawer in a coroutine,
                                    // because DrawerState.open suspends.
                                    coroutineScope.programInfoClick(drawerState, playerViewModel)
                                }
                        )
                        // Receives the shared info-view flag and the optional bitmap from the
                        // caller.
                        PlayerProgramInfoWidget(
                            showProgramInfoView,
                            playerViewModel,
                            bitmap
                        )
                    }

                    // Close Button
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                        modifier = Modifier.clickable {
                            // Finishes the activity through closeClick when an activity was found;
                            // a null activity makes the click a no-op.
                            playerViewModel.run { activity?.closeClick(remoteViewModel) }
                        },
                        tint = Color.White
                    )
                }
            }

            // Name of the connected remote device while in remote mode
            if (playerViewModel.isInRemoteMode.value == true) {
                // Device name appears only in remote mode and while the widgets are VISIBLE; a
                // null name falls back to "Unknown".
                if (widgetVisibility.value == View.VISIBLE) {
                    Text(
                        text = getLabel(
                            Label.txt_streaming_connected_to,
                            playerViewModel.remoteConnectedDeviceName.value ?: "Unknown"
                        ),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = MobileCustomTypography.smallBody
                    )
                }
            }

            // Together with the spacer after the centre controls, takes an equal share of the
            // leftover height, which keeps the control row midway between the top bar and the
            // seekbar.
            Spacer(modifier = Modifier.weight(1f))

                // Center Buttons (Restart, Play/Pause, Next) - VISIBLE when widgetVisibility == VISIBLE
            AnimatedVisibility(
                visible =
                    (widgetVisibility.value == View.VISIBLE && !showOnlySeekbar.value) ||
                            (playerError.value !== null && ad.value !is NonLinearAd && !isPlayerInPip.value)
            ) {
                    // Uses the same condition as the bottom bar and, unlike the top bar, ignores
                    // isUserSeeking, so the centre controls stay up during a seek.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(80.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Restart Button
                        if (playerViewModel.isTvContent() && playerError.value === null) {
                            // Previous-programme button exists only for TV content with no error;
                            // its enabled state comes from the view model on each recomposition.
                            SkipButton(
                                painter = painterResource(R.drawable.restart_24),
                                enabled = playerViewModel.isPreviousTvProgramAllowed(),
                                onClick = { playerViewModel.previousTvProgram() }
                            )
                        }

                        // Play/Pause Button
                        if (playerError.value !== null && ad.value !is NonLinearAd) {
                            // Order of precedence is error view first (without a NonLinearAd),
                            // then buffering spinner, then the play/pause button. The !! relies on
                            // the null check made by the branch condition.
                            val error = playerError.value!!
                            // Requires streamContentSubject to hold a StreamingContentType at this
                            // point; the unchecked as cast throws otherwise, including on null.
                            val streamType = streamingManager.streamContentSubject.value as StreamingContentType
                            // The error view's callback asks the view model to retry playback.
                            PlayerErrorView(error, streamType) {
                                playerViewModel.retry()
                            }
                        } else if (isBuffering.value == true) {
                            // Same 48 dp size as the play/pause button, so the row keeps its width
                            // when buffering starts or stops.
                            CircularProgressIndicator(
                                modifier = Modifier.size(48.dp),
                                color = Color.White
                            )
                        } else {
                            // Pausing is disabled while a NonLinearAd is shown, even if the view
                            // model allows it.
                            val isPauseEnabled = playerViewModel.isPausingAllowed() && !(
                                (ad.value is NonLinearAd)
                            )
                            // Calls pause() whether playback is paused or running; only the icon
                            // changes with state.
                            IconButton(
                                onClick = {
                                    playerViewModel.pause()
                                },
                                modifier = Modifier.size(48.dp),
                                enabled = isPauseEnabled
                            ) {
                                // The pause icon shows only when isPlayerPaused is exactly false;
                                // true or a not-yet-emitted null shows play. A disabled button is
                                // tinted white at 30 % alpha.
                                Icon(
                                    painter = painterResource(
                                        if (isPlayerPaused.value == false) R.drawable.ic_pause_black_24dp
                                        else R.drawable.ic_play_arrow_black_24dp
                                    ),
                                    contentDescription = "Toggle Play/Pause",
                                    modifier = Modifier.size(48.dp),
                                    tint = if (isPauseEnabled) Color.White else Color.White.copy(alpha = 0.3f)
                                )
                            }
                        }

                        // Next Button
                        if (playerViewModel.isTvContent() && playerError.value === null) {
                            // Mirrors the previous button: TV content without an error, enabled
                            // from isNextTvProgramAllowed.
                            SkipButton(
                                painter = painterResource(R.drawable.skip_next_24),
                                enabled = playerViewModel.isNextTvProgramAllowed(),
                                onClick = { playerViewModel.nextTvProgram() }
                            )
                        }
                    }
            }

            Spacer(modifier = Modifier.weight(1f))

            // Seekbar row - VISIBLE when only the seekbar is shown, when widgets are visible without a non-linear ad, or on player error
            AnimatedVisibility(
                visible = (!showOnlySeekbar.value &&
                        ((widgetVisibility.value == View.VISIBLE && ad.value !is NonLinearAd) ||
                                (playerError.value !== null && ad.value !is NonLinearAd && !isPlayerInPip.value))) ||
                        showOnlySeekbar.value
            ) {
                // Seekbar-only mode always shows this row, even with a NonLinearAd. Otherwise it
                // needs VISIBLE widgets without a NonLinearAd, or an error without a NonLinearAd
                // outside PiP. For example, showOnlySeekbar false, widgets VISIBLE and a
                // NonLinearAd showing hides it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 40.dp, end = 40.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Seekbar / Progress - VISIBLE

                    PlayerSeekbar(
                        modifier = Modifier.weight(1f),
                        playerViewModel,
                        showOnlySeekbar,
                        playerError
                    )

                    // The skip button is hidden in seekbar-only mode, leaving the seekbar alone in
                    // the row.
                    if (!showOnlySeekbar.value) {
                        // Finishes the activity if one was found.
                        IconButton(
                            onClick = {
                                activity?.finish()
                            },
                            modifier = Modifier
                                .size(48.dp)
                                .padding(bottom = 5.dp)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_skip_next_black_24dp),
                                contentDescription = "Skip",
                                modifier = Modifier.size(48.dp),
                                tint = Color.White
                            )
                        }
                    }
                }
            }

            // Bottom Button Bar - VISIBLE when widgetVisibility == VISIBLE
            AnimatedVisibility(
                visible =
                    (widgetVisibility.value == View.VISIBLE && !showOnlySeekbar.value) ||
                            (playerError.value !== null && ad.value !is NonLinearAd && !isPlayerInPip.value)
            ) {
                playerError.value?.localizedMessage
                // Five action buttons spread evenly across the bottom edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, top = 0.dp, bottom = 20.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Enabled only when isRestartAllowed is true; a null value counts as disabled.
                    PlayerActionButton(
                        iconRes = R.drawable.replay_24dp,
                        text = getLabel(Label.txt_watch),
                        isEnabled = isRestartAllowed.value == true,
                        onClick = { playerViewModel.restart() },
                    )

                    // Needs both flags true, so with live allowed but no time-shift playback the
                    // button stays disabled.
                    PlayerActionButton(
                        iconRes = R.drawable.ic_baseline_live_tv_24,
                        text = getLabel(Label.txt_button_livetv),
                        isEnabled = isLiveAllowed.value == true && isPlayingInTimeShift.value == true,
                        onClick = { playerViewModel.liveTv() },
                    )

                    // remember keyed on isScreenLocked keeps one lambda across recompositions
                    // while the same state holder is passed; each click flips the lock flag.
                    PlayerActionButton(
                        iconRes = R.drawable.lock_outline_24dp,
                        text = getLabel(Label.txt_button_lock),
                        isEnabled = !(ad.value is NonLinearAd),
                        onClick = remember(isScreenLocked) { { isScreenLocked.value = !isScreenLocked.value } },
                    )

                    // Passes the possibly null activity to the remote connect call.
                    PlayerActionButton(
                        iconRes = R.drawable.cast_24dp,
                        text = getLabel(Label.txt_setting_streaming_caption),
                        isEnabled = !(ad.value is NonLinearAd),
                        onClick = { remoteViewModel.connect(activity) },
                    )

                    // Disabled while an error is present or a NonLinearAd is shown; openSettings
                    // receives the asset-selection flag.
                    PlayerActionButton(
                        iconRes = R.drawable.ic_settings_black_24dp,
                        text = getLabel(Label.txt_menu_settings),
                        isEnabled = playerError.value === null && !(ad.value is NonLinearAd),
                        onClick = {
                            playerViewModel.openSettings(showAssetSelectionView)
                        },
                    )
                }
            }
        }
    }
}

/** The channel-list icon: opens the left drawer (the programme selection) and hides the widgets. */
fun CoroutineScope.programInfoClick(drawerState: DrawerState, playerViewModel: PlayerViewModel) {
    // Runs in the caller's scope because drawerState.open is a suspending call that animates the
    // drawer.
    launch {
        // postValue hands the change to the main thread later rather than setting it at once, so
        // the widgets may hide after the drawer has begun opening.
        playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
        drawerState.open()
    }
}

/** The close icon: leaves the player; a connected remote device keeps playing. */
@Suppress("UNUSED_PARAMETER")
fun Activity.closeClick(remoteViewModel: RemoteViewModel) {
    // Ends the activity hosting the player.
    finish()
}
