/*
 * Builds the mobile player screen in Compose: the video surface, a thumbnail preview, ad views and
 * buttons, a touch layer, the controls overlay, a lock button and left and right panels, all
 * stacked in one Box inside a ModalDrawer. LiveData from PlayerViewModel is observed as state, and
 * remembered MutableState objects are shared between the gesture handlers and the visuals. A drag
 * adds up its movement, fixes a direction on its first move and, when released, switches channel,
 * enters picture-in-picture or animates back, and always ends in resetDragging. A double tap goes
 * through tapPress, which sets one of two seek flags; each flag shows a TapToWindCircle whose
 * steps call rewindStep or forwardStep, and these push SeekPositionDate values to the view model
 * and clear the flag at a seek limit.
 */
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
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.min
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.zIndex
import com.obteria.com.vanek_core.utils.pxToDp
import com.obteria.tvfellow.databinding.ProgramSelectionFragmentLayoutBinding
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.CustomTypography
import com.obteria.tvfellow.databinding.ProgramInfoLayoutBinding
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.material.DrawerState
import kotlinx.coroutines.CoroutineScope
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.viewmodel.all.SeekPositionDate
import com.obteria.tvfellow.player.playerview.controls.PlayerOverlay
import com.obteria.tvfellow.player.playerview.controls.TapToWindCircle
import com.obteria.tvfellow.player.playerview.controls.UnlockButton
import com.obteria.tvfellow.player.playerview.controls.PauseAdView

