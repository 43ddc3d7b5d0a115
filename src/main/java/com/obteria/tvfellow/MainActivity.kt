/*
 * Runs the app's main screen: a bottom navigation built from the user's rights, a toolbar devices
 * entry, a container for a mini radio or remote player, and launches of a separate fullscreen
 * player activity. onCreate wires LiveData observers and Rx subscriptions on the view models and
 * the injected StreamingManager and UIManager. Changes of connected device, stream content, remote
 * mode, rights and messages then decide which player, badge or dialog is shown. onStart and onStop
 * bind the message box and PIN dialog streams, and onResume attaches Cast listeners and the
 * app-lifecycle consumer. Cast session callbacks feed the player view model, and onDestroy
 * disposes what is left.
 */
package com.obteria.tvfellow

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.all.UiCommand
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.player.RadioPlayerFragment
import com.obteria.tvfellow.player.RemotePlayerFragment
import com.obteria.tvfellow.remote.RemoteDevicesFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenuActionButton
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseActivity
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.NavMenuItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts both as the router for player surfaces and as the single place that turns UIManager
 * requests into dialogs, so fragments can ask for message boxes without holding a dialog host
 * themselves.
 */
class MainActivity : BaseActivity() {

    /**
     * Its streamContentSubject is both read for the current content and written to replay content
     * after a correct PIN or a retry button.
     */
    @Inject
    lateinit var streamingManager: StreamingManager

    /**
     * Receives background state: false on every resume, true only when the app goes to background
     * outside picture-in-picture.
     */
    @Inject
    lateinit var parentalControlManager: ParentalControlManager

    /**
     * All four are created in onCreate from viewModelFactory with this activity as owner, so they
     * survive configuration changes; being lateinit, nothing may touch them before that point.
     */
    private lateinit var remoteViewModel: RemoteViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var messagesViewModel: MessagesViewModel

    /**
     * Stays null unless the Cast API is available and a Chromecast app id is stored, which is why
     * every use goes through a null-safe call.
     */
    private var mCastContext: CastContext? = null
    /**
     * Only logs state changes; it is removed before being replaced in onResume so repeated resumes
     * do not register it twice.
     */
    private var mCastStateListener: CastStateListener? = null

    /**
     * Passed to startActivityIfNeeded for the fullscreen player and matched in onActivityResult.
     */
    private val pipPlayerActivityRequestCode = 155

    /**
     * A single instance of each player fragment is kept for the activity's life, and the isVisible
     * checks below decide whether to show or hide it so neither is added twice.
     */
    private val remotePlayerFragment = RemotePlayerFragment()
    private val radioPlayerFragment = RadioPlayerFragment()

    /**
     * Source of message box and PIN dialog requests, and the sink for ClosePlayerActivity commands
     * sent when playback moves away from the fullscreen player.
     */
    @Inject
    lateinit var uiManager: UIManager

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Gets the stored domain in onCreate and the cellular flag whenever it changes.
     */
    @Inject
    lateinit var mInterceptor: CustomInterceptor

    /**
     * The consumer below reads each value as "going to background".
     */
    @Inject
    lateinit var appLifeCycleSubject: BehaviorSubject<Boolean>

    private lateinit var bottomNavView: BottomNavigationView

    private var mainRootFrameLayout: FrameLayout? = null
    private var mainRootConstraintLayout: androidx.constraintlayout.widget.ConstraintLayout? = null

    /**
     * Holds the PIN dialog subscriptions; it is cleared only in onDestroy, not in onStop.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each handle is disposed before it is reassigned, so lifecycle methods that run more than
     * once never stack duplicate subscriptions.
     */
    private var streamContentDisposable: Disposable? = null
    private var showPlayerDisposable: Disposable? = null
    private var pinDialogDisposable: Disposable? = null
    private var connectedDeviceDisposable: Disposable? = null
    private var messageBoxDisposable: Disposable? = null
    private var lifecycleListenerDisposable: Disposable? = null

    /**
     * Bundle key under which the selected bottom navigation item id is saved and restored.
     */
    private val selectedItemKey: String = "selectedItem"
    
    /**
     * Every long-press event is pushed here; as a BehaviorSubject it hands the latest event to a
     * subscriber that arrives later.
     */
    val onKeyLongPressSubject: BehaviorSubject<KeyEvent> = BehaviorSubject.create()


