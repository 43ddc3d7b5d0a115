/*
 * Hosts the full-screen player, switches it into picture-in-picture, and shows the dialogs that
 * the shared UI manager asks for while the player is on screen. In onCreate the activity injects
 * its dependencies, builds the view models, and hands the video surface and the ad view to a
 * Compose screen. That screen's first callback sets up the player and starts playback. The surface
 * callbacks and the lifecycle methods then open, suspend, stop or resume the player, using flags
 * they share: shouldSuspendPlayback, navToMain, shouldReevaluateRights and isSurfaceCreated.
 * Message-box and PIN subscriptions are made in onStart and disposed in onStop, so each exists
 * only while the activity is started.
 */
package com.obteria.tvfellow.player

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.ui.VoSurfacePlayerView
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.all.UiCommand
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenuActionButton
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

class PlayerActivityKotlinPiPTest : AppCompatActivity(), SurfaceHolder.Callback {

    /**
     * Created in onCreate and registered with this activity as its SurfaceHolder.Callback, so
     * surface events drive player setup and teardown.
     */
    internal var voSurfaceView: VoSurfacePlayerView? = null
    /**
     * Created in onCreate and passed to the Compose screen as the ad player view, and to
     * setupPlayer.
     */
    internal var imaVideoPlayer: StyledPlayerView? = null

    /**
     * Holds the UI-command, PIN-result and PIN subscriptions; it is cleared only in onStop's
     * closing branch.
     */
    private val compositeDisposable = CompositeDisposable()

    private var messageBoxDisposable: Disposable? = null
    private var pinDialogDisposable: Disposable? = null
    private var playerSetupDelegateDisposable: Disposable? = null
    /**
     * Set in onStop when the activity is only backgrounded, so that onResume asks the view model
     * to retry the content once.
     */
    private var shouldReevaluateRights = false
    /**
     * True only after surfaceCreated has set up and opened a new player; startPlayback needs it
     * before it will open an uninitialised player.
     */
    internal var isSurfaceCreated = false
    /**
     * When true, onStop suspends the player. Back press and onUserLeaveHint clear it, while
     * onResume and entering PiP set it again.
     */
    var shouldSuspendPlayback = true

    lateinit var playerViewModel: PlayerViewModel
    lateinit var remoteViewModel: RemoteViewModel

    @Inject
    lateinit var parentalControlManager: ParentalControlManager

    lateinit var programViewModel: ProgramViewModel
    lateinit var imagesViewModel: ImagesViewModel
    lateinit var programPerChannelViewModel: ProgramPerChannelViewModel

    @Inject
    lateinit var mInterceptor: CustomInterceptor

    @Inject
    lateinit var uiManager: UIManager

    @Inject
    lateinit var streamManager: StreamingManager

    @Inject
    lateinit var playerViewModelFactory: MobileViewModelFactory

    /**
     * Set by back press before entering PiP, so that onPictureInPictureModeChanged brings
     * MainActivity to the front once PiP starts.
     */
    var navToMain = false

    /**
     * Computed on first access. API 24 is the earliest level at which the feature can be reported,
     * and below it the value is false.
     */
    internal val isPipSupported by lazy {
        if (Build.VERSION.SDK_INT >= 24) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else false
    }

    /**
     *  Bounds of the video view on device display. Set once the view has been measured and then
     *  used when setting params of PIP mode.
     */
    internal var videoViewBounds: Rect = Rect()