/**
 * Root composable of the player screen. It keeps all gesture and panel state locally and hands the
 * same MutableState objects to PlayerOverlay, UnlockButton and TapToWindCircle, so those children
 * can change what this composable reads.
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

    // Used later for the back dispatcher and for entering picture-in-picture; both calls are
    // skipped when no activity is found.
    val activity = LocalContext.current.getActivity()
    val density = LocalDensity.current

    // Compared against View.VISIBLE to decide whether the controls are shown; it gates the drawer
    // gesture, the dim layer, the unlock button and the ad button padding.
    val widgetVisibility = playerViewModel.widgetVisibility.observeAsState()
    // Each panel flag is kept both as a State object, passed to PlayerOverlay so it can open
    // panels, and as a delegated var for reading and writing here.
    val showProgramSelectionViewState = remember { mutableStateOf(false) }
    var showProgramSelectionView by showProgramSelectionViewState
    val showAssetSelectionViewState = remember { mutableStateOf(false) }
    var showAssetSelectionView by showAssetSelectionViewState
    val showProgramInfoViewState = remember { mutableStateOf(false) }
    var showProgramInfoView by showProgramInfoViewState
    val isScreenLockedState = remember { mutableStateOf(false) }
    var isScreenLocked by isScreenLockedState
    // At most one of these two flags is set by tapPress at a time; rewindStep and forwardStep
    // clear their flag when a seek limit is reached.
    val isTapToWindForwardActive = remember { mutableStateOf(false) }
    val isTapToRewindActive = remember { mutableStateOf(false) }

    // true while one of the double tap seek indicators is shown
    val isSeekbarVisibleDueToSwipe = snapshotFlow {
        // The pair is read inside snapshotFlow, so a change to either flag emits a new pair.
        isTapToRewindActive.value to isTapToWindForwardActive.value
    }.mapLatest {
        // True while either seek circle is active; the collected state starts at false until the
        // flow emits.
        it.first || it.second
    }.collectAsState(false)

    val isPipSupported = playerViewModel.isPipSupported.observeAsState()
    val error = playerViewModel.error.observeAsState()
    val channel = playerViewModel.channel.observeAsState()

    val isUserSeeking = playerViewModel.isUserSeeking.observeAsState(false)
    val isPlayerMinimized = playerViewModel.isPlayerMinimized.observeAsState(false)
    // Logos of the previous, current and next channel, reloaded whenever the channel changes and
    // shown by AnimatedChannelLogos while the user drags.
    var previousChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    var currentChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    var nextChannelLogo = remember {
        mutableStateOf<Bitmap?>(null)
    }
    // The preview source is loaded into bitmap by the effect keyed on this value.
    val thumbnailPreview = playerViewModel.thumbnailPreview.observeAsState()
    val bitmap = remember {
        mutableStateOf<Bitmap?>(null)
    }

    // The thumbnail layer is visible only when this is exactly false; a null value counts as
    // hidden unless remote mode is on.
    val hideThumbnail = playerViewModel.hideThumbnail.observeAsState()
    val isInRemoteMode = playerViewModel.isInRemoteMode.observeAsState()
    val deviceName = playerViewModel.remoteConnectedDeviceName.observeAsState("")

    // Becomes true on the first drag move that is not prevented; onDragEnd uses it to tell a real
    // drag from a press without movement, and it shows the channel logos.
    var isUserDragging = remember {
        mutableStateOf(false)
    }

    // Width of the root box in dp, updated on every layout pass; used for the double-tap thirds,
    // the drawer-open padding and the seek circle size.
    var rootWidth = remember {
        mutableStateOf(0.dp)
    }
    /** user drag gesture handling
     */
    var dragDirection = remember {
        // Stays None until the first drag move, which fixes it to Horizontal or Vertical for the
        // rest of the gesture; resetDragging puts it back to None.
        mutableStateOf(Direction.None)
    }

    // Signed ratio of the total horizontal drag to the box width; only its absolute value is
    // compared with 0.5 when the drag ends.
    var dragPercentageX = remember {
        mutableStateOf(0.0f)
    }

    // Ratio of the total vertical drag to the box height; it keeps its sign, so only a downward
    // drag can pass the 0.5 threshold.
    var dragPercentageY = remember {
        mutableStateOf(0.0f)
    }

    // Set after a successful swipe and held for dragFinishedDelay so the finishing animations run
    // before the reset.
    var dragFinished = remember {
        mutableStateOf(false)
    }

    // Set when a drag ends without reaching a threshold; while set (and dragFinished is false),
    // the video and thumbnail slide back to 0 over 500 ms and the logos fade out.
    var dragAborted = remember {
        mutableStateOf(false)
    }
    // Running sum of drag movement in dp, signed: negative X means a drag to the left, positive Y
    // a drag downward.
    var totalDragAmountX = remember {
        mutableStateOf(0.dp)
    }
    var totalDragAmountY = remember {
        mutableStateOf(0.dp)
    }

    // (-1).dp marks that no drag is in progress; set on drag start and restored on drag end.
    var dragStartX = remember {
        mutableStateOf((-1).dp)
    }
    var dragStartY = remember {
        mutableStateOf((-1).dp)
    }
    // Denominators for the drag percentages, copied from the root size on layout; they stay 0.dp
    // until the first layout pass.
    var dragWidth = remember {
        mutableStateOf(0.dp)
    }
    var dragHeight = remember {
        mutableStateOf(0.dp)
    }

    // Decided once at drag start from the lock and drawer state, and kept for the whole gesture
    // even if those states change mid-drag.
    var preventDragging = remember {
        mutableStateOf(false)
    }

    // Milliseconds. The 500 ms abort delay equals the 500 ms tweens that slide the video back and
    // fade the logos, so the reset comes after those animations.
    val dragAbortedDelay = 500
    val dragFinishedDelay = 350

    // Alpha of the black dim layer; also passed to the asset selection view and the channel logos.
    val lockScreenAlpha = if (isScreenLocked) {
        0.3f
    } else {
        0.75f
    }

    val ad = playerViewModel.ad.observeAsState()
    // Read once per composition into a local so the type checks below can smart cast.
    val currentAd = ad.value
    // Skips the whole current ad block; used by the TopProductAd skip button.
    val skipLinearAdAction: () -> Unit = {
        playerViewModel.skipCurrentAdBlock()
    }

    // Used by the FastForwardAd skip button.
    val skipNonLinearAdAction: () -> Unit = {
        playerViewModel.skipNonLinearAd()
    }

    val leftDrawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    val scope = rememberCoroutineScope()

    // The handler is enabled by the same condition it tests, so it only takes the back press while
    // the drawer or a panel is open; otherwise the press goes to the dispatcher's other callbacks.
    BackHandler(enabled = leftDrawerState.isOpen || showProgramInfoView || showAssetSelectionView) {
        Timber.e("BackHandler, leftDrawerState = ${leftDrawerState.isOpen}, showProgramInfoView = $showProgramInfoView, showAssetSelectionView = $showAssetSelectionView")
        if (leftDrawerState.isOpen || showProgramInfoView || showAssetSelectionView) {
            Timber.e("BackHandler, hide all the views")

            // close() is a suspending animation, so it runs in the composition's coroutine scope
            // while the two panel flags are cleared at once.
            scope.launch {
                leftDrawerState.close()
            }
            showProgramInfoView = false
            showAssetSelectionView = false
        } else {
            Timber.e("BackHandler, onBackPressedDispatcher?.onBackPressed()")
            // Stores the PVR watch time before forwarding the back press to the activity's
            // dispatcher.
            playerViewModel.updatePvrWatchTime()
            (activity as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    // Restarts whenever the preview source changes; it first marks the thumbnail as not hidden so
    // the layer fades in, then stores the loaded bitmap.
    LaunchedEffect(thumbnailPreview.value) {
        thumbnailPreview.value?.let {
            playerViewModel.hideThumbnail.postValue(false)
            bitmap.value = imagesViewModel.loadImage(it, ImagesViewModel.ImageCacheOption.EPG)
        }
    }

    // Restarts whenever the channel changes and loads all three logos for the channel-swipe
    // animation.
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
        // The effect is keyed on the error value, so it also runs on first composition and when an
        // error is cleared; either way any open asset selection closes.
        if (showAssetSelectionView) {
            showAssetSelectionView = false
        }
    }

    // Puts all drag state back to its idle values and shows the controls again; called after every
    // finished, aborted, cancelled or ignored drag. The start coordinates are reset separately in
    // onDragEnd.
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
    // A linear 500 ms tween is used for the slide back after an abort; otherwise a spring follows
    // the finger. The thumbnail and the non-linear ad view use this offset, and Player computes
    // the same one for the video.
    var scrollSpec: FiniteAnimationSpec<androidx.compose.ui.unit.Dp> = if (dragAborted.value && !dragFinished.value) tween(500, easing = LinearEasing) else spring()
    val animatedYOffset = animateDpAsState(targetValue = animatedRootWidth, animationSpec = scrollSpec)

    // Minimizing closes the drawer and every panel; leaving the minimized state shows the
    // controls. This also runs on first composition, where the value starts as false.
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

    // Runs once when the screen enters composition, so the controls are shown at start, together
    // with the minimized-state effect above.
    LaunchedEffect(Unit) {
        playerViewModel.toggleWidgetVisibility(true)
    }

    // The drawer can be swiped open only while it is closed, the controls are not visible, no seek
    // circle is active, the user is not seeking and the screen is not locked.
    ModalDrawer(
        modifier = Modifier.fillMaxSize(),
        drawerState = leftDrawerState,
        gesturesEnabled = !leftDrawerState.isOpen && (widgetVisibility.value != View.VISIBLE) && !isSeekbarVisibleDueToSwipe.value && !isUserSeeking.value && !isScreenLocked,
        drawerElevation = 0.dp,
        drawerBackgroundColor = Color.Transparent,
        scrimColor = Color.Transparent,
        drawerContent = {
            if (!isPlayerMinimized.value) {
                // The drawer has no content while the player is minimized. Its close callback
                // closes the drawer and then shows the controls.
                LeftDrawerContent(Color.Black.copy(alpha = 0.85f)) {
                    scope.launch {
                        leftDrawerState.close()
                        playerViewModel.toggleWidgetVisibility(true)
                    }
                }
            }
        }
    ) {
        // Root of the stacked layers; later children draw on top of earlier ones, so the touch
        // area lies above the video and ads but below the controls and panels.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onGloballyPositioned {
                    // it.size is in pixels, converted to dp by the screen's density.
                    rootWidth.value = with(density) { it.size.width.toDp() }
                    // dragWidth always equals rootWidth; both are taken from the pixel size on
                    // each layout.
                    dragWidth.value = with(density) { it.size.width.toDp() }
                    dragHeight.value = with(density) { it.size.height.toDp() }
                }
        ) {
            // Gets the MutableState of the vertical drag total itself, so the video moves with a
            // vertical drag and shares the slide-back rule.
            Player(
                voSurfacePlayerView = voSurfacePlayerView,
                dragOffset = totalDragAmountY,
                dragAborted = dragAborted.value,
                dragFinished = dragFinished.value,
                playerViewInitialized
            )

            // Fades in over 300 ms when the thumbnail is not hidden or remote mode is on, and
            // fades out over 300 ms otherwise.
            AnimatedVisibility(
                visible = (hideThumbnail.value == false || isInRemoteMode.value == true),
                enter = fadeIn(animationSpec = tween(300), initialAlpha = 0f),
                exit = fadeOut(animationSpec = tween(300))
            ) {
                // Nothing is drawn until a bitmap has been loaded; the image is stretched to fill
                // the whole screen and follows the vertical drag offset.
                bitmap.value?.let { bitmapValue ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Transparent)
                            .offset(y = animatedYOffset.value)
                    ) {
                        // ContentScale.FillBounds ignores the aspect ratio, so the preview always
                        // covers the full box.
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

            // The non-linear ad reuses the shared adPlayerView. An Android View can have only one
            // parent, so it is detached from its old parent before it is returned from the
            // factory.
            if (currentAd is NonLinearAd) {
                AndroidView(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent)
                        .offset(0.dp, animatedYOffset.value),
                    factory = {
                        adPlayerView.apply {
                            (parent as? ViewGroup)?.removeView(this)
                            // The ad view shows no playback controls or artwork.
                            useController = false
                            useArtwork = false
                        }
                    }
                )
            }

            if (currentAd is PauseAd) {
                // Receives the whole ad State rather than the current value.
                PauseAdView(Color.White, ad)
            }

            // The error view (PlayerErrorView) stands in PlayerOverlay's centre row; it stays
            // hidden while a non-linear ad plays.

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
                        // a non-linear ad plays; the left third rewinds, the right third winds forward.
                        detectTapGestures(
                            onDoubleTap = { offset ->
                                tapPress(isScreenLockedState, error, ad, this, playerViewModel,
                                    isTapToWindForwardActive, isTapToRewindActive, rootWidth)(offset)
                            },
                            onTap = { offset ->
                                tapRelease(playerViewModel, leftDrawerState, scope)(offset)
                            }
                        )
                    }
                    .pointerInput(Unit) {
                        // Drag handling, like the tap handling above, is set up once under a Unit
                        // key; it stays current because it reads state objects when each event
                        // arrives. The Box padding keeps 40 dp strips at the edges (half the width
                        // on the left while the drawer is open) and 20 dp at the top outside this
                        // touch area.
                        detectDragGestures(
                            onDragStart = { offset ->
                                preventDragging.value = isScreenLocked || leftDrawerState.isOpen
                                if (!preventDragging.value) {
                                    // PointerInputScope is a Density, so pixel offsets convert to
                                    // dp here.
                                    dragStartX.value = offset.x.toDp()
                                    dragStartY.value = offset.y.toDp()
                                }
                            },
                            onDragEnd = {
                                if (preventDragging.value || !isUserDragging.value) {
                                    // A prevented drag, or a press without movement, ends without
                                    // any action.
                                    resetDragging()
                                } else {
                                    // The outcome runs in a coroutine so the delays can keep the
                                    // finished or aborted state on screen before resetDragging.
                                    scope.launch {
                                        val currentChannel = channel.value
                                        val channels = playerViewModel.channels.value
                                        // A horizontal swipe must cover more than half the width
                                        // in either direction: on a 1080 dp box 600 dp gives 0.56
                                        // and switches channel, while 500 dp gives 0.46 and
                                        // aborts. It also needs a current channel and a non-empty
                                        // list. A channel missing from the list is passed as index
                                        // -1.
                                        if (dragDirection.value == Direction.Horizontal && abs(dragPercentageX.value) > 0.5f &&
                                            currentChannel != null && !channels.isNullOrEmpty()
                                        ) {
                                            // swiping to the left selects the next channel, to the right the previous one
                                            val index = channelIndexAfterSwipe(
                                                playerViewModel.getChannelIndex(currentChannel) ?: -1,
                                                channels.size,
                                                totalDragAmountX.value < 0.dp
                                            )
                                            // Switches to the chosen channel, then holds
                                            // dragFinished for 350 ms so the logo animation can
                                            // complete.
                                            playerViewModel.updateChannel(index)
                                            dragFinished.value = true
                                            delay(dragFinishedDelay.toLong())
                                        } else if (dragDirection.value == Direction.Vertical && dragPercentageY.value > 0.5f &&
                                            isPipSupported.value == true
                                        ) {
                                            // Reached only by a downward drag past half the height
                                            // while picture-in-picture is supported; after the 350
                                            // ms hold the activity enters picture-in-picture, or
                                            // nothing happens if there is no activity.
                                            dragFinished.value = true
                                            delay(dragFinishedDelay.toLong())
                                            activity?.enterPictureInPictureMode()
                                        } else {
                                            // Any other release, including a vertical drag upward
                                            // or a horizontal swipe on an empty list, counts as
                                            // aborted for 500 ms.
                                            dragAborted.value = true
                                            delay(dragAbortedDelay.toLong())
                                        }
                                        // Runs after the delay of every branch, so the state
                                        // clears only once the animations have had their time.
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
                                    // Marks a real drag, which shows the channel logos and makes
                                    // onDragEnd evaluate the gesture.
                                    isUserDragging.value = true
                                    totalDragAmountX.value += dragAmount.x.toDp()
                                    totalDragAmountY.value += dragAmount.y.toDp()
                                    if (dragDirection.value == Direction.None) {
                                        // The axis is taken from the first move only: a first move
                                        // of (5, 3) px fixes Horizontal even if the finger then
                                        // moves down. Equal components fix Vertical.
                                        dragDirection.value = if (abs(dragAmount.x) > abs(dragAmount.y)) {
                                            Direction.Horizontal
                                        } else {
                                            Direction.Vertical
                                        }
                                    }
                                    if (dragDirection.value == Direction.Horizontal) {
                                        // Only the percentage for the chosen axis is updated, and
                                        // it keeps its sign. Dragging 600 dp left on a 1080 dp box
                                        // gives about -0.56.
                                        dragPercentageX.value = totalDragAmountX.value / dragWidth.value
                                    } else {
                                        // With a 600 dp tall box, 300 dp down gives exactly 0.5,
                                        // which is not enough; anything beyond that passes.
                                        dragPercentageY.value = totalDragAmountY.value / dragHeight.value
                                    }
                                }
                            }
                        )
                    }
            )

            // A single tap toggles the controls even while locked, so the unlock button appears
            // only when the screen is locked and the controls are visible.
            AnimatedVisibility(
                visible = isScreenLocked && widgetVisibility.value == View.VISIBLE,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Row(
                    Modifier
                        .fillMaxSize()
                        .padding(bottom = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Gets the lock state object so it can unlock the screen.
                    UnlockButton(isScreenLockedState)
                }
            }

            // The asset selection closes through its own callback, on back, on an error change or
            // on minimizing.
            AnimatedVisibility(
                visible = showAssetSelectionView,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    AssetSelectionView(
                        playerViewModel = playerViewModel,
                        backgroundAlpha = lockScreenAlpha,
                        closeCallback = {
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
                // The dim layer shows while the controls are visible and the screen is unlocked,
                // while a seek circle is active, or while an error is present outside a non-linear
                // ad and the player is not minimized.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = lockScreenAlpha))
                )
            }

            // The whole overlay fades out while the screen is locked. It receives the shared state
            // objects so it can lock the screen, open panels and read seek and error state.
            AnimatedVisibility(
                visible = !isScreenLocked,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                PlayerOverlay(
                    playerViewModel,
                    remoteViewModel,
                    isScreenLockedState,
                    showProgramSelectionViewState,
                    showProgramInfoViewState,
                    showAssetSelectionViewState,
                    isSeekbarVisibleDueToSwipe,
                    leftDrawerState,
                    isUserSeeking,
                    currentChannelLogo.value,
                    error,
                    isPlayerMinimized,
                    streamingManager
                )
            }

            // Ad buttons are shown for a NonLinearAd or TopProductAd only while the player is not
            // minimized.
            val adValue = ad.value
            if ((adValue is NonLinearAd || adValue is TopProductAd) && !isPlayerMinimized.value) {
                // Animates between 100 dp with the controls visible and 30 dp without.
                val bottomPadding by animateDpAsState(if (widgetVisibility.value == View.VISIBLE) 100.dp else 30.dp)
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = bottomPadding),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // A top product ad shows a label and a skip button that skips the whole ad
                    // block.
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
                        // The second positional argument is the ad's commercial flag; the next
                        // button shows startOffsetSeconds as text.
                        AdButton(
                            getLabel(Label.txt_program_item_start_ad),
                            adValue.isCommercial
                        )
                        AdButton(
                            label = getLabel(Label.txt_program_item_start_ad_time, adValue.startOffsetSeconds.toString())
                        )
                    } else if (adValue is FastForwardAd) {
                        // Shows the position of this ad as its index and the total count.
                        AdButton(
                            getLabel(Label.txt_program_item_fast_forward_ad, adValue.adIndex.toString(), adValue.adCount.toString()),
                            adValue.isCommercial
                        )
                        // A skip button appears only for non-commercial ads with an offset of 0 or
                        // more. At 0 it reads as skip and can be pressed; at 5 it shows the offset
                        // label with "5" and cannot be pressed.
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

            // The program info panel closes through its own callback, which also shows the
            // controls.
            AnimatedVisibility(
                visible = showProgramInfoView,
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    RightDrawerContent(Color.Black.copy(alpha = 0.85f)) {
                        showProgramInfoView = false
                        playerViewModel.toggleWidgetVisibility(true)
                    }
                }
            )

            // Channel logos are drawn only during a drag and only with more than two channels, no
            // panel open and the screen unlocked.
            if (isUserDragging.value) {
                val channels = playerViewModel.channels.value
                if ((channels?.size ?: 0) > 2 && !showAssetSelectionView && !showProgramInfoView && !isScreenLocked) {
                    // Follows the signed horizontal ratio over 100 ms, so a -0.56 drag gives an
                    // absolute alpha of 0.56; on abort it fades to 0 over the same 500 ms as the
                    // abort delay.
                    val logoAlpha by animateFloatAsState(
                        targetValue = if (dragAborted.value) 0.0f else dragPercentageX.value,
                        animationSpec = if (dragAborted.value) {
                            tween(dragAbortedDelay, easing = LinearEasing)
                        } else {
                            tween(100, easing = LinearEasing)
                        }
                    )
                    // The direction passed on is Vertical or None as stored, and for a horizontal
                    // drag it becomes Left when the total X is negative, else Right. The dim value
                    // is 0.0f while the controls are visible and lockScreenAlpha otherwise.
                    AnimatedChannelLogos(
                        Modifier.fillMaxSize(),
                        previousChannelLogo.value,
                        currentChannelLogo.value,
                        nextChannelLogo.value,
                        rootWidth.value.value,
                        200f,
                        1.0f,
                        if (widgetVisibility.value == View.VISIBLE) 0.0f else lockScreenAlpha,
                        0.2f,
                        if (dragDirection.value != Direction.Horizontal) dragDirection.value
                        else if (totalDragAmountX.value < 0.dp) Direction.Left else Direction.Right,
                        abs(logoAlpha),
                        dragFinished.value,
                        dragFinishedDelay
                    )
                }
            }

            // The rewind circle is shown while its flag is set and no error is present; fadeIn
            // starts at full alpha, so it appears at once. Each step calls rewindStep, and the
            // finish callback shows the controls.
            AnimatedVisibility(
                visible = isTapToRewindActive.value && error.value == null,
                enter = fadeIn(initialAlpha = 1.0f),
                exit = fadeOut()
            ) {
                TapToWindCircle(
                    modifier = Modifier, rootWidth.value / 2, false, isTapToRewindActive,
                    { seconds -> rewindStep(seconds, playerViewModel, streamingManager, isTapToRewindActive) },
                    {
                        playerViewModel.toggleWidgetVisibility(true)
                    },
                    false
                )
            }

            // Same as the rewind circle, but for forward steps through forwardStep and its own
            // flag.
            AnimatedVisibility(
                visible = isTapToWindForwardActive.value && error.value == null,
                enter = fadeIn(initialAlpha = 1.0f),
                exit = fadeOut()
            ) {
                TapToWindCircle(
                    modifier = Modifier, rootWidth.value / 2, true, isTapToWindForwardActive,
                    { seconds -> forwardStep(seconds, playerViewModel, streamingManager, isTapToWindForwardActive) },
                    {
                        playerViewModel.toggleWidgetVisibility(true)
                    },
                    false
                )
            }
        }
    }
}


