package com.obteria.tvfellow.player

import android.graphics.Bitmap
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DrawerValue
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalDrawer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp

import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.gt12.FastForwardAd
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.model.gt12.PauseAd
import com.obteria.com.vanek_core.model.gt12.PrerollAd
import com.obteria.com.vanek_core.model.gt12.TopProductAd
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.ui.VoSurfacePlayerView
import com.obteria.com.vanek_core.utils.getActivity
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.player.playerview.controls.AdButton
import com.obteria.tvfellow.player.playerview.controls.AnimatedChannelLogos

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import kotlin.math.abs

import timber.log.Timber

/**
 * Full-screen mobile player: stream, thumbnail, ads, error view, gesture layer, controls, overlays
 * and the left drawer are stacked in one Box, so later children are drawn above earlier ones.
 */
@Composable
fun PlayerViewMobile(
    modifier: Modifier,
    playerViewModel: PlayerViewModel,
    remoteViewModel: RemoteViewModel,
    programViewModel: ProgramViewModel,
    imagesViewModel: ImagesViewModel,
    streamingManager: StreamingManager,
    voSurfacePlayerView: VoSurfacePlayerView,
    adPlayerView: StyledPlayerView,
    playerViewInitialized: () -> Unit = {},
) {

    val activity = LocalContext.current.getActivity()

    val widgetVisibility = playerViewModel.widgetVisibility.observeAsState()
    var showProgramSelectionView by remember { mutableStateOf(false) }
    var showAssetSelectionView by remember { mutableStateOf(false) }
    var showProgramInfoView by remember { mutableStateOf(false) }
    var isScreenLocked by remember { mutableStateOf(false) }
    val isTapToWindForwardActive = remember { mutableStateOf(false) }
    val isTapToRewindActive = remember { mutableStateOf(false) }

    // true while one of the double tap seek indicators is shown
    val isSeekbarVisibleDueToSwipe = snapshotFlow {
        isTapToRewindActive.value to isTapToWindForwardActive.value
    }.mapLatest {
        it.first || it.second
    }.collectAsState(false)

    val isPipSupported = playerViewModel.isPipSupported.observeAsState()
    val error = playerViewModel.error.observeAsState()
    val channel = playerViewModel.channel.observeAsState()

    val isUserSeeking = playerViewModel.isUserSeeking.observeAsState(false)
    val isPlayerMinimized = playerViewModel.isPlayerMinimized.observeAsState(false)
    var previousChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    var currentChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    var nextChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    val thumbnailPreview = playerViewModel.thumbnailPreview.observeAsState()
    val bitmap = remember {
        mutableStateOf<Bitmap?>(null)
    }

    val hideThumbnail = playerViewModel.hideThumbnail.observeAsState()
    val isInRemoteMode = playerViewModel.isInRemoteMode.observeAsState()
    val deviceName = playerViewModel.remoteConnectedDeviceName.observeAsState("")

    var isUserDragging = remember {
        mutableStateOf(false)
    }

    // Set from onGloballyPositioned as the raw pixel width typed as Dp. Pointer offsets are
    // converted the same way, so comparisons against it stay in one unit.
    var rootWidth = remember {
        mutableStateOf(0.dp)
    }
    /** user drag gesture handling
     */
    var dragDirection = remember {
        mutableStateOf(Direction.None)
    }

    var dragPercentageX = remember {
        mutableStateOf(0.0f)
    }

    var dragPercentageY = remember {
        mutableStateOf(0.0f)
    }

    var dragFinished = remember {
        mutableStateOf(false)
    }

    var dragAborted = remember {
        mutableStateOf(false)
    }
    var totalDragAmountX = remember {
        mutableStateOf(0.dp)
    }
    var totalDragAmountY = remember {
        mutableStateOf(0.dp)
    }

    var dragStartX = remember {
        mutableStateOf((-1).dp)
    }
    var dragStartY = remember {
        mutableStateOf((-1).dp)
    }
    var dragWidth = remember {
        mutableStateOf(0.dp)
    }
    var dragHeight = remember {
        mutableStateOf(0.dp)
    }

    var preventDragging = remember {
        mutableStateOf(false)
    }

    // Both delays are in milliseconds and hold back resetDragging until the matching animation
    // ends. dragFinishedDelay is also handed to AnimatedChannelLogos.
    val dragAbortedDelay = 500
    val dragFinishedDelay = 350

    // Shared by the scrim, asset selection and logo background. A locked screen dims less.
    val lockScreenAlpha = if (isScreenLocked) {
        0.3f
    } else {
        0.75f
    }

    val ad = playerViewModel.ad.observeAsState()
    val currentAd = ad.value
    val skipLinearAdAction: () -> Unit = {
        playerViewModel.skipCurrentAdBlock()
    }

    val skipNonLinearAdAction: () -> Unit = {
        playerViewModel.skipNonLinearAd()
    }

    val leftDrawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    val scope = rememberCoroutineScope()

    // Enabled only while the drawer or an overlay is open. In every other case, back presses go to
    // the other handlers.
    BackHandler(enabled = leftDrawerState.isOpen || showProgramInfoView || showAssetSelectionView) {
        Timber.e("BackHandler, leftDrawerState = ${leftDrawerState.isOpen}, showProgramInfoView = $showProgramInfoView, showAssetSelectionView = $showAssetSelectionView")
        if (leftDrawerState.isOpen || showProgramInfoView || showAssetSelectionView) {
            Timber.e("BackHandler, hide all the views")

            // close() suspends while the drawer animates, so it runs in the scope. The overlays
            // are hidden at once, without waiting for it.
            scope.launch {
                leftDrawerState.close()
            }
            showProgramInfoView = false
            showAssetSelectionView = false
        } else {
            Timber.e("BackHandler, onBackPressedDispatcher?.onBackPressed()")
            playerViewModel.updatePvrWatchTime()
            (activity as? PlayerActivityKotlinPiPTest)?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    // The thumbnail is un-hidden before the image loads. A null preview leaves the last loaded
    // bitmap in place.
    LaunchedEffect(thumbnailPreview.value) {
        thumbnailPreview.value?.let {
            playerViewModel.hideThumbnail.postValue(false)
            bitmap.value = imagesViewModel.loadImage(it, ImagesViewModel.ImageCacheOption.EPG)
        }
    }

    // Logos for the current channel and both neighbours are reloaded on every channel change, so
    // the swipe preview shows the right ones.
    LaunchedEffect(channel.value) {
        channel.value?.let { ch ->
            previousChannelLogo.value = imagesViewModel.loadImage(playerViewModel.getPreviousChannelLogo(ch, true) ?: "", "logo")
            currentChannelLogo.value = imagesViewModel.loadImage(ch.getChannelLogo(true), "logo")
            nextChannelLogo.value = imagesViewModel.loadImage(playerViewModel.getNextChannelLogo(ch, true) ?: "", "logo")
        }
        Timber.e("channel switched --> COMPOSE")
    }

    // an error closes the asset selection
    LaunchedEffect(error.value) {
        if (showAssetSelectionView) {
            showAssetSelectionView = false
        }
    }

    // Puts every drag value back to rest and shows the widgets again. It leaves dragStartX,
    // dragStartY and preventDragging untouched.
    val resetDragging: () -> Unit = {
        dragDirection.value = Direction.None
        dragPercentageX.value = 0.0f
        dragPercentageY.value = 0.0f
        dragFinished.value = false
        dragAborted.value = false
        totalDragAmountX.value = 0.dp
        totalDragAmountY.value = 0.dp
        isUserDragging.value = false
        playerViewModel.widgetVisibility.postValue(View.VISIBLE)
    }

    // an aborted drag moves the stream back to its position
    var animatedRootWidth = if (dragAborted.value && !dragFinished.value) 0.dp else totalDragAmountY.value
    // An aborted drag returns over a linear 500 ms tween, the same length as dragAbortedDelay, so
    // the offset is back at zero by the time resetDragging runs. Otherwise a spring follows the
    // finger. Change both values together.
    var scrollSpec: FiniteAnimationSpec<androidx.compose.ui.unit.Dp> = if (dragAborted.value && !dragFinished.value) tween(500, easing = LinearEasing) else spring()
    val animatedYOffset = animateDpAsState(targetValue = animatedRootWidth, animationSpec = scrollSpec)

    // Also runs on first composition. Minimizing closes the drawer and every overlay. Restoring
    // shows the widgets.
    LaunchedEffect(isPlayerMinimized.value) {
        if (!isPlayerMinimized.value) {
            playerViewModel.toggleWidgetVisibility(true)
        } else {
            leftDrawerState.close()
            showProgramSelectionView = false
            showAssetSelectionView = false
            showProgramInfoView = false
        }
    }

    LaunchedEffect(Unit) {
        playerViewModel.toggleWidgetVisibility(true)
    }

    // The drawer can be swiped open only while the widgets are hidden, no seek indicator is shown,
    // the user is not seeking and the screen is unlocked.
    ModalDrawer(
        modifier = Modifier.fillMaxSize(),
        drawerState = leftDrawerState,
        gesturesEnabled = !leftDrawerState.isOpen && (widgetVisibility.value != View.VISIBLE) && !isSeekbarVisibleDueToSwipe.value && !isUserSeeking.value && !isScreenLocked,
        drawerElevation = 0.dp,
        drawerBackgroundColor = Color.Transparent,
        scrimColor = Color.Transparent,
        drawerContent = {
            if (!isPlayerMinimized.value) {
                // The widgets are shown only after the drawer has finished closing.
                LeftDrawerContent(Color.Black.copy(alpha = 0.85f)) {
                    scope.launch {
                        leftDrawerState.close()
                        playerViewModel.toggleWidgetVisibility(true)
                    }
                }
            }
        }
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onGloballyPositioned {
                    // it.size is in pixels, and .dp only retypes the number. A 1080 px wide box
                    // stores 1080.dp.
                    rootWidth.value = it.size.width.dp
                    dragWidth.value = it.size.width.dp
                    dragHeight.value = it.size.height.dp
                }
        ) {
            // The player gets the drag state so the stream moves with a vertical drag and returns
            // on abort.
            Player(
                view = voSurfacePlayerView,
                totalDragAmountY = totalDragAmountY,
                dragAborted = dragAborted.value,
                dragFinished = dragFinished.value,
                playerViewInitialized
            )

            // A null hideThumbnail counts as hidden unless remote mode is on.
            AnimatedVisibility(
                visible = (hideThumbnail.value == false || isInRemoteMode.value == true),
                enter = fadeIn(animationSpec = tween(300), initialAlpha = 0f),
                exit = fadeOut(animationSpec = tween(300))
            ) {
                // Uses the same animated offset as the stream, so the thumbnail moves with it.
                bitmap.value?.let { bitmapValue ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Transparent)
                            .offset(y = animatedYOffset.value)
                    ) {
                        androidx.compose.foundation.Image(
                            modifier = Modifier
                                .fillMaxSize()
                                .align(Alignment.Center),
                            bitmap = bitmapValue.asImageBitmap(),
                            contentDescription = null,
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }

            // The ad view is offset by the same amount, so it stays aligned with the stream during
            // a drag.
            if (currentAd is NonLinearAd) {
                AndroidView(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent)
                        .offset(0.dp, animatedYOffset.value),
                    factory = {
                        adPlayerView
                    }
                )
            }

            if (currentAd is PauseAd) {
                PauseAdView(Color.White, ad)
            }

            // The error view stays hidden while a non-linear ad plays.
            AnimatedVisibility(
                visible = (ad.value !is NonLinearAd) && error.value != null,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                VoStreamingErrorView()
            }

            // touch area for taps and drag gestures
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = if (leftDrawerState.isOpen) rootWidth.value / 2 else 40.dp,
                        top = 20.dp,
                        end = 40.dp
                    )
                    .pointerInput(Unit) {
                        // Double taps are ignored while the screen is locked, an error is shown or
                        // a non-linear ad plays.
                        detectTapGestures(
                            onDoubleTap = { offset ->
                                if (!isScreenLocked && error.value == null && ad.value !is NonLinearAd) {
                                    // left half rewinds, right half winds forward
                                    if (offset.x.dp < rootWidth.value / 2) {
                                        isTapToRewindActive.value = true
                                    } else {
                                        isTapToWindForwardActive.value = true
                                    }
                                }
                            },
                            onTap = {
                                if (leftDrawerState.isOpen) {
                                    scope.launch {
                                        leftDrawerState.close()
                                    }
                                } else {
                                    // Reads the view model value at tap time rather than the
                                    // observed state from the last composition.
                                    val playerWidgets = playerViewModel.widgetVisibility.value
                                    if (playerWidgets == View.VISIBLE) {
                                        playerViewModel.toggleWidgetVisibility(true)
                                    } else {
                                        playerViewModel.toggleWidgetVisibility(false)
                                    }
                                }
                            }
                        )
                    }
                    .pointerInput(Unit) {
                        // Whether dragging is allowed is decided once, at drag start. Locking the
                        // screen or opening the drawer mid-drag does not stop a gesture already
                        // under way.
                        detectDragGestures(
                            onDragStart = { offset ->
                                preventDragging.value = isScreenLocked || leftDrawerState.isOpen
                                if (!preventDragging.value) {
                                    dragStartX.value = offset.x.dp
                                    dragStartY.value = offset.y.dp
                                }
                            },
                            onDragEnd = {
                                if (preventDragging.value || !isUserDragging.value) {
                                    resetDragging()
                                } else {
                                    // Runs in a coroutine so the delays can pass before
                                    // resetDragging. The drag start is reset right away, before
                                    // this work ends.
                                    scope.launch {
                                        val currentChannel = channel.value
                                        val channels = playerViewModel.channels.value
                                        // A switch needs more than half the width in either
                                        // direction. With abs, -0.56 and 0.56 both qualify, and
                                        // 0.4 falls through to the abort branch.
                                        if (dragDirection.value == Direction.Horizontal && abs(dragPercentageX.value) > 0.5f &&
                                            currentChannel != null && !channels.isNullOrEmpty()
                                        ) {
                                            // swiping to the left selects the next channel, to the right the previous one
                                            var index = playerViewModel.getChannelIndex(currentChannel)
                                            if (totalDragAmountX.value < 0.dp) {
                                                // The index wraps at both ends. Swiping left on the
                                                // last channel selects index 0, and so does an index
                                                // of -1. Swiping right from index 0 or -1 selects
                                                // the last channel.
                                                if (index < channels.size - 1 && index >= 0) {
                                                    index++
                                                } else {
                                                    index = 0
                                                }
                                            } else {
                                                if (index > 0) {
                                                    index--
                                                } else {
                                                    index = channels.size - 1
                                                }
                                            }
                                            playerViewModel.updateChannel(index)
                                            dragFinished.value = true
                                            delay(dragFinishedDelay.toLong())
                                        } else if (dragDirection.value == Direction.Vertical && dragPercentageY.value > 0.5f &&
                                            isPipSupported.value == true
                                        ) {
                                            dragFinished.value = true
                                            delay(dragFinishedDelay.toLong())
                                            // Picture-in-picture starts only after
                                            // dragFinishedDelay, so the finish animation plays
                                            // first.
                                            activity?.enterPictureInPictureMode()
                                        } else {
                                            // dragAborted stays true for dragAbortedDelay while
                                            // the offset and channel logos animate back.
                                            dragAborted.value = true
                                            delay(dragAbortedDelay.toLong())
                                        }
                                        resetDragging()
                                    }
                                }
                                dragStartX.value = (-1).dp
                                dragStartY.value = (-1).dp
                            },
                            onDragCancel = {
                                resetDragging()
                            },
                            onDrag = { _, dragAmount ->
                                if (!preventDragging.value) {
                                    // The axis is fixed by the first movement only, and the larger
                                    // component wins. An equal x and y counts as vertical. Later
                                    // movement never changes the axis until resetDragging.
                                    isUserDragging.value = true
                                    totalDragAmountX.value += dragAmount.x.dp
                                    totalDragAmountY.value += dragAmount.y.dp
                                    if (dragDirection.value == Direction.None) {
                                        dragDirection.value = if (abs(dragAmount.x) > abs(dragAmount.y)) {
                                            Direction.Horizontal
                                        } else {
                                            Direction.Vertical
                                        }
                                    }
                                    if (dragDirection.value == Direction.Horizontal) {
                                        // Only the percentage for the chosen axis is updated, and
                                        // it keeps its sign. Dragging 600 px left on a 1080 px box
                                        // gives about -0.56.
                                        dragPercentageX.value = totalDragAmountX.value / dragWidth.value
                                    } else {
                                        dragPercentageY.value = totalDragAmountY.value / dragHeight.value
                                    }
                                }
                            }
                        )
                    }
            )

            // While the screen is locked, a tap shows the widgets and with them this unlock
            // button.
            AnimatedVisibility(
                visible = isScreenLocked && widgetVisibility.value == View.VISIBLE,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                IconButton(
                    onClick = {
                        isScreenLocked = false
                    }
                ) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }

            AnimatedVisibility(
                visible = showAssetSelectionView,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    AssetSelectionView(
                        playerViewModel = playerViewModel,
                        alpha = lockScreenAlpha,
                        onDismiss = {
                            showAssetSelectionView = false
                        }
                    )
                }
            )

            // dims the stream below the controls
            AnimatedVisibility(
                visible = (widgetVisibility.value == View.VISIBLE && !isScreenLocked) ||
                    isTapToRewindActive.value || isTapToWindForwardActive.value ||
                    (error.value != null && ad.value !is NonLinearAd && isPlayerMinimized.value == false),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = lockScreenAlpha))
                )
            }

            // Locking removes both control bars, so only the lock button stays reachable.
            AnimatedVisibility(
                visible = !isScreenLocked,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                VoTopDeviceControlLayout(
                    playerViewModel = playerViewModel,
                    remoteViewModel = remoteViewModel,
                    channelLogo = currentChannelLogo.value,
                    isPlayerMinimized = isPlayerMinimized.value,
                    onLockClicked = {
                        isScreenLocked = true
                    },
                    showProgramSelectionView = {
                        showProgramSelectionView = true
                    },
                    showProgramInfoView = {
                        showProgramInfoView = true
                    },
                    showAssetSelectionView = {
                        showAssetSelectionView = true
                    }
                )
                VoBottomDeviceControlLayout(
                    playerViewModel = playerViewModel,
                    streamingManager = streamingManager,
                    showOnlySeekbar = isSeekbarVisibleDueToSwipe.value,
                    isUserSeeking = isUserSeeking.value,
                    hasError = error.value != null,
                    isDrawerOpen = leftDrawerState.isOpen
                )
            }

            val adValue = ad.value
            if ((adValue is NonLinearAd || adValue is TopProductAd) && !isPlayerMinimized.value) {
                // When the controls are visible, the ad buttons sit 100 dp up to clear the bottom
                // bar. Otherwise they sit 30 dp up.
                val bottomPadding by animateDpAsState(if (widgetVisibility.value == View.VISIBLE) 100.dp else 30.dp)
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = bottomPadding),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    if (adValue is TopProductAd) {
                        AdButton(
                            label = getLabel(Label.txt_program_item_start_ad)
                        )
                        AdButton(
                            label = getLabel(Label.txt_skip),
                            hasAction = true,
                            action = skipLinearAdAction
                        )
                    } else if (adValue is PrerollAd) {
                        AdButton(
                            getLabel(Label.txt_program_item_start_ad),
                            adValue.isCommercial
                        )
                        AdButton(
                            label = getLabel(Label.txt_program_item_start_ad_time, adValue.startOffsetSeconds.toString())
                        )
                    } else if (adValue is FastForwardAd) {
                        AdButton(
                            getLabel(Label.txt_program_item_fast_forward_ad, adValue.adIndex.toString(), adValue.adCount.toString()),
                            adValue.isCommercial
                        )
                        // A skip button appears only for non-commercial ads with a non-negative
                        // offset. At 0 it is a working skip. Above 0 it shows a countdown label
                        // with no action.
                        if (!adValue.isCommercial && adValue.skipOffsetSeconds >= 0) {
                            AdButton(
                                label = if (adValue.skipOffsetSeconds == 0) {
                                    getLabel(Label.txt_skip)
                                } else {
                                    getLabel(Label.txt_program_item_skip_ad_time, adValue.skipOffsetSeconds.toString())
                                },
                                hasAction = (adValue.skipOffsetSeconds == 0),
                                action = skipNonLinearAdAction
                            )
                        }
                    }
                }
            }

            AnimatedVisibility(
                visible = showProgramInfoView,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    ProgramInfoView(
                        playerViewModel = playerViewModel,
                        onClose = {
                            showProgramInfoView = false
                        }
                    )
                }
            )

            // Logos show only during a drag, with more than two channels, no overlay open and the
            // screen unlocked.
            if (isUserDragging.value) {
                val channels = playerViewModel.channels.value
                if ((channels?.size ?: 0) > 2 && !showAssetSelectionView && !showProgramInfoView && !isScreenLocked) {
                    // The alpha follows the drag percentage over 100 ms. On abort it fades to 0
                    // over dragAbortedDelay, in step with the offset.
                    val logoAlpha by animateFloatAsState(
                        targetValue = if (dragAborted.value) 0.0f else dragPercentageX.value,
                        animationSpec = if (dragAborted.value) {
                            tween(dragAbortedDelay, easing = LinearEasing)
                        } else {
                            tween(100, easing = LinearEasing)
                        }
                    )
                    AnimatedChannelLogos(
                        Modifier.fillMaxSize(),
                        previousChannelLogo.value,
                        currentChannelLogo.value,
                        nextChannelLogo.value,
                        rootWidth.value,
                        200.dp,
                        1.0f,
                        if (widgetVisibility.value == View.VISIBLE) 0.0f else lockScreenAlpha,
                        0.2f,
                        dragDirection.value,
                        logoAlpha,
                        dragFinished.value,
                        dragFinishedDelay
                    )
                }
            }

            // An error hides the seek indicator. An initialAlpha of 1 makes it appear at full
            // opacity at once.
            AnimatedVisibility(
                visible = isTapToRewindActive.value && error.value == null,
                enter = fadeIn(initialAlpha = 1.0f),
                exit = fadeOut()
            ) {
                RewindView(
                    isTapToRewindActive = isTapToRewindActive,
                    rootWidth = rootWidth.value,
                    playerViewModel = playerViewModel,
                    streamingManager = streamingManager
                )
            }

            AnimatedVisibility(
                visible = isTapToWindForwardActive.value && error.value == null,
                enter = fadeIn(initialAlpha = 1.0f),
                exit = fadeOut()
            ) {
                ForwardView(
                    isTapToWindForwardActive = isTapToWindForwardActive,
                    rootWidth = rootWidth.value,
                    playerViewModel = playerViewModel,
                    streamingManager = streamingManager
                )
            }
        }
    }
}