    /**
     * Read on every access rather than cached. Below Android N it is always false.
     */
    private val isInPipMode: Boolean
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isInPictureInPictureMode
            } else false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.e("onCreate")

        // Must run before any injected lateinit field is read below (interceptor, factory, UI
        // manager); otherwise the first access throws.
        MobileApplication.graph.inject(this)

        // Initialises the colour manager only once, so a later player start reuses colours that
        // are already set up.
        val initialiseColors = !ColorManager.isInitialized()
        if (initialiseColors) {
            ColorManager.init(this, false)
        }

        mInterceptor.setInterceptor(PrefManager.getInstance(this).domain)

        @Suppress("DEPRECATION")
        window.setFormat(PixelFormat.UNKNOWN)

        hideSystemBars()

        playerViewModel = ViewModelProvider(this, playerViewModelFactory)
            .get(PlayerViewModel::class.java)
        playerViewModel.loadProgramDetails()

        // Keeps the screen awake only while playing locally. A null value falls into the else
        // branch, so the screen is kept on then too.
        playerViewModel.isInRemoteMode.observe(this) {
            if (it == true) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        remoteViewModel = ViewModelProvider(this, playerViewModelFactory)
            .get(RemoteViewModel::class.java)
        programViewModel = ViewModelProvider(this, playerViewModelFactory)
            .get(ProgramViewModel::class.java)
        programViewModel.loadCurrentPlayerProgram(loadParallelEPG = true)

        imagesViewModel = ViewModelProvider(this, playerViewModelFactory)
            .get(ImagesViewModel::class.java)

        programPerChannelViewModel = ViewModelProvider(this, playerViewModelFactory)
            .get(ProgramPerChannelViewModel::class.java)

        // Back press never suspends playback: it either shrinks to PiP and later brings
        // MainActivity forward, or finishes the activity, which leads onStop to stop the player.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Timber.e("handleOnBackPressed")
                shouldSuspendPlayback = false

                if (shouldEnterPIPMode()) {
                    navToMain = true
                    enterPIPMode()
                } else {
                    finish()
                }
            }
        })

        // The surface callback is attached straight after the view is created, so the first
        // surfaceCreated event is not missed.
        voSurfaceView = VoSurfacePlayerView(this)
        addSurfaceHolderCallback()
        imaVideoPlayer = StyledPlayerView(this)
        Util.copyfile(this@PlayerActivityKotlinPiPTest, "voVidDec.dat", "voVidDec.dat")
        Util.copyfile(this@PlayerActivityKotlinPiPTest, "cap.xml", "cap.xml")

        // Captured by the Compose callback, so player setup runs only on the first invocation even
        // if the callback fires again on recomposition.
        var initialized = false
        setContentView(R.layout.player_activity_view)

        val composeView = findViewById<ComposeView>(R.id.compose_view)

        composeView.setContent {
            PlayerViewMobile(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned {
                        // Bounds of the player in window coordinates, used as PIP source rect hint.
                        videoViewBounds = it.boundsInWindow().toAndroidRect()
                    },
                playerViewModel = playerViewModel,
                remoteViewModel = remoteViewModel,
                programViewModel = programViewModel,
                imagesViewModel = imagesViewModel,
                streamingManager = streamManager,
                voSurfacePlayerView = voSurfaceView!!,
                adPlayerView = imaVideoPlayer!!,
            ) {
                // Guard: later invocations return at once, so the player is never set up twice.
                if (initialized) {
                    return@PlayerViewMobile
                }

                // Reset so that startPlayback does not open an uninitialised player here; opening
                // is left to surfaceCreated, which sets this flag.
                isSurfaceCreated = false

                playerViewModel.setupPlayer(voSurfaceView!!, imaVideoPlayer)
                playerViewModel.isPipSupported.postValue(isPipSupported)
                startPlayback()
                initialized = true
            }
        }

        // Any value other than a NonLinearAd, including null, shows the message container again.
        playerViewModel.ad.observe(this) {
            // Hide the message container while a non-linear ad is shown
            if (it is NonLinearAd) {
                findViewById<FrameLayout>(R.id.message_fragment_container)?.visibility = View.INVISIBLE
            } else {
                findViewById<FrameLayout>(R.id.message_fragment_container)?.visibility = View.VISIBLE
            }
        }

        // Only ClosePlayerActivity is acted on. Errors are logged, and the subscription lives
        // until compositeDisposable is cleared.
        uiManager.mobileUiCommandSubject
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    when (it) {
                        is UiCommand.ClosePlayerActivity ->
                            finish()
                        else -> {
                            // Other commands are ignored at this level
                        }
                    }
                },
                {
                    Timber.e(it)
                }
            )
            .addTo(compositeDisposable)
    }

    fun hideSystemBars() {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Bars hidden this way can be revealed briefly by a swipe and then hide again. onResume
        // calls this again because the bars can come back while the activity is away.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun showSystemBars() {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    private fun navToMainActivityTask() {
        val intent = Intent(this, MainActivity::class.java)
        // REORDER_TO_FRONT moves an existing MainActivity in the task to the front instead of
        // starting another instance.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    override fun onResume() {
        Timber.e("onResume")
        super.onResume()

        // Runs at most once per background/foreground cycle, because the flag is cleared straight
        // after the retry.
        if (shouldReevaluateRights) {
            playerViewModel.onRetryButtonClicked()
            shouldReevaluateRights = false
        }
        // A return to the foreground cancels any pending jump to MainActivity and re-arms
        // suspension for the next onStop.
        navToMain = false
        shouldSuspendPlayback = true
        hideSystemBars()
    }

    internal fun startPlayback() {
        // Two cases. An uninitialised player is set up and opened only if a surface was created.
        // An initialised player is reopened only when it cannot be resumed on the current surface.
        if (!playerViewModel.isPlayerInitialized()) {
            if (isSurfaceCreated) {
                voSurfaceView?.let {
                    playerViewModel.setupPlayer(it)
                    playerViewModel.openPlayer()
                }
            }
        } else {
            // Enum order comparison: the state must be at or past OPENING and strictly before
            // DESTROYED. Each side substitutes its own fallback when the state is null.
            if ((playerViewModel.playerState.value
                    ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING && (playerViewModel.playerState.value
                    ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED) < VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED
            ) {
                voSurfaceView?.let {
                    if (!playerViewModel.couldBeResumed(it)) {
                        playerViewModel.openPlayer()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.e("onStart")

        // The previous subscription is disposed before subscribing again, so repeated onStart
        // calls leave exactly one message-box listener.
        this@PlayerActivityKotlinPiPTest.messageBoxDisposable?.dispose()
        this@PlayerActivityKotlinPiPTest.messageBoxDisposable = uiManager.messageBoxSubject
            .subscribe {
                // Messages that arrive while in PiP are dropped, not queued.
                if (isInPipMode) return@subscribe
                it?.let {
                    if (it.useAlertDialog) {
                        val builder = AlertDialog.Builder(this@PlayerActivityKotlinPiPTest)
                        builder
                            .setTitle(it.title)
                            .setMessage(it.message)
                        // Each button is mapped to the dialog slot for its characteristic. Setting
                        // the same slot twice on the builder keeps only the later button, and
                        // characteristics with no matching slot are skipped.
                        for (but in it.buttons) {
                            // The button's action runs first; the dialog is then dismissed only if
                            // the button asks for it.
                            val listener = DialogInterface.OnClickListener { dg, _ ->
                                but.action?.invoke()
                                if (but.closeAfterExecution) dg.dismiss()
                            }
                            when (but.buttonCharacteristic) {
                                MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEUTRAL -> builder.setNeutralButton(
                                    but.text,
                                    listener
                                )
                                MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEGATIV -> builder.setNegativeButton(
                                    but.text,
                                    listener
                                )
                                MessageBoxModel.ActionData.Companion.ButtonCharacteristic.POSITIV -> builder.setPositiveButton(
                                    but.text,
                                    listener
                                )
                                else -> {}
                            }
                        }
                        builder.create().show()
                    } else {
                        // Non-alert messages use the context menu, which receives the same buttons
                        // and lays them out vertically only for VERTICAL orientation.
                        ContextActionMenu().show(this@PlayerActivityKotlinPiPTest, it.title, it.message, it.buttons.map {
                            ContextMenuActionButton(it.action, it.text, it.closeAfterExecution)
                        }, it.orientation == MessageBoxModel.Orientation.VERTICAL, it.checkBoxOption)
                    }
                }

            }

        this@PlayerActivityKotlinPiPTest.pinDialogDisposable?.dispose()

        this@PlayerActivityKotlinPiPTest.pinDialogDisposable = uiManager.pinDialog
            .observeOn((AndroidSchedulers.mainThread()))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isInPipMode) return@subscribe
                // Destructured by position: the first component is the content to unlock, and the
                // third goes both to the dialog and to pinResultHandler as its dialog type.
                val (type, _, resultHandler) = it
                type?.let { contentType ->
                    val dialog = PinCodeDialog.newInstance(resultHandler!!)
                    // take(1) means only the dialog's first answer is handled, after which the
                    // subscription completes.
                    dialog.resultSubject
                        .take(1)
                        .subscribe { result ->
                            pinResultHandler(result, resultHandler, this@PlayerActivityKotlinPiPTest, contentType)
                        }
                        .addTo(compositeDisposable)
                    dialog.show(
                        this@PlayerActivityKotlinPiPTest.supportFragmentManager,
                        "pinDialog"
                    )
                }
            }
            .addTo(compositeDisposable)
    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.e("onStop")

        // Three outcomes. Playback is suspended when suspension is armed and no non-linear ad is
        // showing. Otherwise the player is stopped when it is playing locally and not radio
        // content. In any other case the player is left running.
        if (shouldSuspendPlayback && playerViewModel.ad.value !is NonLinearAd) {
            playerViewModel.suspendPlayer(false)
        } else if (playerViewModel.isInRemoteMode.value == false && streamManager.streamContentSubject.value !is com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio) {
            Timber.e("onStop,playerViewModel.stopPlayer()")
            playerViewModel.stopPlayer()
        }

        messageBoxDisposable?.dispose()
        pinDialogDisposable?.dispose()

        // Only a plain backgrounding (not PiP, not finishing, no non-linear ad) keeps the session;
        // every other case tears down streaming and subscriptions.
        if (!isInPipMode && !isFinishing && playerViewModel.ad.value !is NonLinearAd) {
            shouldReevaluateRights = true
        } else {
            Timber.e("Player will be closed!")
            // Streaming is kept only when remote mode is explicitly true.
            if (playerViewModel.isInRemoteMode.value == false || playerViewModel.isInRemoteMode.value == null) {
                streamManager.stopStreaming()
            }
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            playerSetupDelegateDisposable?.dispose()
            compositeDisposable.clear()
        }

        // A non-linear ad on screen always ends the activity when it stops.
        if (playerViewModel.ad.value is NonLinearAd)
            finish()

    }

    override fun onDestroy() {
        // Removes the callback before the base destroy and releases the surface, which also resets
        // isSurfaceCreated.
        removeSurfaceHolderCallback()
        super.onDestroy()
        Timber.e("onDestroy")
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Timber.e("onUserLeaveHint")

        // Leaving via Home enters PiP with suspension disarmed, but without navToMain, so
        // MainActivity is not brought forward.
        if (shouldEnterPIPMode()) {
            shouldSuspendPlayback = false
            enterPIPMode()
        }
    }

    private fun shouldEnterPIPMode(): Boolean {
        // Remote mode must be explicitly false; a null value blocks PiP, as does radio content.
        return isPipSupported
                && playerViewModel.isInRemoteMode.value == false
                && streamManager.streamContentSubject.value !is com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
    }

    /**
     * Enter PIP mode with the entering animation starting from [videoViewBounds].
     */
    private fun enterPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val params = PictureInPictureParams.Builder()
            // videoViewBounds holds the default Rect() until Compose has positioned the player,
            // after which it holds the player's window bounds.
            params.setSourceRectHint(videoViewBounds)
            // The PiP window always uses a 16:9 aspect ratio, whatever the size of the content.
            params.setAspectRatio(Rational(16, 9))
            enterPictureInPictureMode(params.build())
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        Timber.e("onPictureInPictureModeChanged, isInPictureInPictureMode = $isInPictureInPictureMode")
        if (isInPictureInPictureMode) {
            // Re-armed here so that closing the PiP window, which stops the activity, suspends the
            // player.
            shouldSuspendPlayback = true
            Timber.e("playerViewModel.widgetVisibility.postValue(View.INVISIBLE)")
            playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
            playerViewModel.isPlayerMinimized.postValue(true)
            // Hide the full-screen UI (controls, etc.) while in picture-in-picture mode.

            if (navToMain) {
                // Runs only on the back-press path, and the flag is cleared so that a later PiP
                // entry does not reopen MainActivity.
                navToMainActivityTask()
                navToMain = false
            }
        } else {
            // Restore the full-screen UI.
            Timber.e("playerViewModel.widgetVisibility.postValue(View.VISIBLE)")
            // Leaving PiP reverses both values in the opposite order.
            playerViewModel.isPlayerMinimized.postValue(false)
            playerViewModel.widgetVisibility.postValue(View.VISIBLE)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Timber.e("Surface Changed")
        playerViewModel.setPlayerSurfaceChangeFinished()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Timber.e("SurfaceCreated")
        voSurfaceView?.let {
            // A player that can continue on this surface is left alone. Otherwise a new player is
            // set up and opened, and the flag is set for startPlayback.
            if (!playerViewModel.couldBeResumed(it)) {
                isSurfaceCreated = true
                playerViewModel.setupPlayer(it)
                playerViewModel.openPlayer()
            }
        }
        // The view size is always reported as 1920×1080, whatever the surface's real size or the
        // dimensions later passed to surfaceChanged.
        playerViewModel.setViewSize(1920, 1080)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Timber.e("Surface Destroyed")
        playerViewModel.destroyPlayerView()
    }

    private fun addSurfaceHolderCallback() {
        Timber.e("addSurfaceHolderCallback")
        voSurfaceView?.holder?.let {
            it.addCallback(this)
            // Requests a 32-bit RGBA surface for the video view before any surface exists.
            it.setFormat(PixelFormat.RGBA_8888)
        }
    }

    private fun removeSurfaceHolderCallback() {
        Timber.e("remove callback")
        voSurfaceView?.apply {
            this.holder.removeCallback(this@PlayerActivityKotlinPiPTest)
            holder.surface.release()
        }
        isSurfaceCreated = false
    }

    /**
     * The PIN dialog's answer for locked content: after the right PIN the content is requested
     * again, marked as proofed and started from the player; a refusal leaves the lock in place.
     */
    private fun pinResultHandler(
        result: Boolean,
        pinDialogType: ParentalControlManager.PinDialogType,
        activity: PlayerActivityKotlinPiPTest,
        content: StreamingContentType
    ) {
        Timber.e("pinResultHandler result = $result, type = $pinDialogType, activity = ${activity.localClassName}")
        if (!result) return
        // These flags mark the content as started by the user, due to start, and already
        // PIN-checked, so that re-requesting it through the stream subject does not ask for the
        // PIN again.
        content.isAutoStarted = false
        content.shouldBeStarted = true
        content.isAlreadyProofed = true
        streamManager.requestedStreamContent.onNext(content)
    }

}