/**
 * The channel a horizontal swipe selects: swiping to the left selects the next channel, to the
 * right the previous one.
 */
internal fun channelIndexAfterSwipe(currentIndex: Int, channelCount: Int, toLeft: Boolean): Int {
        // Used by onDragEnd with -1 for a channel missing from the list; channelCount is non-empty
        // there.
        var index = currentIndex
        if (toLeft) {
            // A left swipe moves to the next index and wraps to 0 from the last index or from -1:
            // with 10 channels, 3 gives 4, 9 gives 0 and -1 gives 0.
            if (index < channelCount - 1 && index >= 0) {
                index++
            } else {
                index = 0
            }
        } else {
            // A right swipe moves to the previous index and wraps to the last one from 0 or -1:
            // with 10 channels, 0 gives 9 and -1 gives 9.
            if (index > 0) {
                index--
            } else {
                index = channelCount - 1
            }
        }
    return index
}

/** A double tap (tapPress): the right third winds forward, the left third rewinds. */
internal fun tapPress(
    isScreenLocked: MutableState<Boolean>,
    playerError: State<Throwable?>,
    adInfoObject: State<Ad?>,
    pointerInputScope: Density,
    playerViewModel: PlayerViewModel,
    isTapToWindForwardActive: MutableState<Boolean>,
    isTapToRewindActive: MutableState<Boolean>,
    rootWidth: MutableState<Dp>,
): (Offset) -> Unit = { offset ->
    run {
        // Double taps do nothing while the screen is locked, an error is present or a non-linear
        // ad plays.
        val constraint = !isScreenLocked.value && playerError.value == null && adInfoObject.value !is NonLinearAd

        // Tap offsets are in pixels, so the dp width is converted to pixels despite the name. On a
        // 360 dp screen at density 3 this gives 1080 px: x above 720 winds forward, x below 360
        // rewinds, and the middle third is ignored.
        val rootWidthDp = with(pointerInputScope) { rootWidth.value.toPx() }
        // Forward needs seeking to be allowed and possible for 15 seconds, besides the general
        // constraint.
        if (offset.x > rootWidthDp / 3 * 2 && playerViewModel.isForwardSeekingAllowed() && playerViewModel.isForwardSeekingPossible(15) && constraint) {
            Timber.e("onDoubleTap, isTapToWindForwardActive.value = true")

            //Seeking// limit seek closer than 8 sec to endDate
            val currentSeekDate = playerViewModel.seekPositionDate.value?.seekDatePosition
            if (currentSeekDate != null) {
                val endDate = playerViewModel.getEndDateForSeeking()
                val limitDate = endDate?.minus(8_000)?.let { it }
                // return@run leaves the lambda without setting either flag when the pending seek
                // position is already within 8_000 of the end; with no pending seek position the
                // limit is not checked.
                if (limitDate != null && currentSeekDate >= limitDate) return@run
            }
            // Setting one flag clears the other, so only one circle shows.
            isTapToWindForwardActive.value = true
            isTapToRewindActive.value = false
        } else if (offset.x < rootWidthDp / 3 && playerViewModel.isBackwardSeekingAllowed() && playerViewModel.isBackwardSeekingPossible(15) && constraint) {
            Timber.e("onDoubleTap, isTapToRewindActive.value = true")
            //Seeking// limit seek closer than 8 sec to startDate
            val currentSeekDate = playerViewModel.seekPositionDate.value?.seekDatePosition
            if (currentSeekDate != null) {
                val startDate = playerViewModel.startDateForSeeking
                val limitDate = startDate?.plus(8_000)?.let { it }
                // The mirror check against the start date blocks a rewind that is already within
                // 8_000 of it.
                if (limitDate != null && currentSeekDate <= limitDate) return@run
            }

            // Starting a rewind stops any active forward circle.
            isTapToWindForwardActive.value = false
            isTapToRewindActive.value = true
        }
    }
}