    //CHROMECAST
    private val mSessionManagerListener: SessionManagerListener<CastSession> = SessionManagerListenerImpl()
    /**
     * Set by the session listener on start or resume, pulled from the session manager in onResume
     * when still null, and cleared when the tracked session ends.
     */
    var castSession: CastSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so every injected field is ready before super.onCreate and the code
        // below read them.
        MobileApplication.graph.inject(this)
        super.onCreate(savedInstanceState)

        com.obteria.com.vanek_core.model.Resource.setContext(this)

        Timber.e("onCreate")
        ColorManager.init(this)

        // The theme is chosen from the primary colour's brightness and must be set before
        // setContentView: a white primary (luminance 1.0) gives the light theme, a dark navy
        // (about 0.02) the dark one.
        if (ColorUtils.calculateLuminance(ColorManager.primary()) > 0.5) {
            setTheme(R.style.AppThemeNormalLight)
        } else {
            setTheme(R.style.AppThemeNormalDark)
        }

        ColorManager.init(this, true)

        setContentView(R.layout.activity_main)
        findViewById<ConstraintLayout>(R.id.mainRootConstraintLayout)?.setBackgroundColor(ColorManager.windowBackground())
        // The translucent status flag is cleared because a translucent status bar would ignore the
        // colour set on the next line.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ColorManager.primary()

        // The interceptor gets its domain before any view model below is created.
        mInterceptor.setInterceptor(PrefManager.getInstance(this).domain)

        remoteViewModel = ViewModelProvider(this, viewModelFactory)[RemoteViewModel::class.java]
        playerViewModel = ViewModelProvider(this, viewModelFactory)[PlayerViewModel::class.java]
        mainViewModel = ViewModelProvider(this, viewModelFactory)[MainViewModel::class.java]
        messagesViewModel = ViewModelProvider(this, viewModelFactory)[MessagesViewModel::class.java]

        // Only ReplayActivation is acted on; every other command falls through to the empty
        // branch.
        mainViewModel.eventBusCommands.observe(this) { uiCommand ->
            when (uiCommand) {
                is MainViewModel.Command.ReplayActivation->{
                    val dialog = ColoredAlertDialog(this)

                    dialog.setTitle(getLabel(this, Label.txt_replay_activation_caption))
                    val view = layoutInflater.inflate(R.layout.replay_activation, null, false);
                    dialog.setView(view)
                    val replayActivationSwitch: Switch = view.findViewById(R.id.replayActivationSwitch)

                    // Not cancellable, so the positive button is the only way out and always
                    // reports the switch state to setReplayActivation.
                    dialog.setCancelable(false)

                    val btnText = getLabel(this, Label.txt_replay_button_confirm)

                    dialog.setPositiveButton(btnText) { _, _ ->
                        mainViewModel.setReplayActivation(replayActivationSwitch.isChecked)
                    }
                    dialog.create().show()

                }
                else -> {}
            }
        }

        // A ShowDevicesFragment command opens the devices list, the same path as the toolbar
        // devices item.
        remoteViewModel.currentUiCommand.observe(this, { command ->
            when (command) {
                is RemoteRepository.UiCommand.ShowDevicesFragment -> showDevicesFragment()
                else -> {}
            }
        })

        // The interceptor's cellular header follows the LiveData value on every change.
        mainViewModel.cellularStreaming.observe(this, { usingCellular ->
            mInterceptor.setCellularConnectionHeader(usingCellular)
        })

        // distinctUntilChanged drops repeats of an equal device, and skip(1) ignores the first
        // value delivered on subscribe, so only real changes after startup set up a player.
        val connectedDeviceSubject = remoteViewModel.connectedDevice.distinctUntilChanged().skip(1)

        connectedDeviceDisposable?.dispose()
        connectedDeviceDisposable = connectedDeviceSubject.subscribe { device ->
            when (device.type) {
                RemoteDevice.DeviceType.STB.type -> playerViewModel.setupStbPlayer(device)
                RemoteDevice.DeviceType.Chromecast.type -> Timber.e("Waiting for SessionManagerListener, which calls 'setupChromeCastPlayer'")
                RemoteDevice.DeviceType.Mobile.type -> {
                    // A mobile device only counts when it is this device; if the content is off or
                    // radio, no fullscreen player opens.
                    if (device.currentDevice == true) {
                        playerViewModel.setupCustomPlayer(null)
                        if (streamingManager.streamContentSubject.value is StreamingContentTypeOff || streamingManager.streamContentSubject.value is StreamingContentTypeRadio) {
                            //Do nothing. We don't want show player page, when connect to local device, if the content is empty or radio
                        } else {
                            showFullscreenPlayer()
                        }
                    }
                }
            }
            Timber.e("connectedDevice changed to: type = ${device.deviceTypeName}, " +
                    "name = ${device.name}")
            // Rebuilds the options menu so the devices icon tint follows the new device.
            invalidateOptionsMenu()
        }

