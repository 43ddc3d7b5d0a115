/*
 * Runs the player screen by carrying each requested stream content through parental and adult
 * checks, stream access and playback on whichever player is active, then turning that player's
 * seekbar, playing and buffering streams into LiveData for the views. The active player (custom,
 * Chromecast, set-top box or a placeholder) sits in the iPlayer subject, and every player-derived
 * stream is built with switchMap on it, so switching players re-targets them all. A seek is only a
 * date written to seekPositionDate: the debounced handler wired in openPlayer clamps it, asks
 * getAllowedProgram which channel, program and mode may play there, and then either moves the
 * running stream or starts another one. openPlayer must run after a player is set, and
 * streamContentConsumer calls it again after each content passes the rights checks.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.cast.framework.CastSession
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.gt12.Gt12CustomInterceptor
import com.obteria.com.vanek_core.model.gt12.HideAd
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.BasePlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.utils.toDateTime
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.Pair
import kotlin.math.max
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Holds the player screen state: LiveData for views, Rx subjects for stream and player events, and
 * the PVR watch-time reporting. It turns player and rights streams into seekbar, seek and
 * stream-status updates (a seek is written to seekPositionDate and carried out in openPlayer), holds
 * the player's permission flags (live, restart) and answers the pause and seek checks for the
 * content that is playing now.
 *
 * As an AndroidViewModel it keeps only the Application, which outlives activities, so this object
 * survives configuration changes.
 */