/** A single tap (tapRelease): closes an open drawer, else hides a skippable pause ad, else toggles the widgets. */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal fun tapRelease(playerViewModel: PlayerViewModel, leftDrawerState: DrawerState, scope: CoroutineScope): (Offset) -> Unit = { offset ->
        val currentAd = playerViewModel.ad.value
        if (leftDrawerState.isOpen) scope.launch { leftDrawerState.close() }
        else if (currentAd is PauseAd && currentAd.showSkipButton)
            playerViewModel.hidePauseAd()
        else playerViewModel.toggleWidgetVisibility()
}

/** One rewind step of the double-tap seek, clamped at the start date for seeking. */
internal fun rewindStep(howManySecondsToSkip: Int, playerViewModel: PlayerViewModel, streamingManager: StreamingManager, isTapToRewindActive: MutableState<Boolean>) {
        // Does nothing unless seek bar data and stream content are both present.
        playerViewModel.streamSeekBarData.value?.let { streamSeekBarData ->
            with(streamingManager) {
                streamContentSubject.value?.let {
                    with(playerViewModel) {
                        // Starts from the pending seek position, or from the stream's current
                        // position if none exists. The seconds are added, so a step moves back
                        // only when a negative value is passed: position P with -10 gives P -
                        // 10000.
                        val seekPosition =
                            seekPositionDate.value?.seekDatePosition?.plus(howManySecondsToSkip * 1000L)
                                ?: streamSeekBarData.positionDate.plus(howManySecondsToSkip * 1000L)
                        val startDateForSeeking = startDateForSeeking

                        when {
                            // While the result stays after the start date it is published as is;
                            // otherwise the position is clamped to the start date, the rewind
                            // circle stops and the controls reappear with their timer restarted.
                            seekPosition > startDateForSeeking -> {
                                seekPositionDate.onNext(
                                    SeekPositionDate(seekDatePosition = seekPosition)
                                )
                            }
                            else -> {
                                isTapToRewindActive.value = false
                                seekPositionDate.onNext(
                                    SeekPositionDate(seekDatePosition = startDateForSeeking)
                                )
                                toggleWidgetVisibility(restartWidgetTimer = true)
                            }
                        }
                    }
                }
            }
        }
}