        showPlayerDisposable?.dispose()
        // Every showMobilePlayer event opens the fullscreen player on the main thread; errors are
        // only logged.
        showPlayerDisposable = playerViewModel.showMobilePlayer
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ content ->
                    Timber.e("showMobilePlayer, showFullScreenPlayer")
                    showFullscreenPlayer()
                }, { Timber.e(it) })

        streamContentDisposable?.dispose()
        // skip(1) ignores the value current at subscribe time, which is handled separately after
        // this block; later content either opens the radio mini player, opens the fullscreen
        // player, or opens nothing.
        streamContentDisposable = streamingManager.streamContentSubject
                .skip(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ content ->
                    if (content is StreamingContentTypeRadio && playerViewModel.isInRemoteMode.value == false) {
                        Timber.e("streamContentSubject.subscribe, showRadioPlayer")
                        showRadioPlayer()
                    } else if (content is StreamingContentTypeOff || content.isAutoStarted || playerViewModel.isInRemoteMode.value != false) {
                        // Off content also hides the mini player container so no empty strip stays
                        // on screen.
                        if (content is StreamingContentTypeOff) {
                            val miniPlayerFragmentContainer = findViewById<View>(R.id.mini_player_fragment_container)
                            miniPlayerFragmentContainer?.visibility = View.GONE
                        }
                        // Do nothing
                    } else {
                        Timber.e("streamContentSubject.subscribe, showFullscreenPlayer, content = $content")
                        showFullscreenPlayer()
                    }
                    // The content is forwarded to the player view model whichever branch ran
                    // above.
                    playerViewModel.startStreamContent.onNext(content)
                }, { Timber.e(it) })


        // Restores the mini radio player for radio content that was already current at creation,
        // which the skip(1) above would otherwise miss.
        when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeRadio -> {
                if (!radioPlayerFragment.isVisible) {
                    findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.VISIBLE
                    radioPlayerFragment.show(this)
                }
            }
        }

        mainRootFrameLayout = findViewById(R.id.mainRootFrameLayout)
        mainRootConstraintLayout = findViewById(R.id.mainRootConstraintLayout)

        bottomNavView = findViewById(R.id.bottom_navigation)

        // Each rights emission rebuilds the menu; savedInstanceState is the bundle from this
        // onCreate, so on a fresh start every later rights change selects the first item again.
        mainViewModel.rightsData.observe(this, {
            val currentRights = setMenuStructure(it)
            initBottomNavigation(bottomNavView, currentRights)

            if (savedInstanceState == null) {
                // The first item is always EPG, because setMenuStructure adds it first
                // unconditionally.
                bottomNavView.selectedItemId = currentRights[0].type.itemId
            } else {
                // On restore the saved item is only checked, not reselected, so no fragment
                // navigation is triggered; a missing key gives 0, and findItem then finds nothing
                // to check.
                savedInstanceState.getInt(selectedItemKey).let { selectedItem ->
                    bottomNavView.menu.findItem(selectedItem)?.isChecked = true
                }
            }
        })

        // The settings badge counts messages whose confirmed flag is exactly false, so null counts
        // as confirmed; with three messages of which two are false, the badge is red with the
        // number 2.
        messagesViewModel.messages.observe(this, {
            val badge = bottomNavView.getOrCreateBadge(NavMenuItem.NavMenuType.SETTINGS.itemId)
            val unConfirmed = it.filter { message -> message.confirmed == false }
            badge.backgroundColor = if(unConfirmed.size > 0) Color.RED else Color.TRANSPARENT
            badge.badgeTextColor = if(unConfirmed.size > 0) Color.WHITE else Color.TRANSPARENT
            // With no unconfirmed messages the badge is hidden, made transparent and its number
            // cleared, so a stale count cannot reappear.
            badge.isVisible = unConfirmed.size > 0
            if (unConfirmed.size > 0) {
                badge.number = unConfirmed.size
            } else {
                badge.clearNumber()
            }
        })

        // Every remote-mode change first drops the radio mini player, then true closes the
        // fullscreen player activity and shows the remote mini player, while false hides it.
        playerViewModel.isInRemoteMode.observe(this, {
            Timber.e("playerViewModel.isInRemote = $it, remotePlayerFragment.isVisible = ${remotePlayerFragment.isVisible}")

            if (radioPlayerFragment.isVisible) {
                radioPlayerFragment.hide()
                findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.GONE
            }

            if (it) {
                uiManager.mobileUiCommandSubject.onNext(UiCommand.ClosePlayerActivity())
            }

            if (it && !remotePlayerFragment.isVisible) {
                remotePlayerFragment.show(this)
                findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.VISIBLE
            } else if (!it && remotePlayerFragment.isVisible) {
                remotePlayerFragment.hide()
                findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.GONE
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the item id that onCreate rechecks on restore.
        outState.putInt(selectedItemKey, bottomNavView.selectedItemId)
    }

    /**
     * The devices item is hidden while the devices list or remote control fragment is shown;
     * otherwise its icon is tinted accent for a Chromecast or STB connection and primary text for
     * a mobile device or none.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.menu_main, menu)

        val activeFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        if (activeFragment is RemoteDevicesFragment
                || activeFragment is RemoteControlFragment) {
            menu.findItem(R.id.remoteDevicesItem)?.isVisible = false
        } else {
            val isDeviceConnected = when (remoteViewModel.connectedDevice.value?.type) {
                RemoteDevice.DeviceType.Chromecast.type -> true
                RemoteDevice.DeviceType.STB.type -> true
                RemoteDevice.DeviceType.Mobile.type -> false
                else -> {
                    false
                }
            }

            // The tint uses SRC_IN, so the icon's shape is kept and only its colour changes.
            val devicesIcon = getDrawable(R.drawable.devices_24dp)
            devicesIcon?.colorFilter = PorterDuffColorFilter(if (isDeviceConnected)
                ColorManager.accent(true) else ColorManager.primaryText(true), PorterDuff.Mode.SRC_IN)

            menu.findItem(R.id.remoteDevicesItem)?.isVisible = true
            menu.findItem(R.id.remoteDevicesItem)?.icon = devicesIcon
        }
        return true
    }

    /**
     * The devices item opens the devices list, and the result of super is still returned for every
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.remoteDevicesItem -> {
                showDevicesFragment()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        Timber.e("onResume")
        // Returning to the foreground always lifts the background state for parental control.
        parentalControlManager.inBackground.onNext(false)

        if (isCastApiAvailable(this)) {
            // The old listener is removed before it may be replaced, so a resume never leaves two
            // listeners attached.
            mCastStateListener?.let { mCastContext?.removeCastStateListener(it) }
            // Without a stored app id no new context is fetched, and the lines below act only on a
            // context kept from an earlier resume.
            if (PrefManager.getInstance(this).chromeCastAppId != null) {
                mCastStateListener = CastStateListener { newState -> Timber.e("newState = $newState") }
                mCastContext = CastContext.getSharedInstance(applicationContext)
            }
            mCastStateListener?.let { mCastContext?.addCastStateListener(it) }
            mCastContext?.sessionManager?.addSessionManagerListener(mSessionManagerListener, CastSession::class.java)
            // Picks up a session started while the activity was paused, when the listener was not
            // yet attached.
            if (castSession == null) {
                castSession = CastContext.getSharedInstance(applicationContext).sessionManager.currentCastSession
            }
        }

        lifecycleListenerDisposable?.dispose()
        // The lifecycle subscription is renewed on every resume; errors are only logged.
        lifecycleListenerDisposable = appLifeCycleSubject.subscribe(consumer, {
            Timber.e("lifeCycleListener throws exception!!")
        })
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Null values are ignored; the player always learns the background state, but parental control
     * is told only when the app leaves the foreground outside picture-in-picture.
     */
    private var consumer: Consumer<Boolean> = Consumer { isGoingToBackground ->
        if (isGoingToBackground != null) {
            Timber.e("isGoingToBackground = $isGoingToBackground")
            playerViewModel.isInBackground.onNext(isGoingToBackground)
            if (isGoingToBackground && !isAppInPIPMode()) {
                parentalControlManager.inBackground.onNext(isGoingToBackground)
            }
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        // Every long press is published before any filtering, so subscribers see volume presses
        // too.
        event?.let { onKeyLongPressSubject.onNext(it) }
        val activeFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        when (activeFragment) {
            is RemoteControlFragment -> {
                when (keyCode) {
                    // On the remote control screen long volume presses are consumed here and never
                    // reach the default handling.
                    KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        return true
                    }
                }
            }
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * With an STB connected, volume keys are sent to the STB and return true so the phone's own
     * volume stays unchanged; every other key, and every key when no STB is connected, goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var shouldTriggerCommand =  false
        val connectedDevice = remoteViewModel.connectedDevice.value
        if(connectedDevice?.isSTB == true) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    shouldTriggerCommand = true
                }
            }
            if(shouldTriggerCommand) {
                when (keyCode) {
                    KeyEvent.KEYCODE_VOLUME_UP -> remoteViewModel.sendKey(RemoteViewModel.KEYMAP.VolumeUp)
                    KeyEvent.KEYCODE_VOLUME_DOWN -> remoteViewModel.sendKey(RemoteViewModel.KEYMAP.VolumeDown)
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for the player request code are only logged.
        if (requestCode == pipPlayerActivityRequestCode) {
            Timber.e("activty result for requestCode 100, resultCode = $resultCode")
        }
    }

    /**
     * Hides the radio mini player first so audio and the fullscreen player do not show at once.
     */
    private fun showFullscreenPlayer() {
        if (radioPlayerFragment.isVisible) {
            radioPlayerFragment.hide()
            findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.GONE
        }

        val intent = Intent(this@MainActivity, PlayerActivityKotlinPiPTest::class.java)
        // SINGLE_TOP reuses a player activity already on top instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        Timber.e("startActivityIfNeeded")
        // startActivityIfNeeded returns false instead of launching when the intent would resolve
        // to this activity itself.
        startActivityIfNeeded(intent, pipPlayerActivityRequestCode);
    }

    /**
     * Only acts while the radio fragment is not visible: it stops the local player, closes the
     * fullscreen player activity, then adds the fragment to the mini container.
     */
    private fun showRadioPlayer() {
        Timber.e("showRadioPlayer")
        if (!radioPlayerFragment.isVisible) {
            Timber.e("showRadioPlayer, !radioPlayerFragment.isVisible")
            playerViewModel.stopPlayer(false)

            uiManager.mobileUiCommandSubject.onNext(UiCommand.ClosePlayerActivity())

            // A commit on a destroyed fragment manager throws, so the transaction is skipped once
            // it is destroyed.
            if (!supportFragmentManager.isDestroyed) {
                Timber.e("supportFragmentManager.beginTransaction().add(R.id.mini_player_fragment_container, radioPlayerFragment).commit()")
                supportFragmentManager.beginTransaction().add(R.id.mini_player_fragment_container, radioPlayerFragment).commit()
                findViewById<View>(R.id.mini_player_fragment_container)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.e("onStart")


        messageBoxDisposable?.dispose()
        // Message boxes are shown only between onStart and onStop; a null model is ignored and
        // errors are swallowed.
        messageBoxDisposable = uiManager.messageBoxSubject.observeOn(AndroidSchedulers.mainThread()).subscribe({ model ->
            Timber.e("==> got messageBoxModel")
            model?.let {
                if(it.useAlertDialog) {
                    val messageBox: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
                    messageBox.setTitle(it.title)
                            .setMessage(it.message)

                    // AlertDialog.Builder has one slot each for neutral, negative and positive, so
                    // a later button of the same characteristic replaces an earlier one, and any
                    // other characteristic is dropped.
                    it.buttons.forEach { buttonToShow ->
                        val listener = DialogInterface.OnClickListener { dialogInterface, _ ->
                            buttonToShow.action?.invoke()

                            // The action always runs first; the dialog is dismissed from here only
                            // when the button asks for it.
                            if (buttonToShow.closeAfterExecution) {
                                dialogInterface.dismiss()
                            }
                        }

                        when (buttonToShow.buttonCharacteristic) {
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEUTRAL -> {
                                messageBox.setNeutralButton(buttonToShow.text, listener)
                            }
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEGATIV -> {
                                messageBox.setNegativeButton(buttonToShow.text, listener)
                            }
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.POSITIV -> {
                                messageBox.setPositiveButton(buttonToShow.text, listener)
                            }
                            else -> {
                            }
                        }
                    }
                    messageBox.create().show()
                } else {
                    // Without useAlertDialog the same buttons go to a ContextActionMenu, laid out
                    // vertically only for VERTICAL orientation.
                    val buttons = it.buttons.map { action ->
                        ContextMenuActionButton(action.action, action.text, action.closeAfterExecution)
                    }
                    val orientationVertical = it.orientation == MessageBoxModel.Orientation.VERTICAL
                    ContextActionMenu().show(this@MainActivity, it.title, it.message, buttons, orientationVertical, it.checkBoxOption)
                }
            }
        }, {

        })

        pinDialogDisposable?.dispose()
        // Each request carries lock type, function name and context; a null lock type shows
        // nothing, and a correct PIN re-emits the lock type as stream content so the locked
        // content starts again.
        pinDialogDisposable = uiManager.pinDialog
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { (lockType, functionName, context) ->
                    if (lockType != null) {
                        val pinCodeDialog = PinCodeDialog.newInstance(context!!)
                        // take(1) keeps only the first result, so a dialog can restart content at
                        // most once.
                        val disposable = pinCodeDialog.resultSubject.take(1).subscribe { pinCorrect ->
                            Timber.e("pinDialog result = $pinCorrect, type = $context")
                            // Restart the locked content once the pin was accepted
                            if (pinCorrect) {
                                streamingManager.streamContentSubject.onNext(lockType)
                            }
                        }
                        // The result subscription outlives onStop and is released only by the
                        // clear in onDestroy.
                        disposable.addTo(compositeDisposable)

                        pinCodeDialog.show(supportFragmentManager, "pinDialog")
                    }
                }.addTo(compositeDisposable)

        // Old observers are removed first because onStart runs on every return to the foreground
        // and would otherwise add one more observer each time.
        playerViewModel.error.removeObservers(this)
        // Errors are shown only while a radio or remote mini player is visible, and the message
        // falls back from message to localizedMessage to a generic string.
        playerViewModel.error.observe(this) { throwable ->
            if (throwable == null)
                return@observe

            if (radioPlayerFragment.isVisible || remotePlayerFragment.isVisible) {
                var message = throwable.message
                if (message == null) {
                    message = throwable.localizedMessage
                    if (message == null)
                        message = getString(R.string.error_unknown)
                }
                when(message) {
                    "PARENTAL_LOCKED_ERROR" -> {
                        // A parental lock reports the current content's rating in the text, and
                        // its unlock button re-emits that content to retry playback.
                        val streamContent = streamingManager.streamContentSubject.value
                        val parentalRating = streamContent?.parentalRating
                        val messageModel = MessageBoxModel(getLabel(this, Label.txt_error),
                                getLabel(this, Label.txt_parental_locked_content, parentalRating.toString()),
                                buttons = listOf(MessageBoxModel.ActionData({
                                    // The trailing Unit gives the lambda a Unit result even when
                                    // there is no current content to re-emit.
                                    streamingManager.streamContentSubject.value?.let { content -> streamingManager.streamContentSubject.onNext(content) } ?: Unit
                                }, getLabel(this, Label.txt_parentalcontrol_unlock))))
                        uiManager.messageBoxSubject.onNext(messageModel)
                    }
                    "ADULT_LOCKED_ERROR" -> {
                        val messageModel = MessageBoxModel(getLabel(this, Label.txt_error),
                                getLabel(this, Label.txt_adult_locked_content),
                                buttons = listOf(MessageBoxModel.ActionData({
                                    streamingManager.streamContentSubject.value?.let { content -> streamingManager.streamContentSubject.onNext(content) } ?: Unit
                                }, getLabel(this, Label.txt_parentalcontrol_unlock))))
                        uiManager.messageBoxSubject.onNext(messageModel)
                    }
                    else -> {
                        // Any other error offers Cancel, which does nothing, and Try again, which
                        // re-emits the current content.
                        val messageModel = MessageBoxModel(getLabel(this, Label.txt_error),
                                throwable.localizedMessage ?: getLabel(this, Label.txt_unknown_error),
                                buttons = listOf(MessageBoxModel.ActionData({ }, getLabel(this, Label.txt_cancel)),
                                        MessageBoxModel.ActionData({
                                            streamingManager.streamContentSubject.value?.let { content -> streamingManager.streamContentSubject.onNext(content) } ?: Unit
                                        }, getLabel(this, Label.txt_try_again))))
                        uiManager.messageBoxSubject.onNext(messageModel)
                    }
                }

            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.e("onStop")


        // Only the message box and PIN request streams stop here; the other subscriptions stay
        // alive until onDestroy.
        messageBoxDisposable?.dispose()
        pinDialogDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy, isFinishing = $isFinishing")

        // Only a real finish, not a configuration change, closes the player activity and resets
        // the minimized and widget state; postValue is used so the update is queued on the main
        // thread.
        if (isFinishing) {
            uiManager.mobileUiCommandSubject.onNext(UiCommand.ClosePlayerActivity())

            playerViewModel.isPlayerMinimized.postValue(false)
            playerViewModel.widgetVisibility.postValue(View.VISIBLE)
        }

        // Always runs, so pending PIN result subscriptions never outlive the activity.
        compositeDisposable.clear()

        streamContentDisposable?.dispose()
        showPlayerDisposable?.dispose()
        connectedDeviceDisposable?.dispose()
        lifecycleListenerDisposable?.dispose()

        mCastStateListener?.let { mCastContext?.removeCastStateListener(it) }
        // Detaches the session listener added in onResume so Cast callbacks stop reaching a
        // destroyed activity.
        mCastContext?.sessionManager?.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
    }

    private fun isAppInPIPMode(): Boolean {
        // Picture-in-picture exists only from API 26, so earlier versions always report false.
        val isInPIPMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInPictureInPictureMode
        } else {
            false
        }
        Timber.e("isAppInPIPMode = $isInPIPMode")

        return isInPIPMode
    }

    override fun onBackPressed() {
        // With an empty back stack the home screen is opened rather than finishing, so the
        // activity keeps running behind it.
        if (supportFragmentManager.backStackEntryCount == 0) {
            val homeIntent = Intent()
            homeIntent.action = Intent.ACTION_MAIN
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(homeIntent)
        } else {
            (supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment)?.let {
                if (!it.onBackPressed()) {
                    supportFragmentManager.popBackStack()
                }
            } ?: run {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navigationBottomView: BottomNavigationView = this.bottomNavView
        val menu = navigationBottomView.menu
        // The previously selected icon is reset to the primary text tint before the selection
        // changes.
        val previousItemIcon = menu.findItem(navigationBottomView.selectedItemId).icon
        previousItemIcon?.setColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)

        // A different item, or an empty container, goes to the base navigation; reselecting the
        // current item clears the whole back stack, returning false when there is nothing to pop.
        return if (item.itemId != navigationBottomView.selectedItemId ||
                supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            super.onNavigationItemSelected(item)
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                //Close all fragments in stack
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                true
            } else false
        }
    }

    fun hideBottomNavigationView() {
        translateBottomNavigationView(0f)
    }

    fun showBottomNavigationView() {
        translateBottomNavigationView(1f)
    }

    /**
     * An offset of 1 shows the bar and 0 hides it: for a 168 px bar, offset 0 gives translationY
     * 168 and pushes it fully below the screen, while offset 1 gives 0.
     */
    private fun translateBottomNavigationView(verticalDragOffset: Float) {
        if (bottomNavView.height > 0) {
            // using height since it's measured when app is launched and is independent of device pixels.
            bottomNavView.translationY = (1 - verticalDragOffset) * bottomNavView.height
        } else {
            // we need to do this because at startup the height isn't known yet
            // it'll be known by the time onLayout is called
            bottomNavView.translationY = (1 - verticalDragOffset) * Util.dpToPixel(56, resources.displayMetrics)
        }
    }

    /**
     * Channels come first and Settings last in every case, and the middle items appear only for
     * rights that are exactly true, null counting as false; tvGuide true, search null and pvr true
     * give EPG, MATRIX, PVR, SETTINGS.
     */
    private fun setMenuStructure(rights: Rights): ArrayList<NavMenuItem> {
        val params = ArrayList<NavMenuItem>()


        //Channels (WORKS ALWAYS)
        params.add(NavMenuItem(NavMenuItem.NavMenuType.EPG, getLabel(this, Label.txt_menu_channels), R.drawable.ic_tv_black_24dp))

        //TV Guide (Only if tvGuide = true)
        if(rights.tvGuide == true) {
            params.add(NavMenuItem(NavMenuItem.NavMenuType.MATRIX, getLabel(this, Label.txt_menu_tv_guide), R.drawable.list_24dp))
        }
        //Search (Only if search = true)
        if(rights.search == true) {
            params.add(NavMenuItem(NavMenuItem.NavMenuType.SEARCH, getLabel(this, Label.txt_menu_search), R.drawable.search_24dp))
        }

        //PVR (Only if pvr = true)
        if(rights.pvr == true) {
            params.add(NavMenuItem(NavMenuItem.NavMenuType.PVR, getLabel(this, Label.txt_menu_recorder), R.drawable.videocam_24dp))
        }

        //Settings (WORKS ALWAYS)
        params.add(NavMenuItem(NavMenuItem.NavMenuType.SETTINGS, getLabel(this, Label.txt_menu_settings), R.drawable.ic_settings_black_24dp))

        return params
    }

    /**
     * The show request is reset first so the same command does not fire again; the list is added
     * only when no fragment with its tag exists, and goes on the back stack so back returns to the
     * previous screen.
     */
    private fun showDevicesFragment() {
        Timber.e("showDevicesFragment")
        remoteViewModel.resetShowDevFragmentInjector()

        val tag = RemoteDevicesFragment::class.java.simpleName

        val existingRemoteDevicesFragment = supportFragmentManager.findFragmentByTag(tag)
        if (existingRemoteDevicesFragment == null) {
            val remoteDevicesFragment = RemoteDevicesFragment()

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.replace(R.id.fragment_container, remoteDevicesFragment, tag)
            fragmentTransaction.commit()
        }
    }

    /**
     * Orientation changes are only logged here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_UNDEFINED -> Timber.e("onConfigurationChanged = ORIENTATION_UNDEFINED")
            Configuration.ORIENTATION_LANDSCAPE -> Timber.e("onConfigurationChanged = ORIENTATION_LANDSCAPE")
            Configuration.ORIENTATION_PORTRAIT -> Timber.e("onConfigurationChanged = ORIENTATION_PORTRAIT")
        }
    }

    /**
     * Start and resume store the session, set up the Chromecast player and refresh the menu;
     * resume and start failures log their code, which also resets the connected device.
     */
    private inner class SessionManagerListenerImpl : SessionManagerListener<CastSession> {

        override fun onSessionResumeFailed(session: CastSession, i: Int) {
            Timber.e("onSessionResumeFailed")
            logCastStatusCodes(i)
        }

        override fun onSessionSuspended(session: CastSession, i: Int) {
            Timber.e("onSessionSuspended")
        }

        override fun onSessionStarted(session: CastSession, s: String) {
            Timber.e("onSessionStarted")
            val value: Locale = Locale.GERMAN
            val options = LaunchOptions.Builder().setLocale(value).build()
            options.language = "de-DE"

            castSession = session
            playerViewModel.setupChromeCastPlayer(castSession)

            invalidateOptionsMenu()
        }

        override fun onSessionStarting(session: CastSession) {
            Timber.e("onSessionStarting")
        }

        override fun onSessionStartFailed(session: CastSession, errorCode: Int) {
            Timber.e("onSessionStartFailed, errorCode = $errorCode")
            logCastStatusCodes(errorCode)
        }

        override fun onSessionResuming(session: CastSession, s: String) {
            Timber.e("onSessionResuming")
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            Timber.e("onSessionResumed")
            castSession = session
            playerViewModel.setupChromeCastPlayer(castSession)

            invalidateOptionsMenu()
        }

        override fun onSessionEnding(session: CastSession) {
            Timber.e("onSessionEnding")
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            Timber.e("onSessionEnded, error = $error")
            logCastStatusCodes(error)

            // Only the tracked session is cleared, so the end of some other session leaves the
            // current one in place.
            if (session == castSession) {
                castSession = null
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Maps a numeric Cast status code to a name for the log, with any unlisted code logged as
     * ERROR_UNKNOWN, e.g. 15 gives TIMEOUT.
     */
    private fun logCastStatusCodes(errorCode: Int) {
        val reason = when (errorCode) {
            0 -> "SUCCESS"
            14 -> "INTERRUPTED"
            17 -> "API_NOT_CONNECTED"
            15 -> "TIMEOUT"
            6 -> "RESOLUTION_REQUIRED"
            5 -> "INVALID_ACCOUNT"
            8 -> "INTERNAL_ERROR"
            10 -> "DEVELOPER_ERROR"
            13 -> "ERROR"
            7 -> "NETWORK_ERROR"
            4 -> "SIGN_IN_REQUIRED"
            2000 -> "AUTHENTICATION_FAILED"
            2001 -> "INVALID_REQUEST"
            2002 -> "CANCELED"
            2003 -> "NOT_ALLOWED"
            2004 -> "APPLICATION_NOT_FOUND"
            2005 -> "APPLICATION_NOT_RUNNING"
            2006 -> "MESSAGE_TOO_LARGE"
            2007 -> "MESSAGE_SEND_BUFFER_TOO_FULL"
            2100 -> "FAILED"
            2103 -> "REPLACED"
            2200 -> "ERROR_SERVICE_CREATION_FAILED"
            2201 -> "ERROR_SERVICE_DISCONNECTED"
            2202 -> "ERROR_STOPPING_SERVICE_FAILED"
            2016 -> "DEVICE_CONNECTION_SUSPENDED"
            -1 -> "SUCCESS_CACHE"
            else -> "ERROR_UNKNOWN"
        }
        Timber.e("CastSession error code = $errorCode, msg = $reason")
        // Runs after every logged code, including success, so each ended or failed session falls
        // back to this device as the connected one.
        remoteViewModel.setCurrentDeviceAsConnectedDeviceAfterError()
    }

    companion object {
        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")
    }
}