@Suppress("UNCHECKED_CAST")
class PlayerViewModel(
    app: Application
    , uiManager: UIManager
    , parentalControlManager: ParentalControlManager
    , streamingManager: StreamingManager
    , adManager: Gt12AdManager
    , programRepository: ProgramRepository
    , channelDataRepository: ChannelDataRepository
    , recordingRepository: RecordingRepository
    , settingsRepository: SettingsRepository
    , rightsRepository: RightsRepository
    , chromeCastPlayer: ChromeCastPlayer
    , stbPlayer: StbPlayer
) : AndroidViewModel(app) {

    /**
     * The two lock strings are the exact messages the parental and adult completables put into
     * their Throwables, and startUnlockedContent and onRetryButtonClicked compare the posted
     * error's message with them to choose their branch. The other two are posted when accessing a
     * stream fails, and the 15-second value is the live-edge tolerance used by isZapperLive.
     */
    companion object {
        const val ADULT_LOCKED_ERROR = "ADULT_LOCKED_ERROR"
        const val PARENTAL_LOCKED_ERROR = "PARENTAL_LOCKED_ERROR"
        private const val DURATION_15_SEC_IN_MILLIS = 15000L
        const val NO_INTERNET_ACCOUNT_ERROR = "NO_INTERNET_ACCOUNT_ERROR"
        const val NO_STREAM_ALLOWED = "NO_STREAM_ALLOWED"
    }

    /**
     * Program length in seconds (getInstantRestartStartDate multiplies it by 1000). A TV content
     * with instantRestart sets it only while it is still 0, and a TV content that is neither
     * instant restart nor auto-started resets it to 0. So auto-started follow-up content keeps the
     * length of the program that opened the restart, and 0 means the current program's own
     * duration is used.
     */
    private var instantRestartProgramDuration = 0
    /**
     * Holds the auto-resume timer created by handleOnPauseProgram. togglePlayPause and every new
     * stream content dispose it first, so a pause made on earlier content can never toggle
     * playback of the new one.
     */
    var resumeTimerDisposable: Disposable? = null
    private val uiManager: UIManager
    private val parentalControlManager: ParentalControlManager
    val streamingManager: StreamingManager
    private val adManager: Gt12AdManager
    private val programRepository: ProgramRepository
    private val channelDataRepository: ChannelDataRepository
    private val recordingRepository: RecordingRepository
    val settingsRepository: SettingsRepository
    private val rightsRepository: RightsRepository
    private val chromeCastPlayer: ChromeCastPlayer
    private val stbPlayer: StbPlayer
    private val context: Context

    /**
     * Starts hidden, and init relays every emission of the ad manager's ad stream into it.
     */
    val ad = MutableLiveData<Ad>(HideAd())

    /**
     * init mirrors this subject into isLiveStreamingLiveData. updateSeekbar needs a value here
     * before it draws anything, and isPlayingLive prefers it over the player's own flag.
     */
    val isLiveStreaming = BehaviorSubject.createDefault(false)
    /**
     * The pending seek target. A SeekPositionDate with a null date means no seek is pending, and
     * every applied or rejected seek clears it that way. It is written by onProgressChanged,
     * skipCurrentAdBlock and a device-type change in openPlayer.
     */
    val seekPositionDate = BehaviorSubject.createDefault(SeekPositionDate(null))
    /**
     * The latest seekbar state of the active player, relayed from the player's own
     * streamingSeekbar by openPlayer. Most rights and seek calculations read its positionDate,
     * minDate, maxDate and livePosition.
     */
    val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()
    /**
     * Last content handled by streamContentConsumer. updateSeekbar draws nothing until it holds a
     * value.
     */
    val zapperContent = BehaviorSubject.create<StreamingContentType>()
    val showMobilePlayer = PublishSubject.create<StreamingContentType>()
    val startStreamContent = BehaviorSubject.create<StreamingContentType>()
    val selectedSleeptimerOption = BehaviorSubject.create<SleeptimerOption>()
    val isInBackground = BehaviorSubject.createDefault(false)
    /**
     * Emits true each time a seek is applied, rejected or replaced by a new stream start.
     */
    val resetSeekDiffValue = PublishSubject.create<Boolean>()

    /**
     * The active player. getPlayer reads it first, and the private player property writes into it.
     */
    val iPlayer = BehaviorSubject.create<IPlayer>()

    /**
     * Margin in milliseconds used by hasLivePause: live pause is offered only when the
     * instant-restart window starts more than 3 s before the current position.
     */
    private val playPauseSaving = 3000L
    /**
     * A cold Single: each subscription in restartWidgetFadeOut starts a fresh 5-second countdown.
     */
    private val timerOfFiveSeconds = Single.timer(5, TimeUnit.SECONDS)
    /**
     * A var because setupCustomPlayer swaps in a new instance. Checks such as getPlayer() ==
     * customPlayer compare against whichever instance is current.
     */
    private var customPlayer = CustomPlayer(streamingManager, adManager)

    /**
     * Last fallback of getPlayer when neither iPlayer nor the streaming manager holds a player, so
     * getPlayer never returns null.
     */
    private val placeholderPlayer = PlayerImpl(streamingManager)

    /**
     * For TV and radio this is the EPG entry of the content. For recordings streamContentConsumer
     * posts the recording itself here.
     */
    var program = MutableLiveData<ProgramEntry.Epg?>()
    val previousProgram = MutableLiveData<ProgramEntry.Epg?>()
    val nextProgram = MutableLiveData<ProgramEntry.Epg?>()

    var channel = MutableLiveData<ChannelData?>()

    var isUserSeeking = MutableLiveData<Boolean>()
    var isLiveStreamingLiveData = MutableLiveData<Boolean>()
    val channelSorter = MutableLiveData<String>()
    /**
     * Holds View.VISIBLE or View.INVISIBLE. toggleWidgetVisibility and restartWidgetFadeOut drive
     * it, and init starts it at INVISIBLE.
     */
    val widgetVisibility = MutableLiveData<Int>()
    val isInRemoteMode = MutableLiveData<Boolean>()
    val isBuffering = MutableLiveData<Boolean>()
    val textViewTimeProgress = MutableLiveData<String>()
    val textViewTimeDuration = MutableLiveData<String>()
    val textViewTimeStart = MutableLiveData<String>()
    /**
     * Both flags follow the player's debounced isPlaying stream set up in init. The play and pause
     * methods also post isPlayerPaused directly.
     */
    var isPlaying = MutableLiveData(false)
    var isPlayerPaused = MutableLiveData(false)
    var isPortrait = MutableLiveData<Boolean>()
    val seekbarProgress = MutableLiveData<Int>()
    val seekbarSecondaryProgress = MutableLiveData<Int>()
    val seekbarProgressMax = MutableLiveData<Int>()
    val isPlayerMinimized = MutableLiveData<Boolean>()
    val playerState = MutableLiveData<VOOSMPType.VO_OSMP_STATE>()
    val error = MutableLiveData<Throwable>()
    val aspectRatio = MutableLiveData<Double>()
    val channels = MutableLiveData<List<ChannelData>>()

    /**
     * TV channels paired with their current program, filled by startLoadingZapperData.
     * getProgramNow looks programs up here, so live-rights checks and channel zapping find no
     * current program until this list has loaded.
     */
    var channelProgramData = MutableLiveData<List<Pair<ChannelData, ProgramEntry?>>>()

    val endOfFileEvent = MutableLiveData<StreamingContentType>()
    val isRadioAnimationEnabled = MutableLiveData<Boolean>()
    val contentType = MutableLiveData<StreamingContentType>()
    val thumbnailPreview = MutableLiveData<String>()
    val hideThumbnail = MutableLiveData<Boolean>()
    val remoteConnectedDeviceName = MutableLiveData<String>()
    val playerAssets = MutableLiveData<Resource<PLayerAssets>>()
    val isPipSupported = MutableLiveData<Boolean>()

    val minSeekProgress = MutableLiveData<Float>()
    val maxSeekProgress = MutableLiveData<Float>()
    val liveSeekProgress = MutableLiveData<Float>()
    val posSeekProgress = MutableLiveData<Float>()
    val liveMarkerIsVisible = MutableLiveData<Boolean>()
    val isUserZapping = MutableLiveData(false)
    /**
     * isLiveAllowed and isRestartAllowed are written by checkIfLiveIsAllowed and
     * checkIfRestartIsAllowed, and isPlayingInTimeShift by updateSeekbar. Each posts only when the
     * value changes.
     */
    val isLiveAllowed = MutableLiveData(false)
    val isRestartAllowed = MutableLiveData(false)
    val isPlayingInTimeShift = MutableLiveData(false)

    /**
     * compositeDisposable holds the view model's long-lived subscriptions. The second set holds
     * only the per-minute zapper reload and is cleared before each reload, so a reload replaces
     * the previous one.
     */
    val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()

    private val exoPlayerInterceptor = Gt12CustomInterceptor()
    /**
     * Both interceptors are network interceptors on the client that feeds ExoPlayer's data
     * sources, so every media request made by exoPlayer passes through them in this order.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(StethoInterceptor())
        .addNetworkInterceptor(exoPlayerInterceptor)
        .build()
    /**
     * A single ExoPlayer built with the view model, loading media through the OkHttp client above.
     * setupPlayer and setupCustomPlayer hand this same instance to each player they set up.
     */
    private val exoPlayer = ExoPlayer.Builder(app.applicationContext).setMediaSourceFactory(
        DefaultMediaSourceFactory(
            OkHttpDataSource.Factory(
                okHttpClient
            )
        )
    ).build()
    /**
     * Repeats updatePvrWatchTime while a recording plays. init disposes and, if still needed,
     * restarts it on every change of the player's playing state.
     */
    private var pvrWatchTimeTimerDisposable: Disposable? = null

    /**
     * combineLatest emits again whenever either the channel list or the current programs change.
     * Each TV channel is paired with the first current program whose channel equals the channel's
     * systemName, or with null. For example, channels [A, B] with a current program only for A
     * give [(A, programA), (B, null)].
     */
    private val zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry?>>> = Observable.combineLatest(
        channelDataRepository.tvChannels,
        programRepository.programNow(),
        BiFunction { channels: List<ChannelData>, now: List<ProgramEntry> ->
            val out = mutableListOf<Pair<ChannelData, ProgramEntry?>>()
            for (channel in channels) {
                out.add(Pair(channel, now.find { it.channel == channel.systemName }))
            }

            out
        }
    )

    // -1 means no parental protection, a missing level falls back to 18
    private val parentalControlCompletable = Completable.create {
        // Completable.create runs this body again on every subscription, so the granted level and
        // the content's rating are read when streamContentConsumer subscribes, not when the field
        // is created. Example: rating 16 with granted level 12 fails with PARENTAL_LOCKED_ERROR; a
        // content without a rating counts as 0 and always passes.
        val grantedFsk = parentalControlManager.getTemporaryGrantedFskLevel().value
        if (grantedFsk == -1) {
            it.onComplete()
        } else if ((streamingManager.getStreamContentSubject().value?.parentalRating
                ?: 0) > (parentalControlManager.getTemporaryGrantedFskLevel().value
                ?: 18)
        ) {
            // The message must stay equal to PARENTAL_LOCKED_ERROR, because startUnlockedContent
            // and onRetryButtonClicked match on it.
            it.onError(Throwable("PARENTAL_LOCKED_ERROR"))
        } else {
            it.onComplete()
        }
    }

    /**
     * Fails with ADULT_LOCKED_ERROR only for adult content that is not yet marked
     * isAlreadyProofed. startUnlockedContent sets that mark before it re-requests the content, so
     * the second pass completes.
     */
    private val adultControlCompletable = Completable.create {
        val adultContent = streamingManager.getStreamContentSubject().value
        if (adultContent != null && adultContent.isAdult) {
            if (adultContent.isAlreadyProofed) {
                it.onComplete()
            } else {
                it.onError(Throwable("ADULT_LOCKED_ERROR"))
            }
        } else {
            it.onComplete()
        }
    }

    /**
     * Subscribed in openPlayer to the granted parental level, so a change of level during playback
     * is checked at once against the rating of the content in contentType. Example: the level
     * drops to 12 while a program rated 16 plays, so the player stops and a PARENTAL_LOCKED_ERROR
     * is posted. A level of -1 never blocks.
     */
    private val parentControlConsumer = Consumer<Int> {
        if (it == -1) {
            return@Consumer
        }

        if ((contentType.value?.parentalRating
                ?: 0) > it
        ) {
            Timber.e("throw PARENTAL_CONTROL_ERROR")
            error.postValue(Throwable("PARENTAL_LOCKED_ERROR"))
            player.stop()
        }
    }

    /**
     * Handles every new stream content in a fixed order. It updates LiveData and the seekbar, runs
     * the parental check and then the adult check, and only after both pass checks live and
     * restart rights, accesses the stream, starts playback and calls openPlayer. A failed check
     * posts its Throwable and starts nothing.
     */
    private val streamContentConsumer = Consumer<StreamingContentType> { streamContent ->
        if (player == customPlayer && !streamContent.withOutLoadingPlaylist) {
            // The running custom player's timer is kept only when the new content reuses the
            // loaded playlist.
            customPlayer.stopTimer()
        }

        // Cancelled so that an auto-resume scheduled while the previous content was paused cannot
        // toggle playback of this one.
        resumeTimerDisposable?.dispose()

        if (streamContent is StreamingContentTypeTv) {
            // Example: an instant-restart content whose program lasts 3600 s and whose SD fallback
            // program lasts 5400 s stores 5400, the longer of the two.
            if (streamContent.instantRestart && instantRestartProgramDuration == 0) {
                instantRestartProgramDuration = max(
                    streamContent.program?.duration ?: 0,
                    streamContent.program?.fallbackEPG?.duration ?: 0
                )
            } else if (!streamContent.isAutoStarted) {
                instantRestartProgramDuration = 0
            }
        }

        // Posted before the rights checks, so parentControlConsumer compares later level changes
        // against this content.
        contentType.postValue(streamContent)

        // Auto-started content leaves isLiveStreaming as it was, which keeps the live state across
        // automatic follow-up content.
        if (!streamContent.isAutoStarted) {
            Timber.e("streamContentConsumer, content = $streamContent")
            isLiveStreaming.onNext(streamContent.isLiveStreaming)
        }
        // Cleared so that neighbours of the previous program are never offered. For TV,
        // loadPreviousAndNextTvProgram fills them again once the repository answers.
        previousProgram.postValue(null)
        nextProgram.postValue(null)
        zapperContent.onNext(streamContent)
        if (streamContent is StreamingContentTypeTv) {
            program.postValue(streamContent.program)
            channel.postValue(streamContent.channel)
            loadPreviousAndNextTvProgram(streamContent.channel, streamContent.program)
            // The program image is shown as a preview only when a new playlist loads and the
            // content was not switched by a seek or play during playback.
            if (!streamContent.withOutLoadingPlaylist && !switchedStreamDuringPlayback) {
                thumbnailPreview.postValue(streamContent.program?.image)
            }
            Timber.e("streamContentConsumer, type = tv")
        } else if (streamContent is StreamingContentTypeRadio) {
            program.postValue(streamContent.program)
            channel.postValue(streamContent.channel)
            if (!streamContent.withOutLoadingPlaylist && !switchedStreamDuringPlayback) {
                thumbnailPreview.postValue(streamContent.program?.image)
            }
            Timber.e("streamContentConsumer, type = radio")
        } else if (streamContent is StreamingContentTypeRecording) {
            program.postValue(streamContent.recording)
            // The recording's channel is found by matching its chName against each channel's
            // systemName or its sub channel's systemName, and in both cases the outer channel is
            // posted. If nothing matches, the channel LiveData keeps its previous value.
            val channel = channels.value?.find {
                streamContent.recording.chName == it.systemName || streamContent.recording.chName == it.subChannel?.systemName
            }
            if (channel != null)
                this.channel.postValue(channel)
            if (!streamContent.withOutLoadingPlaylist && !switchedStreamDuringPlayback) {
                thumbnailPreview.postValue(streamContent.recording.image)
            }
            // Recordings always allow restarting, whatever the channel rights say.
            isRestartAllowed.postValue(true)

            Timber.e("streamContentConsumer, content: name = ${streamContent.recording.name}" +
                    ", type = recording")
        }
        // Content flagged doNotDisturbUserFlow gets its seekbar before the rights checks run, and
        // other content gets it only after the checks pass. A switch made during playback skips
        // both, so the player's seekbar keeps its position.
        if(!switchedStreamDuringPlayback && streamContent.doNotDisturbUserFlow) {
            initialSeekbarUpdate(streamContent)
        }
        findChannelSorter(streamContent.channelData)
        // The adult check runs only after the parental check completes, and both run on the io
        // scheduler while the result is handled on the main thread.
        parentalControlCompletable.andThen(adultControlCompletable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkIfLiveIsAllowed(streamContent)
                checkIfRestartIsAllowed(streamContent)

                Timber.e("checkStreamingRightsCompletable, streamContent.shouldBeStarted = ${streamContent.shouldBeStarted}")
                // StreamingContentTypeOff is never started, even when shouldBeStarted is set.
                if (streamContent.shouldBeStarted && streamContent !is StreamingContentTypeOff) {
                    // If accessStream returns null, nothing starts. On success, writing player
                    // pushes the resolved player into iPlayer, so iPlayer holds a value even when
                    // the player came from the streaming manager or the placeholder, and the
                    // stream data is kept for the ad checks.
                    streamContent.accessStream()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                        player = getPlayer()
                        streamObject = it.data
                        player.startPlayback(streamContent, it, switchedStreamDuringPlayback)
                    }, {
                        // openPlayer still runs on failure, so the seekbar and seek subscriptions
                        // exist for the failed content.
                        openPlayer()
                        if (it is NoStreamAllowedThrowable) {
                            // Only the no-internet-account reason gets its own message. Every
                            // other failure, typed or not, is posted as NO_STREAM_ALLOWED.
                            if (it.reason == NoStreamAllowedReason.NO_INTERNET_ACCOUNT.reason) {
                                error.postValue(Throwable(NO_INTERNET_ACCOUNT_ERROR))
                            } else {
                                error.postValue(Throwable(NO_STREAM_ALLOWED))
                            }
                        } else {
                            error.postValue(Throwable(NO_STREAM_ALLOWED))
                        }
                    })
                }
                if (!switchedStreamDuringPlayback && !streamContent.doNotDisturbUserFlow) {
                    initialSeekbarUpdate(streamContent)
                }
                // Rewires all player subscriptions for this content. Each block in openPlayer
                // disposes its predecessor, so repeated calls replace the subscriptions rather
                // than add to them.
                openPlayer()
                // The flag is consumed here, and only on this success path.
                switchedStreamDuringPlayback = false
                Timber.e("checkStreamingRightsCompletable")
            }, {
                // The Throwable here carries PARENTAL_LOCKED_ERROR or ADULT_LOCKED_ERROR, which
                // the unlock and retry paths match on.
                error.postValue(it)
            })
            .addTo(compositeDisposable)
    }
    /**
     * Set to true just before a seek or a play starts another stream. It stops
     * streamContentConsumer from resetting the thumbnail and seekbar and is passed to
     * startPlayback.
     */
    var switchedStreamDuringPlayback = false

    private var streamContentDisposable: Disposable? = null

    @Inject
    lateinit var vastService: VastService
    private var deviceTypeDisposable: Disposable? = null
    /**
     * Device type last seen by the subscription in openPlayer. It stays null until the first
     * emission, which is only recorded and never treated as a change.
     */
    private var deviceType: DeviceType? = null
    /**
     * Stream data of the last successful stream access. Ad-block checks in updateSeekbar and
     * getEndDateForSeeking run only when it is set.
     */
    var streamObject: StreamObject? = null
    var seekingDiff: Int = 0
    private var timeCalcConsumer: Consumer<Long>? = null

    private var uiUpdateObserver: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null
    private var assetsDisposable: Disposable? = null
    private var timeProgressDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var smoothSeekbarDisposable: Disposable? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var timerOfFiveSecondsDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var parentalLevelDisposable: Disposable? = null
    private var channelSorterDisposable: Disposable? = null

    /**
     * Set by instantRestartSeek. The next debounced seek event is then dropped and cleared,
     * because the newly started stream already opens at the computed position.
     */
    internal var skipFirstSeekPositionDate = false

    // Reports the PVR watch time every 15 seconds
    private fun startPvrWatchTimeTimer(): Disposable {
        // The first tick comes 15 s after the subscription and later ticks every 15 s, all on a
        // new thread. init starts and stops this timer as a recording starts and stops playing.
        return Observable.interval(
                15L,
                15L,
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({ updatePvrWatchTime() }, { throwable -> Timber.e(throwable) })
    }

    /**
     * Called by the 15-second timer and by the streaming manager's callback set in init. It does
     * nothing unless the current content is a recording.
     */
    fun updatePvrWatchTime() {
        val pvrData = streamingManager.getStreamContentSubject().value
        if (pvrData is StreamingContentTypeRecording) {

            // player position is in milliseconds, the watch time is sent in seconds
            val currentWatchTime = (getPlayer().position / 1000).toInt()

            // Example: a position of 12,500 ms is sent as 12 s, while 5,999 ms gives 5 and is not
            // sent; only 6 s and more are reported. Failures are logged only.
            if (currentWatchTime > 5) {
                recordingRepository.updateWatchTime(pvrData.recording.jobId, currentWatchTime)
                        .subscribeOn(Schedulers.io())
                        .subscribe { _, throwable -> if (throwable != null) Timber.e(throwable) }
            }
        }
    }

    /**
     * Builds the first seekbar straight from the content's seekbar dates: live content starts at
     * the current time, everything else at its start date. The seekbar goes to the player's own
     * subject, and openPlayer relays it into streamSeekBarData.
     */
    private fun initialSeekbarUpdate(streamContent: StreamingContentType) {
        val startForSeekbar: DateTime = streamContent.startDateForSeekbar
        val endForSeekbar: DateTime = streamContent.endDateForSeekbar
        val startAbsolute: DateTime = streamContent.startDateForSeekbar
        val endAbsolute: DateTime = streamContent.endDateForSeekbar
        val current: DateTime = if (streamContent.isLiveStreaming) DateTime.now() else streamContent.startDateForSeekbar

        val streamingSeekbar = StreamingSeekbar(startForSeekbar, endForSeekbar, current, endAbsolute, startAbsolute)
        var player = getPlayer()
        player.streamingSeekbar.onNext(streamingSeekbar)
    }

    fun invalidateEpgCache() {
        programRepository.invalidateEpgCache()
    }

    /**
     * Chooses by the debounced isPlaying LiveData. Pausing marks the stream as not live and, for
     * TV, schedules the auto-resume. Playing goes through handleOnPlayProgram, which may start
     * another stream instead of resuming, and both paths restart the fade-out of the controls.
     */
    fun togglePlayPause(view: View?) {
        Timber.e("togglePlayPause, isPlaying = " + isPlaying.value.toString())

        resumeTimerDisposable?.dispose()

        if (isPlaying.value == true) {
            isLiveStreaming.onNext(false)
            handleOnPauseProgram()
            pausePlayer()
            isPlayerPaused.postValue(true)
        } else {
            handleOnPlayProgram()
            isPlayerPaused.postValue(false)
        }

        restartWidgetFadeOut()
    }

    /**
     * A single OK button with no action, so the box only informs.
     */
    fun showPauseDeactivatedMessageBox() {

        val context: Context = getApplication<Application>()

        uiManager.messageBoxSubject.onNext(
            MessageBoxModel(
                getLabel(context, Label.txt_messagebox_title_livepause),
                getLabel(context, Label.txt_nolivepause_messagebox),
                MessageBoxModel.Orientation.HORIZONTAL,
                listOf(
                    MessageBoxModel.ActionData(
                        null,
                        getLabel(context, Label.txt_ok),
                        true
                    )
                )
            )
        )
    }

    // Falls back to the streaming manager's player, then to the placeholder player
    internal fun getPlayer(): IPlayer {
        return iPlayer.value ?: streamingManager.iPlayerSubject.value ?: placeholderPlayer
    }

    /**
     * Every read resolves through getPlayer, and every write goes into iPlayer. Assigning this
     * property therefore changes the player for all switchMap subscriptions in init.
     */
    private var player: IPlayer
        @JvmName("player") get() = getPlayer()
        set(value) = iPlayer.onNext(value)

    /**
     * Result kind of getAllowedProgram. NONE means nothing may play; onSeek and startProgramOnSeek
     * choose how to seek or start from the other three.
     */
    enum class ProgramType {
        NONE,

        LIVE,

        REPLAY,

        INSTANT_RESTART
    }

    /**
     * TV only, and only once a seekbar exists. Example with no stored restart length: live pause
     * 30 min and a 3600 s program give a window start of now minus 90 min, and pause is allowed
     * when that start lies more than 3 s before the position and the channel's live-pause duration
     * is above 0. The sub channel decides instead when its window starts earlier.
     */
    fun hasLivePause(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            val seekBarData = streamSeekBarData.value
            if (this == null || seekBarData == null) return false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            if (!Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, this.instantRestart || this.live)) return false

            val channelStartDate = getInstantRestartStartDate(channel, program, DateTime.now())

            if (channel.subChannel != null && program?.fallbackEPG != null) {
                val subChannelStartDate = getInstantRestartStartDate(channel.subChannel!!, program?.fallbackEPG!!, DateTime.now())
                if (subChannelStartDate < channelStartDate) {
                    return channel.subChannel?.livePauseDuration ?: 0L > 0 && subChannelStartDate < (seekBarData.positionDate - playPauseSaving)
                }
            }

            return channel.livePauseDuration ?: 0L > 0 && channelStartDate < (seekBarData.positionDate - playPauseSaving)
        }
    }

    /**
     * TV only. It uses the device type from the rights repository, or MobileOtt when none is
     * known.
     */
    fun hasTimeShift(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            return Util.isWatchingTimeShiftAllowed(channel, program, deviceType, getApplication<Application>().applicationContext)
        }
    }

    /**
     * The rights check is forced with true. Reverse seeking during pause then needs the channel's
     * own flag, or the sub channel's flag while the content is instant restart or live.
     */
    fun isPauseSeekReverseAvailable(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val isAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, true)
            return isAllowed && (channel.pauseSeekReverse || (channel.subChannel?.pauseSeekReverse == true && (this.instantRestart || this.live)))
        }
    }

    /**
     * Mirrors isPauseSeekReverseAvailable with the forward flags of the channel and its sub
     * channel.
     */
    fun isPauseSeekForwardAvailable(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val isAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, true)
            return isAllowed && (channel.pauseSeekForward || (channel.subChannel?.pauseSeekForward == true && (this.instantRestart || this.live)))
        }
    }

    /**
     * Prefers the isLiveStreaming subject and falls back to the player's own flag.
     */
    fun isPlayingLive(): Boolean {
        return isLiveStreaming.value ?: player.isLiveStreaming
    }

    /**
     * Example for a channel with time shift: a max position of 3,600,000 ms and a position of
     * 3,590,000 ms are 10 s apart, under the 15-second tolerance, so the zapper counts as live.
     */
    fun isZapperLive(): Boolean {
        // A channel without time shift is always live; otherwise live means being close to the live edge
        return when (val value = streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> value.channel.timehiftDurationIncludingFallback == 0
            is StreamingContentTypeRadio -> value.channel.timehiftDurationIncludingFallback == 0
            else -> false
        }
                || (player.isLiveStreaming && player.maxPosition - player.position < DURATION_15_SEC_IN_MILLIS)
    }

    /**
     * The paused flag is posted before the player acts, for both pause and play.
     */
    fun pausePlayer() {
        isPlayerPaused.postValue(true)
        player.pause()
    }

    fun playPlayer() {
        isPlayerPaused.postValue(false)
        player.play()
    }

    /**
     * The auto-resume waits position minus minimum time. The minimum time moves forward with the
     * clock, so it reaches the paused position just as the timer fires. Example: paused at 19:00
     * with a minimum of 18:30 resumes through togglePlayPause after 30 minutes. A null minimum
     * time counts as 0.
     */
    private fun handleOnPauseProgram() {
        if (!isTvContent()) return

        val channel = channel.value ?: return
        val program = program.value ?: return
        val streamSeekBarData = streamSeekBarData.value ?: return
        val positionDate = streamSeekBarData.positionDate.millis

        val minimumTime = getMinimumTime(channel, program)
        val minDate = minimumTime?.millis ?: 0L

        val millis = positionDate - minDate

        Timber.e("resumeTimerDisposable millis = $millis")

        resumeTimerDisposable = Single.timer(millis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    Timber.e("resumeTimerDisposable togglePlayPause")
                    togglePlayPause(null)
                }) { error ->
                    Timber.e(error)
                }
    }

    /**
     * Non-TV content just plays. TV content asks getAllowedProgram what may play at the paused
     * position. If that is the same channel and program but needs instant restart while the
     * content is not one, the stream restarts at the offset; a different channel or program is
     * started instead, after a prompt for SD fallback. Example: paused at 19:10 in a program
     * starting at 19:00 gives an offset of 600,000 ms.
     */
    fun handleOnPlayProgram() {
        if (!isTvContent()) {
            player.play()
            return
        }

        val streamSeekBarData = streamSeekBarData.value ?: return

        Timber.e("handleOnPlayProgram isLive = ${(streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live}")

        val channel = channel.value
        val program = program.value

        val allowedProgram = getAllowedProgram(
                channel,
                program,
                streamSeekBarData.positionDate,
                DateTime.now(),
                false,
                (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live ?: false
        )

        // When nothing is allowed at the paused position, playback stays paused.
        if (allowedProgram.channel == null || allowedProgram.program == null) return

        if (allowedProgram.channel == this.channel.value && allowedProgram.program == this.program.value) {
            if ((streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart != true
                && allowedProgram.programType == ProgramType.INSTANT_RESTART) {
                val position = streamSeekBarData.positionDate.millis - allowedProgram.program.actualStartDate.toDateTime().millis
                switchedStreamDuringPlayback = true
                startInstantRestartProgram(allowedProgram, position)
            } else {
                player.play()
            }
        } else {
            val application = getApplication<Application>()
            val streamStartAction: () -> Unit = {
                val position = streamSeekBarData.positionDate.millis - allowedProgram.program.actualStartDate.toDateTime().millis
                switchedStreamDuringPlayback = true
                startInstantRestartProgram(allowedProgram, position)
            }
            // Runs when the prompt's check box is ticked: it stores the SD fallback choice on the
            // server and in the local provider parameters.
            val onProviderParamApplied: () -> Unit = {
                settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                        .subscribe { _: Any?, _: Any? -> }.addTo(compositeDisposable)
                PrefManager.getInstance(application).providerParams?.sdFallbackValue = SDFallbackValue.YES
            }

            // The prompt appears only for an SD fallback and only while the user's preference
            // still asks for it; otherwise the stream starts at once.
            if (allowedProgram.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                uiManager.messageBoxSubject.onNext(
                    MessageBoxModel(
                        title = getLabel(application, Label.txt_messagebox_title_replay),
                        message = getLabel(application, Label.txt_pause_play_fallback, this.channel.value?.displayName, allowedProgram.channel?.displayName),
                        orientation = MessageBoxModel.Orientation.HORIZONTAL,
                        actions = listOf(
                            MessageBoxModel.ActionData(streamStartAction, getLabel(application, Label.txt_yes), true),
                            MessageBoxModel.ActionData(null, getLabel(application, Label.txt_no), true)
                        ),
                        checkBoxOption = MessageBoxModel.CheckBoxOption(
                            onProviderParamApplied,
                            getLabel(application, Label.txt_messagebox_hint),
                            false,
                            getLabel(application, Label.txt_yes)
                        )
                    )
                )
            } else {
                streamStartAction()
            }
        }
    }
    //endregion

    fun toggleWidgetVisibility(restartWidgetTimer: Boolean = false) {
        // In remote mode the controls always stay visible. A visible widget hides at once and its
        // fade timer is cancelled, unless restartWidgetTimer is set, in which case the widget is
        // shown again and the 5-second fade-out starts over.
        Timber.e("onPlayerViewClicked")
        if (isInRemoteMode.value == true) {
            widgetVisibility.postValue(View.VISIBLE)
        } else if (widgetVisibility.value == View.VISIBLE && !restartWidgetTimer) {
            widgetVisibility.postValue(View.INVISIBLE)
            timerOfFiveSecondsDisposable?.dispose()
        } else {
            widgetVisibility.postValue(View.VISIBLE)
            restartWidgetFadeOut()
        }
    }

    //region seeking behavior
    fun onProgressChanged(seekProgress: Float) {
        // seekProgress is a fraction of the content's duration, and only a preview date is
        // emitted; the debounced handler in openPlayer carries out the seek. Example: a TV program
        // of 3600 s starting at 20:00 with progress 0.25 gives 20:15. Content without a start date
        // uses the epoch, and the time text is then formatted without a start date.
        restartWidgetFadeOut()

        // duration of the current content in seconds
        val durationContent = streamingManager.streamContentSubject.value as StreamingContentType?
        val durationSeconds: Long = when (durationContent) {
            is StreamingContentTypeTv -> durationContent.program?.actualDuration?.toLong() ?: 0L
            is StreamingContentTypeRadio -> durationContent.program?.actualDuration?.toLong() ?: 0L
            is StreamingContentTypeRecording -> {
                val recording: Recording? = durationContent.recording
                recording?.duration?.toLong() ?: 0L
            }
            else -> 0L
        }

        //add time from progress to start date for seekbar
        val durationMillis = durationSeconds * 1000
        val startDate: DateTime = when (val startContent = streamingManager.streamContentSubject.value as StreamingContentType?) {
            is StreamingContentTypeTv -> startContent.startDateForSeekbar
            is StreamingContentTypeRadio -> startContent.startDateForSeekbar
            is StreamingContentTypeRecording -> startContent.startDateForSeekbar
            else -> DateTime(0L)
        }
        val hasStartDate = startDate != DateTime(0L)
        val shiftedStartDate: DateTime = startDate.plusMillis((durationMillis * seekProgress).toInt())
        seekPositionDate.onNext(SeekPositionDate(shiftedStartDate))
        Timber.e("seekingProgressDate = ${seekPositionDate.value?.seekDatePosition?.toString("HH:mm:ss")}")
        textViewTimeProgress.postValue(Util.getFormattedPlayerTime24h(seekPositionDate.value?.seekDatePosition?.millis ?: 0, hasStartDate))
    }
    //endregion


    fun startUnlockedContent() {
        // After the user unlocks a parental or adult lock, the current content is marked proofed
        // and requested again, starting at progress 1 unless it is live. Without a lock error, the
        // consumer resubscribes to the manager's content subject; the subject replays its current
        // value at once, so that content runs through streamContentConsumer again with
        // shouldBeStarted set.
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            with(streamingManager.streamContentSubject.value as StreamingContentType?) {
                this?.isAutoStarted = false
                this?.shouldBeStarted = true
                this?.isAlreadyProofed = true
                this?.withOutLoadingPlaylist = false
                if (this != null && !this.isLiveStreaming) {
                    this.progress = 1
                }
                this?.let { streamingManager.requestedStreamContent.onNext(it) }
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            with(streamingManager.streamContentSubject.value as StreamingContentType?) {
                this?.isAutoStarted = false
                this?.shouldBeStarted = true
                this?.isAlreadyProofed = true
                this?.withOutLoadingPlaylist = false
                if (this != null && !this.isLiveStreaming) {
                    this.progress = 1
                }
                this?.let { streamingManager.requestedStreamContent.onNext(it) }
            }
        }
        else
        if (streamingManager.streamContentSubject.hasValue()) {
                streamContentDisposable?.dispose()
                with (streamingManager.streamContentSubject.value as StreamingContentType?) {
                    this?.shouldBeStarted = true
                }
                streamContentDisposable =
                    streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
            }

    }

    //region player
    fun stopPlayer(withStopStreaming: Boolean = true) {
        // Disposes the status, seek, seekbar and time-progress subscriptions so that none act on
        // the stopped player. The seek-preview, device-type and parental-level subscriptions stay
        // until openPlayer replaces them. Streaming is stopped in the manager as well unless told
        // otherwise.
        Timber.e("stopPlayer")
        streamStatusDisposable?.dispose()
        setPositionAfterSeekingDisposable?.dispose()
        smoothSeekbarDisposable?. dispose()
        streamingSeekbarDisposable?.dispose()
        timeProgressDisposable?.dispose()
        this.player.stop()
        if (withStopStreaming) {
            streamingManager.stopStreaming()
        }
    }

    fun suspendPlayer(keepAudio: Boolean = true) {
        // keepAudio chooses between the player's suspend and its suspend without audio.
        if (keepAudio) {
            player.suspend()
        } else {
            player.suspendWithoutAudio()
        }
    }

    fun setPlayerVolume(vol: Float) {
        player.setVolume(vol)
    }

    fun setupPlayer(view: voSurfaceView, imaVideoPlayerView: StyledPlayerView? = null) {
        Timber.e("setupPlayer")
        // Always passes the application context and the shared ExoPlayer to the current player.
        player.setup(context, view, exoPlayer, imaVideoPlayerView)
    }

    //region asset selection
    fun selectVideo(selectionId: Int) {
        // Each selection change refreshes playerAssets through requestPlayerAssetSelection;
        // clearAssetSelection does not refresh.
        player.assetSelection.selectVideo(selectionId)
        requestPlayerAssetSelection()
    }

    fun selectAudio(selectionId: Int) {
        player.assetSelection.selectAudio(selectionId)
        requestPlayerAssetSelection()
    }

    fun selectSubtitle(selectionId: Int) {
        player.assetSelection.selectSubtitle(selectionId)
        requestPlayerAssetSelection()
    }

    fun selectSleepTimer(id: Int) {
        player.assetSelection.selectSleeptimer(id)
        requestPlayerAssetSelection()
    }

    fun commitAssetSelection() {
        player.assetSelection.commitSelection()
        requestPlayerAssetSelection()
    }

    fun clearAssetSelection() {
        player.assetSelection.clearSelection()
    }
    //endregion

    fun setPlayerSurfaceChangeFinished() {
        player.setSurfaceChangeFinished()
    }

    fun setViewSize(width: Int, height: Int) {
        player.setViewSize(width, height)
    }

    fun couldBeResumed(view: voSurfaceView): Boolean {
        return player.couldBeResumed(view)
    }

    fun isPlayerInitialized() : Boolean {
        return player.isInitialized
    }

    fun openPlayer() {
        // The relay is bound to the player in iPlayer at call time, so after a player switch the
        // seekbar keeps following the old player until openPlayer runs again. With no player set,
        // no relay is created.
        streamingSeekbarFromPlayerDisposable?.dispose()
        streamingSeekbarFromPlayerDisposable = iPlayer.value
            ?.streamingSeekbar
            ?.subscribe {
                streamSeekBarData.onNext(it)
            }

        streamingSeekbarDisposable?.dispose()
        // Every seekbar tick from the player redraws the seekbar on the computation scheduler.
        streamingSeekbarDisposable = streamSeekBarData.subscribeOn(Schedulers.computation()).subscribe(
            {
                updateSeekbar()
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e("streamingSeekbarDisposable:" + it.message)
                    it.printStackTrace()
                } else {
                    Timber.w("streamingSeekbarDisposable:" + it.message)
                }
            }
        )

        seekPositionDateDisposable?.dispose()
        // While a seek date is pending, each new date redraws the seekbar as a preview; a cleared
        // date draws nothing here.
        seekPositionDateDisposable = seekPositionDate.subscribeOn(Schedulers.computation()).subscribe(
            { seekPositionDate ->
                seekPositionDate.seekDatePosition?.let {
                    updateSeekbar()
                }
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e(it)
                    it.printStackTrace()
                } else {
                    Timber.w(it)
                }
            }
        )

        deviceTypeDisposable?.dispose()
        // A change of device type re-submits the current position as a seek target, so the
        // debounced handler checks it again under the new type's rights.
        deviceTypeDisposable = rightsRepository.getDeviceType().subscribe (
            {
                if (
                    deviceType != null &&
                    it != deviceType
                ) {
                    val value = streamSeekBarData.value
                    if (value != null) {
                        seekPositionDate.onNext(SeekPositionDate(value.positionDate))
                    }
                }
                deviceType = it
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e(it)
                    it.printStackTrace()
                } else {
                    Timber.w(it)
                }
            }
        )


        // Applies the debounced seek position to the running stream once the user has stopped seeking
        setPositionAfterSeekingDisposable?.dispose()
        // After one second without a new seek date, the last date is paired with the latest
        // seekbar of the player that was active when openPlayer ran. Cleared dates pass through as
        // well and are ignored further down.
        setPositionAfterSeekingDisposable = seekPositionDate
                .filter { true }
                .debounce (1000, TimeUnit.MILLISECONDS)
                .withLatestFrom(getPlayer().streamingSeekbar, BiFunction{
                    t1: SeekPositionDate, t2: StreamingSeekbar -> Pair(t1, t2)
                })
                .subscribe(
                        consumer@ { (seekPositionDate, streamingSeekbar) ->
                            if (isUserSeeking.value == true) {
                                val seekPositionDate = this@PlayerViewModel.seekPositionDate.value
                                if (seekPositionDate != null) {
                                    this@PlayerViewModel.seekPositionDate.onNext(seekPositionDate)
                                    toggleWidgetVisibility(true)
                                    return@consumer
                                }
                            }

                            if (skipFirstSeekPositionDate) {
                                this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                skipFirstSeekPositionDate = false
                                return@consumer
                            }
                            // A cleared seek date does nothing, which stops the clearing emissions
                            // below from looping.
                            seekPositionDate.seekDatePosition?.let {
                                when (val streamContentTypeValue = streamingManager.streamContentSubject.value) {
                                    is StreamingContentTypeTv -> {
                                        // A channel that forbids forward or backward winding
                                        // rejects any seek in that direction against the current
                                        // position.
                                        if (
                                                it > streamingSeekbar.positionDate &&
                                                streamContentTypeValue.channel.forwardWinding == false) {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        if (
                                                it < streamingSeekbar.positionDate &&
                                                streamContentTypeValue.channel.backwardWinding == false) {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        // Only set when the live position comes from the server time
                                        var serverDateTime: DateTime? = null
                                        // The custom player supplies the live edge from its own
                                        // seekbar, and every other player uses the streaming
                                        // manager's server time.
                                        val livePosition: DateTime = getPlayer().let {
                                            if (it is CustomPlayer) {
                                                streamingSeekbar.livePosition
                                            } else {
                                                streamingManager.serverDateTime.also { serverTime -> serverDateTime = serverTime }
                                            }
                                        }
                                        var correctedPosition = it

                                        // The target is clamped to the program's bounds, then to
                                        // the live edge, then to the earliest seekable time.
                                        // Example: a program from 20:00 to 21:00 with a seek to
                                        // 21:10 and the live edge at 20:40 ends at 20:40.
                                        program.value?.let { program ->
                                            correctedPosition = if (it > program.actualEndDate.toDateTime()) {
                                                program.actualEndDate.toDateTime()
                                            } else if (it < program.actualStartDate.toDateTime()) {
                                                program.actualStartDate.toDateTime()
                                            } else {
                                                it
                                            }

                                            correctedPosition = if (correctedPosition > livePosition) {
                                                livePosition
                                            } else {
                                                channel.value?.let { channel ->
                                                    getMinimumTime(channel, program)
                                                        ?.let { minimumTime ->
                                                            if (correctedPosition < minimumTime) {
                                                                minimumTime
                                                            } else {
                                                                correctedPosition
                                                            }
                                                        }
                                                        ?: correctedPosition
                                                } ?: correctedPosition
                                            }
                                        }
                                        val allowedProgramAndPosition = getAllowedProgram(channel.value, program.value, correctedPosition, livePosition, false, streamingManager.streamContentSubject.value.let { value ->
                                            if (value is StreamingContentTypeTv) {
                                                value.live
                                            } else {
                                                false
                                            }
                                        })

                                        if (allowedProgramAndPosition.channel != null && allowedProgramAndPosition.program != null) {
                                            // Both offsets count from the start of the allowed
                                            // program. Example: program at 20:00, live edge at
                                            // 20:40 and a target of 20:15 give 2,400,000 ms and
                                            // 900,000 ms.
                                            var dateTimeTrans = livePosition.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                            var correctedTime = correctedPosition.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis


                                            // Keeps the offset between 0 and the program length.
                                            if (correctedTime > allowedProgramAndPosition.program.actualEndDate.toDateTime().millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                correctedTime = allowedProgramAndPosition.program.actualEndDate.toDateTime().millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                            } else if (correctedTime < 0) {
                                                correctedTime = 0
                                            }

                                            // The same channel and program seek inside the running
                                            // stream, further clamped to the seekbar's min and max
                                            // dates.
                                            if (allowedProgramAndPosition.channel == channel.value && allowedProgramAndPosition.program == program.value) {
                                                if (correctedTime > streamingSeekbar.maxDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                    correctedTime = streamingSeekbar.maxDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                } else if (correctedTime < streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                    correctedTime = streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                }

                                                // Players other than the set-top box count from the
                                                // start of the stream's window, not the program
                                                // start. Example: window start at 20:05 for a
                                                // program starting at 20:00 subtracts 300,000 ms, so
                                                // 900,000 becomes 600,000. A window that starts
                                                // before the program subtracts nothing.
                                                if (getPlayer() !is StbPlayer) {
                                                    var streamingTsRecTrans = streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                    if (streamingTsRecTrans < 0) {
                                                        streamingTsRecTrans = 0
                                                    }
                                                    correctedTime -= streamingTsRecTrans
                                                    dateTimeTrans -= streamingTsRecTrans
                                                }

                                                onSeek(allowedProgramAndPosition, correctedTime, dateTimeTrans, correctedPosition, streamContentTypeValue)
                                            } else {
                                                // Any other channel or program means starting a new
                                                // stream, after confirmation when it is an SD
                                                // fallback.
                                                val application = getApplication<Application>()
                                                val startProgramAction: () -> Unit = {
                                                    startProgramOnSeek(allowedProgramAndPosition, correctedTime, serverDateTime)
                                                }
                                                // Used by the No button and by artRoute alike: the
                                                // seek is dropped and the position stays.
                                                val resetPositionDateAction: () -> Unit = {
                                                    resetSeekDiffValue.onNext(true)
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                                // Ticking the box turns off this prompt for future
                                                // SD fallbacks.
                                                val checkBoxAction: () -> Unit = {
                                                    PrefManager.getInstance(application).setAskForSDFallback(false)
                                                }
                                                if (allowedProgramAndPosition.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                                                    val mbm = MessageBoxModel(
                                                        title = application.getLabel(Label.txt_messagebox_title_replay),
                                                        message = application.getLabel(Label.txt_replay_fallback, channel.value?.displayName, allowedProgramAndPosition.channel?.displayName),
                                                        orientation = MessageBoxModel.Orientation.HORIZONTAL,
                                                        actions = listOf(
                                                            MessageBoxModel.ActionData(
                                                                startProgramAction,
                                                                application.getLabel(Label.txt_yes),
                                                                true
                                                            ),
                                                            MessageBoxModel.ActionData(
                                                                resetPositionDateAction,
                                                                application.getLabel(Label.txt_no),
                                                                true
                                                            )
                                                        ),
                                                        checkBoxOption = MessageBoxModel.CheckBoxOption(
                                                            checkBoxAction,
                                                            application.getLabel(Label.txt_messagebox_hint),
                                                            false,
                                                            application.getLabel(Label.txt_yes)
                                                        ),
                                                        artRoute = { resetPositionDateAction() }
                                                    )
                                                    uiManager.messageBoxSubject.onNext(mbm)
                                                } else {
                                                    startProgramAction()
                                                }
                                            }
                                        } else {
                                            // When nothing may play at the target, the seek is
                                            // dropped after 100 ms and the stream stays where it
                                            // was.
                                            Single
                                                .timer(100, TimeUnit.MILLISECONDS)
                                                .subscribe { _ ->
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                        }
                                    }
                                    is StreamingContentTypeRecording -> {
                                        // For recordings, winding rights come from the recording's
                                        // channel's PVR flags. A recording without a channel name
                                        // rejects every seek; a channel name that matches no known
                                        // channel allows it.
                                        streamContentTypeValue.recording.chName?.let { chName ->
                                            if (it > streamingSeekbar.positionDate) {
                                                getChannel(chName)?.let {
                                                    if (it.pvrForwardWinding == false) {
                                                        resetSeekDiffValue.onNext(true)
                                                        this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                        return@consumer
                                                    }
                                                }
                                            }
                                            if (it < streamingSeekbar.positionDate) {
                                                getChannel(chName)?.let {
                                                    if (it.pvrBackwardWinding == false) {
                                                        resetSeekDiffValue.onNext(true)
                                                        this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                        return@consumer
                                                    }
                                                }
                                            }
                                        } ?: run {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        // The seek date's millis are used directly as the playback
                                        // position and clamped to 0 up to the seekbar's span.
                                        // Example: a span of 3,600,000 ms and a seek date of
                                        // 4,000,000 ms give 3,600,000.
                                        var correctedTime = it.millis
                                        val duration = streamingSeekbar.maxDate.millis - streamingSeekbar.minDate.millis

                                        if (correctedTime < 0) {
                                            correctedTime = 0
                                        } else if(correctedTime > duration) {
                                            correctedTime = duration
                                        }
                                        Timber.e("PlayerViewModel StreamingContentTypeRecording setPosition = $correctedTime")

                                        getPlayer().setPosition(correctedTime)
                                        isLiveStreaming.onNext(false)
                                        resetSeekDiffValue.onNext(true)

                                        Single
                                                .timer(100, TimeUnit.MILLISECONDS)
                                                .subscribe { _ ->
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                    }
                                }
                            }
                        },
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)

        // Reports the stream status while content is playing
        streamStatusDisposable?.dispose()
        // The 30-second interval makes every tick a distinct triple, and with the 2-second
        // debounce a status is sent about 2 s after playback opens and roughly every 30 s while
        // the player is playing and content is open.
        streamStatusDisposable = Observable
                .combineLatest(
                        iPlayer.value?.isPlaying(),
                        getPlayer().isContentOpened,
                        Observable.interval(0, 30, TimeUnit.SECONDS),
                        Function3 { isPlaying: Boolean, isContentOpened: Boolean, interval: Long -> Triple(isPlaying, isContentOpened, interval) }
                )
                .distinctUntilChanged()
                .filter {
                    it.first && it.second
                }
                .debounce (2, TimeUnit.SECONDS)
                .subscribe(
                        { (isPlaying, isContentOpened, interval) ->
                            iPlayer.value?.streamStatus?.let {
                                streamingManager.sendStatus(it)
                            }
                        },
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)

        // The previous parental-level subscription is disposed first, so a repeated call replaces
        // it.
        parentalLevelDisposable?.dispose()
        parentalLevelDisposable = parentalControlManager
                .temporaryGrantedFskLevel
                .subscribeOn(Schedulers.computation())
                .subscribe(parentControlConsumer,
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)
    }

    /**
     * Players that are not a BasePlayer yield an error resource instead of assets.
     */
    private val requestPlayerAssetSelectionSource: (BasePlayer?) -> Observable<Resource<PLayerAssets>> = { player ->
            player?.let { it.getPlayerAssets()}
                ?: Observable.just(Resource.error(NullPointerException("Wrong stream type")))
        }
    private val requestPlayerAssetSelectionFailure: (Throwable) -> Unit = { throwable ->
        Timber.e("requestPlayerAssetSelection: ${throwable.message}")
    }
    /**
     * Posts the channel's 1-based position in the TV list, padded to three digits. Example: index
     * 4 becomes "005"; a channel that is not in the list gives -1 and so "000".
     */
    private val findChannelSorterHandler : (List<ChannelData>, ChannelData) -> Unit = { tvList: List<ChannelData>, data: ChannelData ->
            val tvIndex: Int = tvList.indexOfFirst {
                data.id == it.id
            }

            channelSorter.postValue((tvIndex + 1).toString().padStart(3, '0'))
        }
    private val findChannelSorterFailure : (Throwable) -> Unit = { throwable ->
            Timber.e("findChannelSorter, findChannelSorterFailure ${throwable.message}")
        }
    private val findChannelSorterRadioFailure : (Throwable) -> Unit = { throwable ->
            Timber.e("findChannelSorter, startLoadingZapperDataTimerFailure ${throwable.message}")
        }
    private val startLoadingZapperDataFailure : (Throwable) -> Unit = { throwable ->
            Timber.e("startLoadingZapperData, Timer ${throwable.message}")
        }
    /**
     * On each zapper reload the live and restart flags are recomputed, because both depend on the
     * current programs in channelProgramData.
     */
    private val startLoadingZapperDataDisHandler : (List<Pair<ChannelData, ProgramEntry?>>) -> Unit = { channelProgramData ->
        this.channelProgramData.postValue(channelProgramData)
        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent!=null) {
            checkIfLiveIsAllowed(streamContent)
            checkIfRestartIsAllowed(streamContent)
        }
    }
    private val startLoadingZapperDataDisFailure : (Throwable) -> Unit = { throwable ->
        Timber.e("startLoadingZapperData, Timer ${throwable.message}")
    }
    private val startLoadingZapperDataTimerFailure : (Throwable) -> Unit = { throwable ->
        Timber.e("startLoadingZapperData, Timer ${throwable.message}")
    }


    fun destroyPlayerView() {
        getPlayer().setView(null)
    }

    /**
     * The parent channel is started only when its live rights are allowed for this program and
     * device type; otherwise the given channel starts.
     */
    fun watchChannel(channel: ChannelData, program: ProgramEntry.Epg?, deviceType: DeviceType?) {
        val parentChannel = channel.parentChannel
        if (parentChannel != null &&
            program != null &&
            deviceType != null &&
            Util.getWatchingLiveRights(parentChannel, program, deviceType, getApplication<Application>().applicationContext) == Right.ALLOWED
        ) {
            streamingManager.startChannelAction(parentChannel)
        } else {
            streamingManager.startChannelAction(channel)
        }
    }

    private fun restartWidgetFadeOut() {
        // The controls never fade while remote mode is on. After 5 s they hide only if
        // isUserSeeking is false; true or an unset value starts another 5-second round.
        if (isInRemoteMode.value == true) return
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds
            .subscribe {
                when (isUserSeeking.value) {
                    false -> widgetVisibility.postValue(View.INVISIBLE)
                    else -> restartWidgetFadeOut()

                }
            }.addTo(compositeDisposable)
    }

    fun findChannelSorter(channel: ChannelData?) {
        // A channel number from the data wins. Otherwise a TV channel's position follows the TV
        // list for as long as the subscription lives (until the next call), while the radio
        // branch, which also takes a null channel, reads the first radio list only.
        channelSorterDisposable?.dispose()
        if (channel?.number!=null) {
            channelSorter.postValue(channel.number!!)
        } else if (channel!=null && channel.isTV) {
            channelSorterDisposable = channelDataRepository.tvChannels
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { findChannelSorterHandler.invoke(it, channel) },
                    { findChannelSorterFailure.invoke(it) }
                ).addTo(compositeDisposable)
        }
        else {
            channelDataRepository.radioChannels
                .subscribeOn(Schedulers.io())
                .take(1)
                ?.subscribe ({ radioChannelList ->
                    val radioIndex: Int = radioChannelList.indexOfFirst {
                        channel?.id == it.id
                    }

                    channelSorter.postValue((radioIndex+1).toString().padStart(3, '0'))
                },
                    { findChannelSorterRadioFailure.invoke(it) }
                )?.addTo(compositeDisposable)
        }
    }

    fun startLoadingZapperData() {
        Timber.e("startLoadingZapperData")
        // One immediate load of channels with current programs. Each call also adds a further
        // per-minute reload.
        zapperObservable
            .take(1)
            .subscribeOn(Schedulers.io())
            .subscribe({ channelProgramData ->
                this.channelProgramData.postValue(channelProgramData)
                val streamContent = streamingManager.streamContentSubject.value
                if (streamContent!=null) {
                    checkIfLiveIsAllowed(streamContent)
                    checkIfRestartIsAllowed(streamContent)
                }
            }, { startLoadingZapperDataFailure.invoke(it) })

        // This method can be called at any second, so the first tick is delayed until the beginning
        // of the next minute; after that the zapper is reloaded every minute.
        val currentSecond = DateTime.now().secondOfMinute
        // Example: called at second 20, the first reload comes 41 s later, at second 1 of the next
        // minute, and then every 60 s. Reloads are skipped while the app is in the background.
        val nextMinTime = 61 - currentSecond
        Observable.interval(nextMinTime.toLong(), 60, TimeUnit.SECONDS)
            .subscribe({
                if (isInBackground.value == true) return@subscribe
                // Clearing first ends the previous reload's subscription, so only the newest
                // zapper subscription stays alive.
                disposable.clear()
                zapperObservable
                    .subscribeOn(Schedulers.io())
                    .subscribe({ startLoadingZapperDataDisHandler.invoke(it) },
                        { startLoadingZapperDataDisFailure.invoke(it) }
                    ).addTo(disposable)
                Timber.e("disposable size = ${disposable.size()}")
            }, { startLoadingZapperDataTimerFailure.invoke(it) }).addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Nothing is released while in remote mode or while radio plays. Otherwise the ads, view
        // and player are released, and the subscriptions are cleared only on TV builds.
        if (isInRemoteMode.value != true && contentType.value !is StreamingContentTypeRadio) {
            adManager.release()
            getPlayer().setView(null)
            getPlayer().cleanup()
            getPlayer().stop()
            Timber.e("$this, onCleared")
            if (VanekCore.getDefault()?.buildFlavor?.isTV == true) {
                clearDisposables()
            }
        }
    }

    fun clearDisposables() {
        compositeDisposable.clear()
        disposable.clear()
    }

    /**
     * The current position becomes the hand-over position only for recordings and for channels
     * with time shift (fallback included); everything else, or a missing position, gives -1.
     */
    private fun getProgressPositionForCasting() : Long = when (val streamContent = streamingManager.streamContentSubject.value) {
        is StreamingContentTypeTv ->
            if (streamContent.channel.hasTsIncludingFallback) iPlayer.value?.position else -1
        is StreamingContentTypeRadio ->
            if (streamContent.channel.hasTsIncludingFallback) iPlayer.value?.position else -1
        is StreamingContentTypeRecording -> iPlayer.value?.position
        else -> -1
    } ?: -1


    fun setupStbPlayer(device: RemoteDevice) {
        // The position is read from the old player before any player is stopped. The set-top box
        // player then becomes active, and the current content, unless it is Off, starts on it with
        // a loading resource.
        val nextPosition = getProgressPositionForCasting()

        Timber.e("setupStbPlayer, next openProgress = $nextPosition")
        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()
        stbPlayer.remoteDevice.onNext(device)
        iPlayer.onNext(stbPlayer)
        (streamingManager.streamContentSubject.value)?.also { streamingContentType ->
            if (streamingContentType !is StreamingContentTypeOff) {
                streamingContentType.progress = nextPosition.toInt()
                getPlayer().startPlayback(streamingContentType, Resource.loading(), false)
            }
        }
    }

    fun setupChromeCastPlayer(session: CastSession?) {
        // A null session does nothing. Otherwise the current position, or 0, is carried over to
        // the Chromecast player before the content restarts on it.
        Timber.e("setupChromeCastPlayer")
        session?.let {
            val nextPosition = iPlayer.value?.position ?: 0
            Timber.e("setupChromeCastPlayer!, next openProgress = $nextPosition")

            stbPlayer.stop()
            customPlayer.stop()
            chromeCastPlayer.setCastSession(session)
            iPlayer.onNext(chromeCastPlayer)
            streamingManager.streamContentSubject.value?.also { streamingContentType ->
                if (streamingContentType !is StreamingContentTypeOff) {
                    streamingContentType.progress = nextPosition.toInt()
                    iPlayer.value?.startPlayback(streamingContentType, Resource.loading(), false)
                }
            }
        }
    }

    fun setupCustomPlayer(view: voSurfaceView?) {
        // Position in whole seconds, for example 95,400 becomes 95. A new CustomPlayer replaces
        // the old one and is set up only when a view is given. The content is then published again
        // on the manager's subject with shouldBeStarted, so on TV builds streamContentConsumer
        // starts it; radio always restarts at 0.
        val nextPosition = (iPlayer.value?.position ?: 0) / 1000
        Timber.e("setupCustomPlayer, next openProgress = $nextPosition")
        stbPlayer.stop()
        stbPlayer.cleanup()
        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()
        customPlayer = CustomPlayer(streamingManager, adManager).apply {
            view?.let {
                setup(context, it, exoPlayer, null)
            }
        }
        iPlayer.onNext(customPlayer)
        streamingManager.streamContentSubject.value?.also { streamingContentType ->
            (streamingContentType as? StreamingContentTypeTv)?.live = isPlayingLive()
            streamingContentType.progress = if (streamingContentType is StreamingContentTypeRadio) {
                0
            } else {
                nextPosition.toInt()
            }
            streamingContentType.shouldBeStarted = true
            Timber.e("setupCustomPlayer, streamingManager.streamContentSubject.onNext(streamingContentType)")
            streamingManager.streamContentSubject.onNext(streamingContentType)
        }
    }

    fun requestPlayerAssetSelection() {
        assetsDisposable?.dispose()
        // switchMap follows player switches, so the assets always come from the active player.
        // Each call replaces the previous subscription.
        assetsDisposable = iPlayer.switchMap { player ->
            requestPlayerAssetSelectionSource.invoke(player as? BasePlayer)
        }.subscribe(
            { resource -> playerAssets.postValue(resource) },
            { throwable -> requestPlayerAssetSelectionFailure.invoke(throwable) }
        ).addTo(compositeDisposable)
    }

    fun onResumePlayer() {
        getPlayer().resumePlayer()
    }

    private fun contentIsPlayedLocally() =
        streamingManager.streamContentSubject.value !is StreamingContentTypeOff && iPlayer.value is CustomPlayer

    /**
     * Walks up to the top parent channel and program, then tries HD live (position within 5 s of
     * the live edge), HD replay inside the timeshift range and HD instant restart, in that order.
     * It then descends through the sub channels and their fallback EPG, trying the same three
     * there and marking the result as fallback. Example: position 20:59:57 with the live edge at
     * 21:00:00 picks LIVE if live rights allow it.
     */
    private fun getAllowedProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?,
        position: DateTime,
        livePosition: DateTime,
        autoStarted: Boolean,
        forceIgnoreInstantRestartActualProgramCheck: Boolean = false
    ): AllowedProgram {
        if (channel == null || program == null) {
            return AllowedProgram(null, null, false, ProgramType.NONE)
        }
        var ch: ChannelData = channel
        var pr: ProgramEntry.Epg = program

        getParentProgram(ch, pr).let { result ->
            if (result.first != null && result.second != null) {
                ch = result.first!!
                pr = result.second!!
            }
        }

        // The current program check of the instant-restart rights is skipped when the running
        // content is instant restart or the caller forces it.
        val ignoreInstantRestartActualProgramCheck = (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart ?: false || forceIgnoreInstantRestartActualProgramCheck

        while (ch.parentChannel != null && pr.parentProgram != null) {
            ch = ch.parentChannel!!
            pr = pr.parentProgram!!
        }

        Timber.e("getAllowedProgram ignoreInstantRestartActualProgramCheck = $ignoreInstantRestartActualProgramCheck")

        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        if (position > livePosition.minus(5000L) && Util.getWatchingLiveRights(ch, pr, deviceType, context) == Right.ALLOWED) {
            Timber.e("getAllowedProgram hd-live is allowed")
            return AllowedProgram(ch, pr, false, ProgramType.LIVE)
        }

        if (Util.getWatchingTimeShiftRights(ch, pr, deviceType, context, true) == Right.ALLOWED &&
            ch.isInTimeshiftRange(position)
        ) {
            Timber.e("getAllowedProgram hd-replay is allowed")
            return AllowedProgram(ch, pr, false, ProgramType.REPLAY)
        }

        if (Util.getInstantRestartRights(ch, pr, deviceType, context, ignoreInstantRestartActualProgramCheck) == Right.ALLOWED) {
            if (autoStarted ||
                isInstantRestartAllowed(position, ch, pr)
            ) {
                Timber.e("getAllowedProgram hd-instant-restart is allowed")
                return AllowedProgram(ch, pr, false, ProgramType.INSTANT_RESTART)
            }
        }

        // Fall back to the sub channels (SD) with their fallback EPG
        while (ch.subChannel != null && pr.fallbackEPG != null) {
            ch = ch.subChannel!!
            pr = pr.fallbackEPG!!

            if (position > livePosition.minus(5000L) && Util.getWatchingLiveRights(ch, pr, deviceType, context) == Right.ALLOWED) {
                Timber.e("getAllowedProgram sd-live is allowed")
                return AllowedProgram(ch, pr, true, ProgramType.LIVE)
            }

            if (Util.getWatchingTimeShiftRights(ch, pr, deviceType, context, true) == Right.ALLOWED &&
                ch.isInTimeshiftRange(position)) {
                Timber.e("getAllowedProgram sd-replay is allowed")
                return AllowedProgram(ch, pr, true, ProgramType.REPLAY)
            }

            if (Util.getInstantRestartRights(ch, pr, deviceType, context, ignoreInstantRestartActualProgramCheck) == Right.ALLOWED) {
                if (autoStarted ||
                    isInstantRestartAllowed(position, ch, pr)
                ) {
                    Timber.e("getAllowedProgram sd-instant-restart is allowed")
                    return AllowedProgram(ch, pr, true, ProgramType.INSTANT_RESTART)
                }
            }
        }

        Timber.e("getAllowedProgram nothing is allowed!!!")
        return AllowedProgram(null, null, false, ProgramType.NONE)
    }

    /**
     * Only the current channel or its sub channel qualify. The direction compares the target with
     * the seekbar position. Instant-restart content allows both directions inside the window when
     * the matching pause flag is set; live content allows only backward and no movement. The
     * window is computed from five seconds before now.
     */
    private fun isInstantRestartAllowed(position: DateTime, ch: ChannelData, program: ProgramEntry.Epg): Boolean {
        if (ch != channel.value &&
            ch != channel.value?.subChannel) {
            return false
        }

        val tv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv?
        if (tv != null) {
            val direction =
                streamSeekBarData.value?.positionDate?.let {
                    if (position > it)
                        SeekDirection.FORWARD
                    else if (position < it)
                        SeekDirection.BACKWARD
                    else
                        SeekDirection.NONE
                } ?: SeekDirection.NONE
            val currentInstantRestartTime = DateTime.now().minus(5000)
            val instantRestartStartDate = getInstantRestartStartDate(ch, program, currentInstantRestartTime)
            val isAvailable =
                when (tv.instantRestart) {
                    true ->
                        when (direction) {
                            SeekDirection.BACKWARD -> position >= instantRestartStartDate && ch.pauseSeekReverse
                            SeekDirection.FORWARD -> position >= instantRestartStartDate && ch.pauseSeekForward
                            else -> (ch.livePauseDuration != null && (ch.livePauseDuration ?: 0L) > 0L) && (position >= instantRestartStartDate)
                        }
                    else -> when (tv.live) {
                        true ->
                            when (direction) {
                                SeekDirection.BACKWARD -> position >= instantRestartStartDate && ch.pauseSeekReverse
                                SeekDirection.NONE -> (ch.livePauseDuration != null && (ch.livePauseDuration ?: 0L) > 0L)
                                else -> false
                            }
                        else -> false
                    }
                }
            return isAvailable
        }
        return false
    }

    private fun updateSeekbar() {
        // Draws nothing until zapper content, the live flag and a seekbar all exist. All positions
        // are fractions from 0 to 1 computed by the seekbar's corrected-position helpers.
        val currentZapperContent = zapperContent.value
        val isLive = isLiveStreaming.value
        val seekbarData = streamSeekBarData.value
        if (currentZapperContent != null && isLive != null && seekbarData != null) {
            val seekDateForButton = seekPositionDate.value?.seekDatePosition
            val totalDuration: Long = currentZapperContent.duration
            val timeStart: DateTime?
            val timeTotalDuration: DateTime?
            var liveRecordingIsPlaying = false
            var programNotOrRadio = false
            when (currentZapperContent) {
                is StreamingContentTypeTv -> {
                    timeStart = currentZapperContent.program?.actualStartDate?.toDateTime()
                    timeTotalDuration = currentZapperContent.program?.actualEndDate?.toDateTime()
                    programNotOrRadio = true
                }
                is StreamingContentTypeRadio -> {
                    timeStart = currentZapperContent.program?.actualStartDate?.toDateTime()
                    timeTotalDuration =
                        currentZapperContent.program?.actualEndDate?.toDateTime()
                    programNotOrRadio = true
                }
                is StreamingContentTypeRecording -> {
                    timeStart = DateTime(0L)
                    timeTotalDuration = DateTime(0L).plus(totalDuration)
                    liveRecordingIsPlaying = true
                }
                else -> {
                    timeStart = null
                    timeTotalDuration = null
                }
            }

            // Counts as time shift when the position trails the live edge by more than 15 s.
            // Example: live at 20:40:00 and position at 20:39:50 differ by 10 s, so it is still
            // live.
            val isPlayingFromLiveButton = seekbarData.livePosition.minus(15 * 1000L) > seekbarData.positionDate

            // Ad blocks are checked at the pending seek date while seeking, otherwise at the
            // playback position.
            if (channel.value != null && streamObject != null) {
                adManager.checkForAdBlocks(
                    channel.value!!,
                    streamObject!!,
                    seekDateForButton?.toDate() ?: seekbarData.positionDate.toDate(),
                    !isPlayingFromLiveButton,
                    seekDateForButton != null
                )
            }

            when {
                isPlayingFromLiveButton -> {
                    if (isPlayingInTimeShift.value != true) {
                        isPlayingInTimeShift.postValue(true)
                    }
                }
                else -> {
                    if (isPlayingInTimeShift.value != false) {
                        isPlayingInTimeShift.postValue(false)
                    }
                }
            }

            val seekbarPosition = seekbarData.correctedPosition(currentZapperContent, seekDateForButton)
            val absoluteMinProgress = getAbsoluteMinProgress()
            val minSeekbarPosition: Float
            var avoidMinProgressMovement = false

            // With && binding tighter than ||, the minimum is pinned to the current position
            // either for TV content without time shift or reverse pause seek, or whenever backward
            // winding is not allowed; that pinned value is then posted as the minimum.
            if (isTvContent() && !hasTimeShift() && !isPauseSeekReverseAvailable() || !hasBackwardWinding(
                    seekDateForButton != null
                )
            ) {
                minSeekbarPosition = seekbarPosition
                avoidMinProgressMovement = true
            } else {
                minSeekbarPosition = seekbarData.correctedMinPosition(currentZapperContent)
            }

            // The maximum is pinned the same way for forward seeking. Otherwise it is the
            // seekbar's max, or the earlier end from getEndDateForSeeking, such as the start of
            // the next ad block.
            val maxSeekbarPosition =
            if ((isTvContent() && !hasTimeShift() && !isPauseSeekForwardAvailable() || !hasForwardWinding(seekDateForButton != null)))
                seekbarPosition
            else {
                val lastDate = getEndDateForSeeking(seekDateForButton)
                if (lastDate == null || lastDate >= seekbarData.maxDate) seekbarData.correctedMaxPosition(currentZapperContent) else seekbarData.correctedPosition(currentZapperContent, lastDate)
            }

            val livePosition = seekbarData.correctedLivePosition(currentZapperContent)

            // A live frame with no pending seek, a position under 0.5 % and a full 0 to 1 range is
            // skipped without posting anything.
            if (isLive && seekDateForButton == null && (seekbarPosition < 0.005f) && maxSeekbarPosition == 1.0f && minSeekbarPosition == 0.0f) {
                Timber.e("Filtering the seekbar progress values")
                return
            }

            // All three fractions must lie within 0 to 1, otherwise nothing is posted for this
            // frame.
            if (seekbarPosition in 0f..1f && maxSeekbarPosition in 0f..1f && minSeekbarPosition in 0f..1f) {
                liveMarkerIsVisible.postValue(currentZapperContent.isNowInTimeRangeOfContent() && maxSeekbarPosition < 1.0f && !liveRecordingIsPlaying)
                liveSeekProgress.postValue(if (isLive && seekDateForButton == null) seekbarPosition else livePosition)
                maxSeekProgress.postValue(maxSeekbarPosition)
                minSeekProgress.postValue(if (avoidMinProgressMovement) minSeekbarPosition else absoluteMinProgress)
                val timeText = Util.getFormattedPlayerTime24h(timeStart?.millis ?: 0L,programNotOrRadio,false)
                textViewTimeStart.postValue(timeText)
                textViewTimeDuration.postValue( Util.getFormattedPlayerTime24h(timeTotalDuration?.millis ?: 0L,programNotOrRadio,false))
                posSeekProgress.postValue(seekbarPosition)
                textViewTimeProgress.postValue(
                    Util.getFormattedPlayerTime24h(
                        seekDateForButton?.millis
                            ?: seekbarData.positionDate.millis, programNotOrRadio
                    )
                )
            }
        }
    }

    /**
     * Fraction of the TV program at which the earliest seekable time lies. Example: program from
     * 20:00 lasting 3600 s with a minimum time of 20:15 gives 900,000 / 3,600,000 = 0.25. A
     * minimum before the program start gives 0, and non-TV content always 0.
     */
    private fun getAbsoluteMinProgress(): Float {
        val tv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv?
        if (tv != null) {
            tv.program?.let {
                val minTime = getMinimumTime(tv.channel, it) ?: streamSeekBarData.value?.positionDate
                val minTimeFromWinder = maxOf(minTime?.let { time -> time.millis - it.actualStartDate.time } ?: 0L, 0L)
                return minTimeFromWinder.toFloat() / (it.duration * 1000)
            }
        }

        return 0f
    }

    /**
     * Goes back from the live position by the program length and the channel's live-pause minutes.
     * Example: live at 21:00, a 3600 s program and 30 minutes of live pause give 19:30. A stored
     * instant-restart length replaces the program's own duration.
     */
    private fun getInstantRestartStartDate(channel: ChannelData, program: ProgramEntry.Epg?, livePosition: DateTime): DateTime {
        val channelProgramDuration = if (instantRestartProgramDuration == 0) program?.duration?.let { it * 1000L } ?: 0L else instantRestartProgramDuration.toLong() * 1000
        val instantRestartStartDate = channel.livePauseDuration?.let {
            livePosition.minus(channelProgramDuration + it * 60 * 1000)
        } ?: livePosition.minus(channelProgramDuration)
        return instantRestartStartDate
    }

    /**
     * Direction of a seek target relative to the current seekbar position, used by
     * isInstantRestartAllowed.
     */
    enum class SeekDirection {
        BACKWARD,
        NONE,
        FORWARD
    }

    private fun getChannel(channelName: String): ChannelData? {
        // Returns the sub channel itself when its systemName matches, and null while the channel
        // list is not loaded.
        channelDataRepository.allChannels.value?.forEach { channelData ->
            if (channelData.systemName == channelName) {
                return channelData
            }
            if (channelData.subChannel?.systemName == channelName) {
                return channelData.subChannel
            }
        }
        return null
    }

    /**
     * A LIVE verdict jumps to the live-edge offset, not to the seek offset. An instant-restart
     * verdict on content that is not yet instant restart restarts the stream. Everything else
     * moves the running stream to the seek offset.
     */
    private fun onSeek(
            allowedProgram: AllowedProgram,
            position: Long,
            livePosition: Long,
            seekPosition: DateTime,
            streamContent: StreamingContentTypeTv
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            if (allowedProgram.programType == ProgramType.LIVE) {
                liveSeek(livePosition)
            } else if (allowedProgram.programType == ProgramType.INSTANT_RESTART && !streamContent.instantRestart) {
                instantRestartSeek(allowedProgram, seekPosition)
            } else {
                standardSeek(position)
            }
        }
    }

    private fun liveSeek(seekPosition: Long) {
        Timber.e("PlayerViewModel StreamingContentTypeRecording liveSeek = $seekPosition")
        getPlayer().setPosition(seekPosition)
        isLiveStreaming.onNext(true)
        resetSeekDiffValue.onNext(true)

        // The seek date is cleared 100 ms after the position is set.
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ ->
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    private fun instantRestartSeek(allowedProgram: AllowedProgram, seekPosition: DateTime) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            // Example: program at 19:00, restart window starting at 19:30 and a target of 19:45
            // give 45 minutes minus 30 minutes, so the new stream starts at 900 s; a target before
            // the window starts at 0.
            val seekDiff = seekPosition.millis -
                    allowedProgram.program!!.actualStartDate.toDateTime().millis

            val instantRestartStartDate = getInstantRestartStartDate(
                    allowedProgram.channel!!,
                    allowedProgram.program!!,
                    DateTime.now()
            )

            val positionOffset = if (instantRestartStartDate > allowedProgram.program!!.actualStartDate.toDateTime()) {
                instantRestartStartDate.millis - allowedProgram.program!!.actualStartDate.toDateTime().millis
            } else 0L

            val offset = seekDiff - positionOffset

            val finalPosition = if (offset >= 0) offset else {
                0L
            }

            switchedStreamDuringPlayback = true
            // The next debounced seek event is dropped, since the new stream already starts at
            // this position.
            skipFirstSeekPositionDate = true

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (finalPosition / 1000).toInt(),
                    fromSeek = true
            )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun standardSeek(seekPosition: Long) {
        Timber.e("PlayerViewModel StreamingContentTypeRecording standardSeek = $seekPosition")
        getPlayer().setPosition(seekPosition)
        isLiveStreaming.onNext(false)
        resetSeekDiffValue.onNext(true)

        Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ ->
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    /**
     * Dispatches by program type to the matching start method; NONE starts nothing.
     */
    internal fun startProgramOnSeek(
            allowedProgram: AllowedProgram,
            seekPosition: Long,
            serverDateTime: DateTime?,
            isRetry: Boolean = false
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            when (allowedProgram.programType) {
                ProgramType.LIVE -> startLiveProgram(allowedProgram)
                ProgramType.REPLAY -> startReplayProgram(allowedProgram, seekPosition, serverDateTime, isRetry)
                ProgramType.INSTANT_RESTART -> startInstantRestartProgram(allowedProgram, seekPosition, isRetry)
                else -> {}
            }
        }
    }

    private fun startLiveProgram(allowedProgram: AllowedProgram, isRetry: Boolean = false) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
             // Starts the channel's live stream at the live edge rather than from the beginning.
             streamingManager.startChannelAction(
                     channel = allowedProgram.channel!!,
                     program = allowedProgram.program!!,
                     fromBegin = false,
                     fromSeek = true
             )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(true)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun startReplayProgram(
            allowedProgram: AllowedProgram,
            seekPosition: Long,
            serverDateTime: DateTime?,
            isRetry: Boolean = false
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            var timeShiftStart: DateTime? = null
            var timeShiftEnd: DateTime? = null

            // Programs outside the channel's timeshift range need an explicit timeshift window
            if (!allowedProgram.channel!!.isInTimeshiftRange(allowedProgram.program!!.actualStartDate)) {
                if (getPlayer() == customPlayer) {
                    timeShiftStart = DateTime.now().minus((allowedProgram.channel!!.timeshiftDuration + 120) * 1000L)
                    timeShiftEnd = allowedProgram.program!!.actualEndDate.toDateTime().plus(60 * 60 * 1000L)
                } else if (getPlayer() == chromeCastPlayer) {
                    serverDateTime?.let {
                        timeShiftStart = it.minus(allowedProgram.channel!!.timeshiftDuration * 1000L)
                    } ?: run {
                        timeShiftStart = streamingManager.getServerDateTime().minus(allowedProgram.channel!!.timeshiftDuration * 1000L)
                    }
                }
            }

            // Example: window start at 19:10, program start at 19:00 and a seek offset of
            // 1,200,000 ms give 600,000 ms, sent as 600 s; a window starting before the program
            // leaves the offset unchanged.
            val seekDiff =
                    if (timeShiftStart != null) {
                        val actualProgramStart = allowedProgram.program!!.actualStartDate.toDateTime()
                        if (timeShiftStart!! > actualProgramStart) {
                            seekPosition - (timeShiftStart!!.millis - actualProgramStart.millis)
                        } else seekPosition
                    } else seekPosition

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (seekDiff / 1000).toInt(),
                    fromSeek = true,
                    customTimeShiftStart = timeShiftStart,
                    customTimeShiftEnd = timeShiftEnd,
                    isRetry = isRetry
            )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun startInstantRestartProgram(allowedProgram: AllowedProgram, seekPosition: Long, isRetry: Boolean = false) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            val instantRestartStartDate = getInstantRestartStartDate(
                    allowedProgram.channel!!,
                    allowedProgram.program!!,
                    DateTime.now()
            )

            val positionOffset = if (instantRestartStartDate > allowedProgram.program!!.actualStartDate.toDateTime()) {
                instantRestartStartDate.millis - allowedProgram.program!!.actualStartDate.toDateTime().millis
            } else 0L

            Timber.e("startInstantRestartProgram ----------------> seekPosition = $seekPosition, seekDiff = $positionOffset")

            // Example: restart window at 19:30, program at 19:00 and an offset of 2,700,000 ms
            // give 900,000 ms, sent as 900 s; negative results become 0.
            val finalPosition = (seekPosition - positionOffset).let {
                if (it >= 0) it else 0L
            }

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (finalPosition / 1000).toInt(),
                    fromSeek = true,
                    isRetry = isRetry
            )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    /**
     * Earliest seekable time: the earlier of the replay start (now minus the channel's tsDuration
     * seconds when time shift is allowed) and the instant-restart start, each falling back to now
     * when not allowed. The SD fallback channel is computed the same way and wins only when it is
     * earlier and not now. Example: tsDuration 7200 and a restart window at now minus 90 min give
     * now minus 2 h. Returns null when the main channel allows neither.
     */
    fun getMinimumTime(channel: ChannelData, program: ProgramEntry.Epg): DateTime? {
        val type = rightsRepository.getDeviceType().value ?: DeviceType.MobileOtt
        val now = DateTime.now()

        val streamContent = streamingManager.streamContentSubject.value
        val tv = if (streamContent is StreamingContentTypeTv) streamContent else null

        val isReplayTimeShiftAllowed = Util.isWatchingTimeShiftAllowed(
                channel, program, type, context)

        val isInstantRestartAllowed = Util.isInstantRestartAllowed(
                channel, program, type, context,
                tv?.let { it.instantRestart || it.live } ?: false)

        val replayStartDate =
                if (isReplayTimeShiftAllowed) now.minusSeconds(channel.tsDuration) else now
        val instantRestartStartDate =
                if (isInstantRestartAllowed) getInstantRestartStartDate(channel, program, now) else now

        val replayShowDate = if (replayStartDate < instantRestartStartDate)
            replayStartDate else instantRestartStartDate

        var fbReplayShowDate: DateTime? = null
        channel.subChannel?.let {
            program.fallbackEPG?.let { fb ->
                val isFbReplayTimeShiftAllowed = Util.isWatchingTimeShiftAllowed(
                        it, fb, type, context)

                val isFbInstantRestartAllowed = Util.isInstantRestartAllowed(
                        it, fb, type, context, tv?.let { t -> t.instantRestart || t.live } ?: false)

                val fbReplayStartDate =
                        if (isFbReplayTimeShiftAllowed) now.minusSeconds(it.tsDuration) else now

                val fbInstantRestartStartDate =
                        if (isFbInstantRestartAllowed) getInstantRestartStartDate(it, fb, now) else now

                fbReplayShowDate = if (fbReplayStartDate < fbInstantRestartStartDate)
                    fbReplayStartDate else fbInstantRestartStartDate
            }
        }


        return if (fbReplayShowDate != null && fbReplayShowDate != now && fbReplayShowDate < replayShowDate) {
            fbReplayShowDate
        } else if (replayShowDate == now) {
            null
        } else replayShowDate
    }

    /**
     * Only while seeking and only when the channel's ad rights do not stop at ads does the plain
     * channel flag decide. Inside an ad block without forward-winding ad rights it is false, and
     * otherwise the channel flag decides. Recordings use the PVR flags of their channel and give
     * false for an unknown channel and true without a channel name; other content is always true.
     */
    fun hasForwardWinding(isSeeking: Boolean = false): Boolean {
        when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                val channel =
                        (streamingManager.streamContentSubject.value as StreamingContentTypeTv).channel

                if (isSeeking && channel.replayAdRights?.stop == false) {
                    return channel.forwardWinding
                } else if (adManager.isInAdBlock() && channel.replayAdRights?.forwardWinding != true) {
                    return false
                } else {
                    return channel.forwardWinding
                }
            }
            is StreamingContentTypeRecording -> {
                val recording =
                    (streamingManager.streamContentSubject.value as StreamingContentTypeRecording).recording

                recording.chName?.let { channelName ->
                    val channel = getChannel(channelName)

                    if (isSeeking && channel?.replayAdRights?.stop == false) {
                        return channel?.pvrForwardWinding ?: false
                    } else if (adManager.isInAdBlock() && channel?.pvrAdRights?.forwardWinding != true) {
                        return false
                    } else {
                        return channel?.pvrForwardWinding ?: false
                    }
                }
                return true
            }
            else -> return true
        }
    }

    /**
     * Unlike forward winding, a seek always uses the plain channel or PVR flag; ad rights only
     * matter outside seeking.
     */
    fun hasBackwardWinding(isSeeking: Boolean = false): Boolean {
        when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                val channel =
                        (streamingManager.streamContentSubject.value as StreamingContentTypeTv).channel

                if (isSeeking) {
                    return channel.backwardWinding
                } else if (adManager.isInAdBlock() && channel.replayAdRights?.reverseWinding != true) {
                    return false
                } else {
                    return channel.backwardWinding
                }
            }
            is StreamingContentTypeRecording -> {
                val recording =
                    (streamingManager.streamContentSubject.value as StreamingContentTypeRecording).recording

                recording.chName?.let { channelName ->
                    val channel = getChannel(channelName)

                    if (isSeeking) {
                        return channel?.pvrBackwardWinding ?: false
                    } else if (adManager.isInAdBlock() && channel?.pvrAdRights?.reverseWinding != true) {
                        return false
                    } else {
                        return channel?.pvrBackwardWinding ?: false
                    }
                }
                return true
            }
            else -> return true
        }
    }

    /**
     * Returns true if seeking enabled
     */
    fun isPlayerReadyForSeeking(): Boolean {
        // The custom player may seek only once its timer runs; other players always may.
        return if (getPlayer() == customPlayer) {
            customPlayer!!.isTimerRunning
        } else true
    }

    fun isTvContent(): Boolean {
        return streamingManager.streamContentSubject.value is StreamingContentTypeTv
    }