/** One forward step of the double-tap seek, stopped at the end date for seeking. */
internal fun forwardStep(seconds: Int, playerViewModel: PlayerViewModel, streamingManager: StreamingManager, isTapToWindForwardActive: MutableState<Boolean>) {
        // Does nothing unless seek bar data and stream content are both present.
        val seekbarData = playerViewModel.streamSeekBarData.value
        seekbarData?.let {
            if (streamingManager.streamContentSubject.value != null) {

                // Uses the pending seek position when a SeekPositionDate value exists, falling
                // back to the stream position when its field is null; with no value at all, the
                // next line uses the stream position.
                val currentPositionDate =
                    playerViewModel.seekPositionDate.value?.let { seekDate -> seekDate.seekDatePosition ?: it.positionDate }

                // Seconds become milliseconds: 10 added to P gives P + 10000.
                val seekPositionDate = currentPositionDate?.plus(seconds * 1000L)
                    ?: it.positionDate.plus(seconds * 1000L)

                val endDate = playerViewModel.getEndDateForSeeking()
                // With no end date there is no forward limit; otherwise a position at or past the
                // end is clamped to the end, the forward circle stops and the controls are shown.
                if (endDate == null || seekPositionDate < endDate) {
                    playerViewModel.seekPositionDate.onNext(
                        SeekPositionDate(
                            seekPositionDate,
                        )
                    )
                } else {
                    isTapToWindForwardActive.value = false
                    playerViewModel.seekPositionDate.onNext(
                        SeekPositionDate(
                            endDate,
                        )
                    )
                    playerViewModel.toggleWidgetVisibility(true)
                }
            }
        }
}