// --------------------------------
// --------- Program  -------------
// --------------------------------

    fun getParentProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?
    ): Pair<ChannelData?, ProgramEntry.Epg?> {

        // Walks both parent chains together and stops as soon as either one has no parent.
        // Example: a channel with a parent whose program has no parent program stays on the
        // original pair.
        var finalChannel = channel
        var finalProgram = program

        while(
            finalChannel?.parentChannel != null &&
            finalProgram?.parentProgram != null
        ) {
            finalChannel = finalChannel.parentChannel
            finalProgram = finalProgram.parentProgram
        }

        return Pair(finalChannel, finalProgram)
    }

    /**
     * Steps one channel back, wrapping to the end, and recurses past TV channels without a current
     * program or live rights and radio channels without streaming. count stops the search after
     * one full round. A channel missing from the list (index -1) wraps to the last channel. During
     * time shift the user confirms before leaving the replay.
     */
    fun switchToPreviousChannel(currentChannel: ChannelData, count: Int = 0) {

        val allChannels = if (currentChannel.isTV) channelDataRepository.tvChannels
        else channelDataRepository.radioChannels

        // every channel has been checked already
        if (count == allChannels.value?.size) return

        // Null means the channel list is not loaded, and nothing switches.
        val currentIndex = getChannelIndex(currentChannel) ?: return

        var nextIndex = currentIndex - 1
        if (nextIndex < 0) nextIndex = allChannels.value?.lastIndex!!

        val nextChannel = allChannels.value?.get(nextIndex) ?: return

        if (nextChannel.isTV) {
            val programNow = getProgramNow(nextChannel)

            if (programNow != null) {
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

                val rights = Util.isWatchingLiveAllowed(
                    nextChannel,
                    programNow,
                    deviceType,
                    context
                )

                if (rights) {

                    if (isPlayingInTimeShift.value == true) {
                        // ask first if user really wants to cancel replay & switch the channel
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(getApplication(), Label.txt_messagebox_title_replay),
                                message = getLabel(
                                    getApplication(),
                                    Label.txt_replay_active_switch_to_livetv
                                ),
                                orientation = MessageBoxModel.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        onAction = {
                                            switchToChannel(nextChannel)
                                            toggleWidgetVisibility(true)
                                        },
                                        text = getLabel(getApplication(), Label.txt_yes)
                                    ),
                                    MessageBoxModel.ActionData(
                                        onAction = null,
                                        text = getLabel(getApplication(), Label.txt_no)
                                    )
                                )
                            )
                        )
                    } else {
                        // switch the channel
                        switchToChannel(nextChannel)
                        toggleWidgetVisibility(true)
                    }

                    return
                }
            }

            switchToPreviousChannel(nextChannel, count + 1)

        } else if (nextChannel.streaming) {
            switchToChannel(nextChannel)
            toggleWidgetVisibility(true)

            return

        } else {
            switchToPreviousChannel(nextChannel, count + 1)
        }

    }

    /**
     * Same search forward, wrapping to the first channel. A channel missing from the list (index
     * -1) starts at index 0.
     */
    fun switchToNextChannel(currentChannel: ChannelData, count: Int = 0) {

        val allChannels = if (currentChannel.isTV) channelDataRepository.tvChannels
        else channelDataRepository.radioChannels

        // every channel has been checked already
        if (count == allChannels.value?.size) return

        val currentIndex = getChannelIndex(currentChannel) ?: return

        var nextIndex = currentIndex + 1
        if (nextIndex > allChannels.value?.lastIndex!!) nextIndex = 0

        val nextChannel = allChannels.value?.get(nextIndex) ?: return

        if (nextChannel.isTV) {
            val programNow = getProgramNow(nextChannel)

            if (programNow != null) {
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

                val rights = Util.isWatchingLiveAllowed(
                    nextChannel,
                    programNow,
                    deviceType,
                    context
                )

                if (rights) {

                    if (isPlayingInTimeShift.value == true) {
                        // ask first if user really wants to cancel replay & switch the channel
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(getApplication(), Label.txt_messagebox_title_replay),
                                message = getLabel(
                                    getApplication(),
                                    Label.txt_replay_active_switch_to_livetv
                                ),
                                orientation = MessageBoxModel.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        onAction = {
                                            switchToChannel(nextChannel)
                                            toggleWidgetVisibility(true)
                                        },
                                        text = getLabel(getApplication(), Label.txt_yes)
                                    ),
                                    MessageBoxModel.ActionData(
                                        onAction = null,
                                        text = getLabel(getApplication(), Label.txt_no)
                                    )
                                )
                            )
                        )
                    } else {
                        // switch the channel
                        switchToChannel(nextChannel)
                        toggleWidgetVisibility(true)
                    }
                    return
                }
            }

            switchToNextChannel(nextChannel, count + 1)

        } else if (nextChannel.streaming) {
            switchToChannel(nextChannel)
            toggleWidgetVisibility(true)
            return

        } else {
            switchToNextChannel(nextChannel, count + 1)
        }

    }

    fun startChannelWithProgram(channel: ChannelData, program: ProgramEntry.Epg?) {
        streamingManager.startChannelAction(channel, program)
    }

    /**
     * Starts the channel with endOfCurrentProgram set.
     */
    private fun switchToChannel(channel: ChannelData) {
        streamingManager.startChannelAction(channel, endOfCurrentProgram = true)
    }

    /**
     * Returns the index of the channel in its list, -1 if it is not in the list,
     * or null if the list is not loaded.
     */
    fun getChannelIndex(channel: ChannelData): Int? {
        if (channel.isTV) {
            channelDataRepository.tvChannels.value?.let { tvChannels ->
                return tvChannels.indexOfFirst { channelData ->
                    channelData == channel || channelData.subChannel == channel
                }
            }
        } else {
            channelDataRepository.radioChannels.value?.let { radioChannels ->
                return radioChannels.indexOfFirst { channelData -> channelData == channel }
            }
        }

        return null
    }

    /**
     * Blocks the calling thread for up to 2 s. On timeout or failure the details stay as they were
     * and the error is logged.
     */
    fun loadProgramDetails() {
        if (
            channel.value == null ||
            program.value == null
        ) return

        try {
            program.value!!.details = programRepository.getProgramEntryDetails(
                channel.value!!.id, program.value!!.id
            )
                .timeout(2L, TimeUnit.SECONDS)
                .blockingGet()
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
    }

    /**
     * Walks backwards through the TV list in channels to the first channel whose current program
     * may be watched live and returns its logo. After one full round without a match, or while
     * either list is not loaded, it returns null.
     */
    fun getPreviousChannelLogo(
        channel: ChannelData,
        inverted: Boolean = false,
        count: Int = 0
    ): String? {
        if (channels.value == null) return null
        if (count == channels.value?.size ?: return null) return null

        val currentIndex = getChannelIndex(channel) ?: return null

        var nextIndex = currentIndex - 1
        if (nextIndex < 0) nextIndex = channels.value?.lastIndex!!

        val nextChannel = channels.value?.get(nextIndex) ?: return null

        val programNow = getProgramNow(nextChannel)

        if (programNow != null) {
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val watchingLiveRights =
                Util.isWatchingLiveAllowed(nextChannel, programNow, deviceType, context)

            if (watchingLiveRights) {
                return nextChannel.getChannelLogo(inverted)
            }
        }

        return getPreviousChannelLogo(nextChannel, inverted, count + 1)
    }

    /**
     * Same walk forwards, wrapping to the first channel.
     */
    fun getNextChannelLogo(
        channel: ChannelData,
        inverted: Boolean = false,
        count: Int = 0
    ): String? {
        if (channels.value == null) return null
        if (count == channels.value?.size ?: return null) return null

        val currentIndex = getChannelIndex(channel) ?: return null

        var nextIndex = currentIndex + 1
        if (nextIndex > channels.value?.lastIndex!!) nextIndex = 0

        val nextChannel = channels.value?.get(nextIndex) ?: return null

        val programNow = getProgramNow(nextChannel)

        if (programNow != null) {
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val watchingLiveRights =
                Util.isWatchingLiveAllowed(nextChannel, programNow, deviceType, context)

            if (watchingLiveRights) {
                return nextChannel.getChannelLogo(inverted)
            }
        }

        return getNextChannelLogo(nextChannel, inverted, count + 1)
    }

    /**
     * Prefers the parent channel when its live rights allow it, checked against the parent's
     * current program from the zapper data, or else the program's parent program.
     */
    fun goToLive() {
        val channel = channel.value
        val program = program.value
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

        if (channel == null || program == null) return

        var newChannel = channel

        if (channel.parentChannel != null && program.parentProgram != null) {

            val parentChannel = channel.parentChannel!!
            val parentProgram = getProgramNow(channel.parentChannel!!) ?: program.parentProgram!!

            val watchingLiveRights = Util.getWatchingLiveRights(
                parentChannel,
                parentProgram,
                deviceType,
                getApplication<Application>().applicationContext
            )

            if (watchingLiveRights == Right.ALLOWED) {
                newChannel = channel.parentChannel!!
            }
        }

        streamingManager.startChannelAction(newChannel)
    }

    /**
     * TV restarts its program from the start on the parent channel and program when both exist
     * (one level only), otherwise on the current pair. Other content seeks to 0.
     */
    fun restartProgram() {
        if (isTvContent()) {
            val channel = channel.value
            val program = program.value

            if (channel != null && program != null) {
                if (channel.parentChannel != null && program.parentProgram != null) {
                    streamingManager.startProgramAction(channel.parentChannel!!, program.parentProgram!!)
                } else {
                    streamingManager.startProgramAction(channel, program)
                }
            }
        } else {
            getPlayer().setPosition(0L)
        }
    }


    /**
     * The current program comes from the zapper data, so it is null until startLoadingZapperData
     * has delivered. LiveData is posted only on change; non-TV content is never live-allowed.
     */
    internal fun checkIfLiveIsAllowed(streamContent: StreamingContentType?){
        if (streamContent is StreamingContentTypeTv) {
            streamContent.run {
                val actualChannel = getParentProgram(channel, program).first
                val live = getProgramNow(actualChannel)
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                if (Util.isWatchingLiveAllowed(actualChannel, live, deviceType, getApplication<Application>().applicationContext)){
                    if (isLiveAllowed.value != true) {
                        isLiveAllowed.postValue(true)
                    }
                }else {
                    if (isLiveAllowed.value != false){
                        isLiveAllowed.postValue(false)
                    }
                }
            }
        }else{
            if (isLiveAllowed.value != false){
                isLiveAllowed.postValue(false)
            }
        }
    }

    /**
     * The inner return leaves the function directly. Null when the channel is null, the zapper
     * data is not loaded or the channel has no current program.
     */
    fun getProgramNow(channel: ChannelData?) : ProgramEntry.Epg?{
        return channel?.let { channelNN ->
            return channelProgramData.value?.firstOrNull { it.first.id == channelNN.id }?.second?.epg
        }
    }

    /**
     * TV content allows a restart when either time-shift or instant-restart rights hold for its
     * top parent pair. Recordings always allow it, everything else never, and each value is posted
     * only on change.
     */
    internal fun checkIfRestartIsAllowed(streamContent: StreamingContentType?){
        when (streamContent) {
            is StreamingContentTypeTv -> {
                streamContent.run {
                    val (actualChannel, program) = getParentProgram(channel, program)
                    if (actualChannel != null && program != null){
                        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                        if (Util.isWatchingTimeShiftAllowed(actualChannel, program, deviceType, getApplication<Application>().applicationContext)
                                || Util.isInstantRestartAllowed(actualChannel, program, deviceType, getApplication<Application>().applicationContext)){
                            if (isRestartAllowed.value != true) {
                                isRestartAllowed.postValue(true)
                            }
                        }else {
                            if (isRestartAllowed.value != false){
                                isRestartAllowed.postValue(false)
                            }
                        }
                    }else {
                        if (isRestartAllowed.value != false){
                            isRestartAllowed.postValue(false)
                        }
                    }
                }
            }
            is StreamingContentTypeRecording -> {
                if (isRestartAllowed.value != true) {
                    isRestartAllowed.postValue(true)
                }
            }
            else -> {
                if (isRestartAllowed.value != false){
                    isRestartAllowed.postValue(false)
                }
            }
        }
    }

    /**
     * Only TV content at or before its minimum time cannot be paused; everything else can.
     */
    fun canBePaused() : Boolean {
        return !isPlayingOnMinPosition()
    }

    /**
     * Non-TV content needs only forward winding; TV additionally needs time shift or forward pause
     * seeking.
     */
    fun isForwardSeekingAllowed() : Boolean {
        return ((!isTvContent() || hasTimeShift()  || isPauseSeekForwardAvailable()) && hasForwardWinding())
    }

    fun isBackwardSeekingAllowed() : Boolean {
        return ((!isTvContent() || hasTimeShift()  || isPauseSeekReverseAvailable()) && hasBackwardWinding())
    }

    /**
     * TV needs time shift or live pause; every content must not sit at its minimum position.
     */
    fun isPausingAllowed() : Boolean {
        return (hasTimeShift() || hasLivePause() || !isTvContent()) && canBePaused()
    }

    private fun isPlayingOnMinPosition() : Boolean {
        streamingManager.streamContentSubject.value?.let {
            if (it is StreamingContentTypeTv) {
                it.program?.let { it1 ->
                    val minimumTime = getMinimumTime(it.channel, it1)
                    streamSeekBarData.value?.let { streamSeekbar ->
                        streamSeekbar.positionDate?.let { positionDate ->
                            if (positionDate <= minimumTime)
                                return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * The first channel wins ties. Null when the list is empty or not loaded.
     */
    fun getChannelWithHighestTimeShiftDuration() : ChannelData? {
        var actualChannel: ChannelData? = null
        channels.value?.forEach {
            if (actualChannel == null || it.timehiftDurationIncludingFallback > actualChannel!!.timehiftDurationIncludingFallback)
                actualChannel = it
        }
        return actualChannel
    }

    fun onRetryButtonClicked() {
        // For lock errors the content is requested again with isAlreadyProofed cleared, so the
        // adult check asks again, and marked as a retry.
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            streamingManager.streamContentSubject.value?.let {
                it.isAutoStarted = false
                it.shouldBeStarted = true
                it.withOutLoadingPlaylist = false
                it.isAlreadyProofed = false
                it.doNotDisturbUserFlow = false
                it.isRetry = true

                streamingManager.requestedStreamContent.onNext(it)
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            streamingManager.streamContentSubject.value?.let {
                it.isAutoStarted = false
                it.shouldBeStarted = true
                it.withOutLoadingPlaylist = false
                it.isAlreadyProofed = false
                it.doNotDisturbUserFlow = false
                it.isRetry = true

                streamingManager.requestedStreamContent.onNext(it)
            }
        } else {
            // Otherwise TV resolves what may play at the last position and, failing that, at the
            // current time, then restarts there (with a prompt for SD fallback). If nothing is
            // allowed the player stops and an error box is shown.
            streamingManager.streamContentSubject.value?.let { streamContent ->
                streamSeekBarData.value?.let { seek ->
                    if (streamContent is StreamingContentTypeTv) {
                        val actualProgram = program.value
                        val actualChannel = channel.value
                        val seekPosition = seek.positionDate
                        val now = DateTime.now()
                        val liveTv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                        val isLive = liveTv?.live == true
                        var allowedProgram = getAllowedProgram(actualChannel, actualProgram, seekPosition, now, false, isLive)
                        if (allowedProgram.channel == null || allowedProgram.program == null) {
                            val lastAvailablePosition = DateTime.now()
                            val lastLiveTv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                            allowedProgram = getAllowedProgram(channel.value, program.value, lastAvailablePosition, DateTime.now(), false, lastLiveTv?.live == true)
                        }

                        if (allowedProgram.channel != null && allowedProgram.program != null) {
                            val action: () -> Unit = {
                                streamingManager.startProgramWithPosition(allowedProgram.channel!!, allowedProgram.program!!, seek.positionDate)
                            }
                            if (allowedProgram.channel != channel.value && allowedProgram.isFallback) {
                                // Stores the SD fallback choice when the check box is ticked
                                val retry = {
                                    settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                                            .subscribe { _, _ ->
                                            }.addTo(compositeDisposable)
                                    PrefManager.getInstance(context).providerParams?.sdFallbackValue = SDFallbackValue.YES
                                }
                                val title = getLabel(context, Label.txt_messagebox_title_replay)
                                val message = getLabel(context, Label.txt_pause_play_fallback, channel.value?.displayName, allowedProgram.channel?.displayName)
                                val buttonActions = listOf(
                                        MessageBoxModel.ActionData(action, getLabel(context, Label.txt_yes), true),
                                        MessageBoxModel.ActionData(null, getLabel(context, Label.txt_no), true)
                                )
                                val checkBoxOption = MessageBoxModel.CheckBoxOption(retry, getLabel(context, Label.txt_messagebox_hint), false, getLabel(context, Label.txt_yes))
                                val messageBoxData = MessageBoxModel(title, message, MessageBoxModel.Orientation.HORIZONTAL, buttonActions, checkBoxOption = checkBoxOption)
                                uiManager.messageBoxSubject.onNext(messageBoxData)
                            } else {
                                action.invoke()
                            }
                        } else {
                            stopPlayer()
                            val title = getLabel(context, Label.txt_error)
                            val message = getLabel(context, Label.txt_replay_messagebox_program_not_available_withintime)
                            val buttonActions = listOf(MessageBoxModel.ActionData(null, getLabel(context, Label.txt_ok), true))
                            val messageBoxData = MessageBoxModel(title, message, MessageBoxModel.Orientation.HORIZONTAL, buttonActions)
                            uiManager.messageBoxSubject.onNext(messageBoxData)
                        }
                    } else if (streamContent is StreamingContentTypeRecording) {
                        // Example: a position 95,000 ms after the seekbar's min date restarts the
                        // recording at 95 s.
                        val secondsFromBeginning = ((seek.positionDate!!.millis - seek.minDate.millis) / 1000).toInt()
                        streamingManager.startRecordingWithPosition(streamContent.recording, secondsFromBeginning, true)
                    }
                }
            }
        }
    }

    /**
     * channel and program are null only together with ProgramType.NONE.
     */
    data class AllowedProgram(
        val channel: ChannelData?,
        val program: ProgramEntry.Epg?,
        val isFallback: Boolean = false,
        val programType: ProgramType
    )

    /**
     * Loads the neighbours of the top parent program and attaches the parent channel to them,
     * which the start methods use. Errors are ignored and the entries stay null.
     */
    private fun loadPreviousAndNextTvProgram(
        channel: ChannelData,
        program: ProgramEntry.Epg?,
    ) {
        val (parentChannel, parentProgram) = getParentProgram(channel, program)

        if (parentChannel != null && parentProgram != null) {
            // Load previous program entry
            programRepository.prevProgramEntry(parentChannel.id, parentProgram.id)
                .subscribe({ previousEntry ->
                    previousEntry.channel = parentChannel
                    previousProgram.postValue(previousEntry)
                }, {
                })

            // Load next program entry
            programRepository.nextProgramEntry(parentChannel.id, parentProgram.id)
                .subscribe({ nextEntry ->
                    nextEntry.channel = parentChannel
                    nextProgram.postValue(nextEntry)
                }, { })
        }
    }

    /**
     * Checks time-shift rights of the current channel for the loaded previous program.
     */
    fun isPreviousTvProgramAllowed(): Boolean {
        if (this.isTvContent()) {
            val c = this.channel.value
            val p = this.previousProgram.value
            if (c != null && p != null) {
                val deviceType =
                    this.rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                if (Util.isWatchingTimeShiftAllowed(
                        c,
                        p,
                        deviceType,
                        this.context
                    )
                ) return true
            }
        }
        return false
    }

    fun startPreviousTvProgram() {
        // Starts the previous program from the beginning; an entry without a channel starts
        // nothing.
        this.previousProgram.value?.also { ep: ProgramEntry.Epg ->
            ep.channel?.also { sc: ChannelData ->
                this.streamingManager.startProgramAction(sc, ep, 0)
            }
        }
    }

    /**
     * The next program is never allowed while the current program is still running; otherwise
     * time-shift or instant-restart rights decide.
     */
    fun isNextTvProgramAllowed(): Boolean {
        if (this.isTvContent()) {
            val c = this.channel.value
            val p = this.program.value
            val np = this.nextProgram.value
            return when {
                p != null && p.isActualProgram() -> false
                c != null && np != null -> {
                    val deviceType =
                        this.rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                    Util.isWatchingTimeShiftAllowed(
                        c,
                        np,
                        deviceType,
                        this.context
                    ) || Util.isInstantRestartAllowed(c, np, deviceType, this.context)
                }
                else -> false
            }
        }
        return false
    }

    fun startNextTvProgram() {
        this.nextProgram.value?.also { ep: ProgramEntry.Epg ->
            ep.channel?.also { sc: ChannelData ->
                this.streamingManager.startProgramAction(sc, ep, 0)
            }
        }
    }

    // The names the player screen calls
    fun previousTvProgram() = startPreviousTvProgram()
    fun nextTvProgram() = startNextTvProgram()
    fun pause() = togglePlayPause(null)
    fun restart() = restartProgram()
    fun liveTv() = goToLive()
    fun retry() = onRetryButtonClicked()
    /**
     * An index outside the channel list does nothing.
     */
    fun updateChannel(index: Int) = channels.value?.getOrNull(index)?.let { switchToChannel(it) }
    fun openSettings(show: MutableState<Boolean>) { requestPlayerAssetSelection(); show.value = true }
    /**
     * Falls back to the current time when no start date can be computed.
     */
    val startDateForSeeking: DateTime @JvmName("startDateForSeeking") get() = getStartDateForSeeking() ?: DateTime.now()

    /**
     * For TV it is the later of the content's seekbar start and the minimum time. Example: start
     * at 20:00 with a minimum of 20:30 gives 20:30. Null without a seekbar or content.
     */
    fun getStartDateForSeeking(): DateTime? {
        this.streamSeekBarData.value ?: return null
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return null

        var startDate = streamContentType.startDateForSeekbar

        if (streamContentType is StreamingContentTypeTv) {
            val tvStreamingContent = streamContentType
            tvStreamingContent.program?.also { epgProgram ->
                this.getMinimumTime(tvStreamingContent.channel, epgProgram)
                    ?.also { minimumTimeShiftTime ->
                        if (minimumTimeShiftTime > startDate) {
                            startDate = minimumTimeShiftTime
                        }
                    }
            }
        }
        return startDate
    }

    /**
     * When the channel's ad rights stop at ads, the start of the next ad block wins and may lie
     * past the seekbar max, so callers cap it. Otherwise the content's end, capped at the seekbar
     * max, is returned.
     */
    fun getEndDateForSeeking(seekDate: DateTime? = null): DateTime? {
        val erd = this.streamSeekBarData.value ?: return null
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return null

        val stop = when (streamContentType) {
            is StreamingContentTypeTv -> streamContentType.channel.replayAdRights?.stop
            is StreamingContentTypeRecording -> streamContentType.recording?.channel?.pvrAdRights?.stop
            else -> null
        }

        val nextAdBlock = if (stop == true) {
            this.streamObject?.let {
                this.adManager.getNextAdBlock(
                    it,
                    erd.positionDate.toDate()
                )
            }
        } else null

        var maxPlayableDate = streamContentType.endDateForSeekbar
        if (maxPlayableDate > erd.maxDate) {
            maxPlayableDate = erd.maxDate
        }

        return nextAdBlock?.start?.toDateTime() ?: maxPlayableDate
    }

    /**
     * Example: position 20:10:00, seek 30 s and end 20:10:20 give false. Always false while
     * buffering.
     */
    fun isForwardSeekingPossible(seekSeconds: Int): Boolean {
        val erd = this.streamSeekBarData.value ?: return false
        if (this.streamingManager.streamContentSubject.value == null) {
            return false
        }
        val endDate = this.getEndDateForSeeking()
        val maxPlayableAdDate = if (endDate == null || endDate >= erd.maxDate) erd.maxDate else endDate
        val seekPositionDate = erd.positionDate.plusSeconds(seekSeconds)

        return seekPositionDate < maxPlayableAdDate && this.isBuffering.value != true
    }

    /**
     * The target must lie strictly after the content start or, for TV, the later minimum time;
     * always false while buffering.
     */
    fun isBackwardSeekingPossible(seekSeconds: Int): Boolean {
        val erd = this.streamSeekBarData.value ?: return false
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return false

        var minSeekableDate = streamContentType.startDateForSeekbar

        if (streamContentType is StreamingContentTypeTv) {
            val tvStreamingContent = streamContentType
            tvStreamingContent.program?.also { epgProgram ->
                this.getMinimumTime(tvStreamingContent.channel, epgProgram)
                    ?.also { minimumTimeShiftTime ->
                        if (minimumTimeShiftTime > minSeekableDate) {
                            minSeekableDate = minimumTimeShiftTime
                        }
                    }
            }
        }
        val seekPositionDate = erd.positionDate.minusSeconds(seekSeconds)
        return seekPositionDate > minSeekableDate && this.isBuffering.value != true
    }

    fun hidePauseAd() {
        this.adManager.hidePauseAd()
    }

    fun skipNonLinearAd() {
        this.adManager.skipNonLinearAd()
    }

    /**
     * The ad manager reports where the block ends, and that date goes through seekPositionDate, so
     * the debounced handler's rights checks and clamping apply.
     */
    fun skipCurrentAdBlock() {
        (this.streamingManager.streamContentSubject.value?.channelData)?.also { sc ->
            this.streamSeekBarData.value?.takeIf { erd ->
                erd.positionDate != null
            }?.also {
                this.adManager.skipCurrentAdBlock(sc) { skipDate ->
                    skipDate?.also { date ->
                        this.seekPositionDate
                            .onNext(SeekPositionDate(date.toDateTime()))
                    }
                }
            }
        }
    }

    fun closePlayer() {}

    fun enableAnalyticsDisplay() {}

    init {
        this.uiManager = uiManager
        this.parentalControlManager = parentalControlManager
        this.streamingManager = streamingManager
        this.adManager = adManager
        this.programRepository = programRepository
        this.channelDataRepository = channelDataRepository
        this.recordingRepository = recordingRepository
        this.settingsRepository = settingsRepository
        this.rightsRepository = rightsRepository
        this.chromeCastPlayer = chromeCastPlayer
        this.stbPlayer = stbPlayer
        this.context = app.applicationContext

        Timber.e("INIT PlayerViewModel, $this")

        // Mirrors every live flag change into the LiveData for the views.
        isLiveStreaming.subscribeOn(Schedulers.computation())
            .subscribe({
                this.isLiveStreamingLiveData.postValue(it)
            }, {
                Timber.e(it)
            })

        isUserSeeking.postValue(false)

        // Each switchMap here follows the active player, so a new player's streams replace the old
        // one's.
        iPlayer.switchMap { player ->
            player.hideThumbnail
        }.subscribe {
            hideThumbnail.postValue(it)
        }.addTo(compositeDisposable)

        iPlayer.switchMap { player ->
            player.remoteConnectedDeviceName
        }.subscribe {
            remoteConnectedDeviceName.postValue(it)
        }.addTo(compositeDisposable)

        // Every change of the playing state restarts the watch-time timer while a recording plays,
        // stops it otherwise, and refreshes the assets.
        iPlayer.switchMap { player ->
            player.isPlaying()
        }.subscribe {
            pvrWatchTimeTimerDisposable?.dispose()
            if(streamingManager.getStreamContentSubject().value is StreamingContentTypeRecording) {
                if(it) {
                    pvrWatchTimeTimerDisposable = startPvrWatchTimeTimer()
                }
            }
            requestPlayerAssetSelection()
        }.addTo(compositeDisposable)

        // A player already held by the streaming manager is reused; otherwise the custom player
        // becomes the first active player.
        if(streamingManager.getIPlayerSubject().hasValue()) {
            streamingManager.getIPlayerSubject().value?.let {
                iPlayer.onNext(it)
            }
        } else {
            iPlayer.onNext(customPlayer)
        }

        // Only a change of player changes the mode: the same player set again before playback keeps
        // the radio mini player shown.
        iPlayer.distinctUntilChanged().subscribe{
            // Each distinct player is written back to the streaming manager. Remote players show
            // remote mode and are never minimized.
            streamingManager.getIPlayerSubject().onNext(it)
            when (it) {
                is ChromeCastPlayer -> {
                    Timber.e("ChromeCastPlayer")
                    isInRemoteMode.postValue(true)
                    isPlayerMinimized.postValue(false)
                }
                is StbPlayer -> {
                    Timber.e("StbPlayer")
                    isInRemoteMode.postValue(true)
                    isPlayerMinimized.postValue(false)
                }
                is CustomPlayer -> {
                    Timber.e("CustomPlayer")
                    isInRemoteMode.postValue(false)
                }
            }
        }.addTo(compositeDisposable)

        widgetVisibility.postValue(View.INVISIBLE)
        isPlayerMinimized.postValue(false)

        iPlayer.switchMap { player ->
            player.getPlayerCompletable()
        }.subscribe { completable ->
            // Subscribed at once, so the emitter is set before the player opens and an early error
            // (an invalid licence) is not lost.
            completable?.subscribe({}, {
                    error.postValue(it)
                })?.addTo(compositeDisposable)
        }.addTo(compositeDisposable)

        // Player errors are posted as the Throwable they carry.
        iPlayer.switchMap { player ->
            player.error
        }.subscribe {
            error.postValue(it.t)
        }.addTo(compositeDisposable)

        streamContentDisposable?.dispose()
        // Non-TV builds start content only when startStreamContent receives it; TV builds react to
        // the manager's content subject directly.
        if (!Util.isTV()) {
            streamContentDisposable =
                startStreamContent.subscribe(streamContentConsumer).addTo(compositeDisposable)
        } else {
            streamContentDisposable =
                streamingManager.getStreamContentSubject().subscribe(streamContentConsumer)
                    .addTo(compositeDisposable)
        }

        val isBufferingDisposable = iPlayer.switchMap { player ->
            player.isBuffering
        }.distinctUntilChanged()
            .subscribe {
                isBuffering.postValue(it)
                Timber.e("handleSeekbarProgress, isBufferingObservable = $it")
            }.addTo(compositeDisposable)

        // The 100 ms debounce keeps short flickers of the playing state from reaching the views;
        // the paused flag is kept as the inverse.
        iPlayer.switchMap { player ->
            player.isPlaying()
        }
            .debounce(100, TimeUnit.MILLISECONDS)
            .subscribe {
                Timber.e("iPlayer.switchMap.subscribe, isPlaying = $it")
                isPlaying.postValue(it)
                if (isPlayerPaused.value != !it) {
                    isPlayerPaused.postValue(!it)
                }
            }.addTo(compositeDisposable)

        val playCompletedDisposable = iPlayer.switchMap { player ->
            player.playerStates
        }.subscribe { event ->

            val streamContent = streamingManager.getStreamContentSubject().value

            // Every player state emitted while a recording plays posts the recording as an
            // end-of-file event; other content only logs the next distinct state.
            if (streamContent is StreamingContentTypeRecording) {
                endOfFileEvent.postValue(streamContent)
            } else {
                iPlayer.switchMap { player ->
                    player.playerStates
                }.distinctUntilChanged().take(1).subscribe { state ->
                    Timber.e("isLastBufferCompleted? state = $state, event = $event, content = $streamContent")
                }.addTo(compositeDisposable)
            }
        }.addTo(compositeDisposable)

        val aspectRatioDisposable = iPlayer.switchMap { player ->
            player.aspectRatioObservable
        }.subscribe {
            aspectRatio.postValue(it)
        }.addTo(compositeDisposable)

        val tvChannelsDisposable = channelDataRepository.tvChannels
            .subscribeOn(Schedulers.io())
            .subscribe({
                channels.postValue(it)
            }, {
                Timber.e(it, "loading tv channels failed")
            }).addTo(compositeDisposable)

        val recordingMappingDisposable = recordingRepository.recordingMappingSubject
            .subscribeOn(Schedulers.io()).subscribe({
            Timber.e("recordingMapping = $it")
        }, {
            Timber.e(it, "unknown error")
        }).addTo(compositeDisposable)

        val isRadioObservable = iPlayer.switchMap { player ->
            player.isPlaying()
        }

        val isBufferingObservable = iPlayer.switchMap { player ->
            player.isBuffering
        }

        // The radio animation runs only while radio content plays and is not buffering.
        Observable.combineLatest(
            streamingManager.getStreamContentSubject(),
            isRadioObservable,
            isBufferingObservable,
            {
                    streamContent, isRadioObservable, isBufferingObservable -> (streamContent is StreamingContentTypeRadio)
                    && (isRadioObservable && !isBufferingObservable)
            }
        ).subscribeOn(Schedulers.io())
            .subscribe {
            isRadioAnimationEnabled.postValue(it)
        }.addTo(compositeDisposable)


        // Reacts to both a quality setting change and a connectivity change. On a mobile
        // connection the chosen quality applies; otherwise HIGH is always used.
        Observable.combineLatest(
            settingsRepository.mobileNetworkBitrate,
            ReactiveNetwork.observeNetworkConnectivity(context),
            BiFunction {
                    quality: StreamingSettingQuality, connectivity: Connectivity -> Pair(
                quality,
                connectivity
            )
            }
        ).subscribe({
            val quality = it.first
            val connectivity = it.second
            if(Util.hasMobileNetworkConnection(context)) {
                player.changeQuality(quality)
            } else {
                player.changeQuality(StreamingSettingQuality.HIGH)
            }
        }, {
            Timber.e(it)
        }).addTo(compositeDisposable)

        val mobileNetworkQuality =
            PrefManager.getInstance(context).mobileNetworkQuality
        // Seeded after the subscription above, so the stored quality reaches the combine at once.
        settingsRepository.mobileNetworkBitrate.onNext(
            mobileNetworkQuality
        )

        compositeDisposable.addAll(
            streamContentDisposable,
            isBufferingDisposable,
            playCompletedDisposable,
            aspectRatioDisposable,
            tvChannelsDisposable,
            recordingMappingDisposable
        )
        startLoadingZapperData()
        // The streaming manager triggers watch-time reports through this callback as well as the
        // timer.
        streamingManager.setUpdatePvrWatchtimeCallback {
           updatePvrWatchTime()
        }
        adManager.ad.subscribe({
            ad.postValue(it)
        }, {
            Timber.e(it)
        })
    }
}