/**
 * Plain full-size black box at the given alpha.
 */
@Composable
fun PlayerBackground(backgroundAlpha: Float) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = backgroundAlpha))
    )
}

/**
 * Hosts the native player surface and moves it by the vertical drag, using the same slide-back
 * rule as the thumbnail and ad layers.
 */
@Composable
fun Player(
    voSurfacePlayerView: VoSurfacePlayerView,
    dragOffset: MutableState<Dp>,
    dragAborted: Boolean,
    dragFinished: Boolean,
    playerViewInitialized: () -> Unit = {},
) {
    // Slides back to 0 over a linear 500 ms after an abort and otherwise springs to the current
    // drag total.
    val animatedOffset by animateDpAsState(
        targetValue = if (dragAborted && !dragFinished) 0.dp else dragOffset.value,
        animationSpec = if (dragAborted && !dragFinished)
            tween(500, easing = LinearEasing) else
            spring()
    )

    // The factory runs once for this AndroidView; the surface view is wrapped in a RelativeLayout
    // that fills the parent.
    AndroidView(
        factory = { context: android.content.Context ->
            val relativeLayout = RelativeLayout(context)
            relativeLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            voSurfacePlayerView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // The player view may still be attached to a previous container; detach it first.
            if (voSurfacePlayerView.parent != null) {
                (voSurfacePlayerView.parent as? ViewGroup)?.removeView(voSurfacePlayerView)
            }

            relativeLayout.addView(voSurfacePlayerView)
            relativeLayout
        },
        modifier = Modifier
            .fillMaxSize()
            .offset(0.dp, animatedOffset)
            .onGloballyPositioned {
                // onGloballyPositioned fires on every layout or position change, so this callback
                // can run many times, including during a drag.
                playerViewInitialized()
            }
    )
}

// Left drawer of the player screen: a gradient backdrop that fades out,
// a width-tracking column holding the program list,
// and a tappable area that closes the drawer.
@Composable
fun LeftDrawerContent(backgroundColor: Color, closeDrawer: () -> Unit) {
    // The content column is capped at 500 dp plus 40 dp end padding.
    val wantedContentWidth = 500.dp
    val paddingEnd = 40.dp
    var drawerContentWidth by remember { mutableStateOf(0.dp) }

    // Holds the one subscription to item clicks; each run of the binding's update block replaces
    // it, and leaving composition disposes it.
    val itemClickToCloseDrawerDisposable = remember { SerialDisposable() }
    DisposableEffect(Unit) {
        onDispose { itemClickToCloseDrawerDisposable.dispose() }
    }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // With a 400 dp screen the cap is 400 × 0.625 + 40 = 290 dp, below the 540 dp
                // wanted width; screens of 800 dp and wider get 540 dp.
                val screenWidth = it.width.pxToDp()
                // The content takes at most 62.5% of the screen width
                val newWidth = min(
                    wantedContentWidth + paddingEnd,
                    (screenWidth * 0.625f).dp + paddingEnd
                )
                drawerContentWidth = newWidth
                Timber.e("LeftDrawerContent width = $drawerContentWidth")
            }
            .background(
                brush = Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to backgroundColor,
                        0.625f to backgroundColor,
                        1f to Color.Transparent,
                    )
                ),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The column is drawn above the click-to-close area next to it.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(drawerContentWidth)
                .padding(
                    end = paddingEnd,
                )
                .zIndex(1f)
        ) {
            // Inflates the program selection layout and finds the fragment in its container in the
            // update block.
            AndroidViewBinding(
                ProgramSelectionFragmentLayoutBinding::inflate
            ) {
                val programSelectionFragment =
                    programSelectionContainer.getFragment<PlayerSiblingFragment>()

                itemClickToCloseDrawerDisposable.get()?.dispose()
                // Any program selection click closes the drawer; a stream error is only logged.
                itemClickToCloseDrawerDisposable.set(programSelectionFragment.onProgramSelectionItemClicked
                    .subscribe(
                        {
                            closeDrawer()
                        },
                        {
                            Timber.e(it)
                        }
                    ))
            }
        }
        // The rest of the row's width closes the drawer on tap, with no ripple.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = true,
                    onClick = { closeDrawer() }
                )
        )
    }
}

/**
 * Shows an error text and one button that always calls onRetryClicked, whatever its label says.
 */
@Composable
fun PlayerErrorView(
    throwable: Throwable,
    type: StreamingContentType?,
    onRetryClicked: () -> Unit
) {
    // Without a message the unknown-error label is shown; the two locked cases below replace both
    // the text and the button label.
    var errorMessage = throwable.localizedMessage ?: getLabel(Label.txt_streaming_error_unknown)
    var buttonLabel = getLabel(Label.txt_try_again)
    // Locked content gets its own message and an unlock action instead of a retry
    when (throwable.localizedMessage) {
        "PARENTAL_LOCKED_ERROR" -> {
            // The parental message includes the content type's parental rating.
            errorMessage =
                getLabel(Label.txt_parental_locked_content, "${type?.parentalRating}")
            buttonLabel = getLabel(Label.txt_parentalcontrol_unlock)
        }

        "ADULT_LOCKED_ERROR" -> {
            errorMessage = getLabel(Label.txt_adult_locked_content)
            buttonLabel = getLabel(Label.txt_parentalcontrol_unlock)
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = errorMessage,
            color = Color.White,
            style = CustomTypography.bodyLarge
        )
        Box(
            Modifier
                .background(Color.DarkGray)
                .clickable {
                    onRetryClicked.invoke()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 12.dp),
                text = buttonLabel,
                color = Color.White,
                style = CustomTypography.bodyMedium
            )
        }
    }
}

/**
 * Mirror of the left drawer for program info: a tap area on the left closes it and the content
 * column sits on the right.
 */
@Composable
fun RightDrawerContent(
    backgroundColor: Color,
    closeDrawer: () -> Unit,
) {
    val wantedContentWidth = 500.dp
    val paddingStart = 40.dp
    var drawerContentWidth by remember { mutableStateOf(0.dp) }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                // The drawer content takes at most 62.5% of the available width
                val drawerWidth =
                    it.width.pxToDp() * 0.625f
                val wantedWidth = wantedContentWidth + paddingStart
                val candidateWidth = drawerWidth.dp + paddingStart
                drawerContentWidth =
                    if (wantedWidth > candidateWidth) {
                        candidateWidth
                    } else {
                        wantedWidth
                    }
                Timber.e("RightDrawerContent width = $drawerContentWidth")
            }
            .background(
                brush = Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to Color.Transparent,
                        0.325f to backgroundColor,
                    ),
                )
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Remembered so the click area keeps the same interaction source across recompositions;
        // indication is null, so no ripple shows.
        val fixed = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(
                    interactionSource = fixed,
                    indication = null,
                    enabled = true,
                    onClick = {
                        closeDrawer()
                    }
                )
        )
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(drawerContentWidth)
                .padding(start = paddingStart)
                .zIndex(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The update block is empty, so the program info layout is only inflated and not
            // changed afterwards.
            AndroidViewBinding(
                factory = ProgramInfoLayoutBinding::inflate,
                update = {}
            )
        }

    }
}
