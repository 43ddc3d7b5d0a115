/*
 * Drives a VO common player for TV, radio and recording streams and exposes its state to the rest
 * of the app through Rx subjects. startPlayback decides, sometimes after pre-roll ads, whether to
 * set the player up on the current surface or only open a new stream object. open sets the HTTP
 * headers and starts an asynchronous open; the player's callbacks in onVOEvent then seek to the
 * requested progress, start playback, and start the once-per-second position updates and the 300
 * ms seekbar timer. Surface callbacks, the surfaceView subject and couldBeResumed decide when
 * setup runs and when a suspended player is resumed. Failures in setup, open or player events go
 * through onError, which logs, destroys the player and sets it to null, so the next start runs
 * setup again.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Base64
import android.view.SurfaceHolder
import com.auth0.android.jwt.JWT
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.gt12.PauseAd
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatus
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.model.streaming.WifiStatistics
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerAnalytics
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerStatus
import com.visualon.OSMPPlayer.VOOSMPChunkInfo
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPOpenParam
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import timber.log.Timber
import timber.log.Timber.Forest.e

/**
 * The class is its own player listener, asset selection and surface callback: setup registers it
 * with setOnEventListener, assetSelection returns this, and the surfaceView subscription adds it
 * to each new surface holder. Ads from adManager wrap pause, forward seeks and non-live starts. A
 * JWT expiry timer requests stream access again shortly before the token runs out.
 */
class CustomPlayer(
    streamingManager: StreamingManager,
    private val adManager: Gt12AdManager,
) : BasePlayer(streamingManager),
    VOCommonPlayerListener,
    PlayerAssetSelection,
    SurfaceHolder.Callback {
    /**
     * Passed to setInitialBitrate only on TV devices, after init in setup.
     */
    private val TV_INITIAL_BITRATE = 8_000_000
    private val TAG = this::class.java.simpleName
    /**
     * Non-null only from setup until stop or onError. isInitialized reads it, so once it is null
     * the next startPlayback goes through setup instead of opening directly.
     */
    internal var voPlayer: VOCommonPlayer? = null
    /**
     * Current analytics overlay mode. setAnalyticsDisplayNext and enableAnalyticsDisplay step it,
     * startPlayback resets it to NULL on TV, and setup applies it when video analytics are
     * enabled.
     */
    private var displayType: VOOSMPType.VO_OSMP_DISPLAY_TYPE = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
    /**
     * Interval in seconds for createSegmentFaker; nothing in this class changes it from 5.
     */
    private var lastSegmentDuration = 5L

    /**
     * Each open pushes its new Completable here, so a late subscriber still gets the Completable
     * of the latest open.
     */
    private val playerCompletable = BehaviorSubject.create<Completable>()
    /**
     * Holds the latest error. startPlayback pushes PlayerError(null) for a successful stream
     * object to clear an earlier error, and pushes the built exception for a failed one.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()

    override fun getPlayerCompletable(): BehaviorSubject<Completable> {
        return playerCompletable
    }

    /**
     * Passed together with apiName to setDRMLibrary in setup, but only when the provider params
     * carry a DRM server.
     */
    private val libName = "voDRM_Verimatrix_AES128_S43"
    private val apiName = "voGetVerimatrixDRMAPI"

    private val DEVICE_TYPE_FIRE_TV = "FireTv"
    private val DEVICE_TYPE_MOBILE = "Mobile"
    /**
     * Sent with the value false only on TV devices. The header named by DEVICE_TYPE_HEADER goes
     * out on every open, carrying FireTv on TV and Mobile otherwise.
     */
    private val ALTERNATE_AUDIO_HEADER = "alternate-audio"
    private val DEVICE_TYPE_HEADER = "DEVICE-TYPE"
    /**
     * Time of the last seek or open. onError writes it into the error log line as lastAction.
     */
    private var lastActionDate = DateTime.now()
    /**
     * Start position in seconds for the current open. The value -1 means the completed open starts
     * where the player begins, with no seek.
     */
    private var openingProgress = -1
    /**
     * Lives from setupSubscriptions until cleanup or dispose. clear keeps it usable for the next
     * setup, while dispose makes any later addTo dispose the new subscription at once.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds only the seekbar timer subscription from startTimer, so stopTimer can end that timer
     * without touching anything else.
     */
    private var timerDisposable = CompositeDisposable()
    /**
     * Latest surface given by setView or setup. startPlayback and surfaceCreated read its value
     * with !!, so a surface must have been pushed before those run.
     */
    private val surfaceView = BehaviorSubject.create<voSurfaceView>()
    /**
     * Mirrors the player state as its Int value and is updated on the state-change event.
     * isPlaying and isContentOpened are derived from it.
     */
    private val playerState = BehaviorSubject.createDefault(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value)
    /**
     * Set true on the video render start event and false on each open. Together with
     * isAudioRendering it holds back handleTimerUpdate until rendering has begun.
     */
    private val isVideoRendering = BehaviorSubject.createDefault(false)
    private val isAudioRendering = BehaviorSubject.createDefault(false)
    /**
     * Emits the current TV content when playback runs just past the program end. open subscribes
     * to it through distinctUntilChanged, so repeated ticks for the same content produce a single
     * INJECT_NEXT_EPG_EVENT.
     */
    private val updateContentForInfinitePlaylist = PublishSubject.create<StreamingContentTypeTv>()
    private var infinitePlaylistDisposable: Disposable? = null
    private var infinitePlaylistUpdateContentDisposable: Disposable? = null
    /**
     * setup creates fresh instances. chunkDownloaded and createSegmentFaker feed them, and
     * streamStatus reports them.
     */
    private var segmentStatisticsVideo: SegmentStatistics? = null
    private var segmentStatisticsAudio: SegmentStatistics? = null
    /**
     * Runs only while paused: pause starts it, and play, open and dispose end it.
     */
    private var pausedSegmentFaker: Disposable? = null
    /**
     * True once the surface holder exists. startPlayback calls setup only when this is set;
     * otherwise setup waits for the surfaceCreated callback.
     */
    private var surfaceCreated = false
    /**
     * Set to true by open when it has to stop and close a player that was already opening or
     * opened.
     */
    private var skipTimerUpdate = false

    /**
     * Built on first access, so the labels use whatever context is set at that moment and are
     * never rebuilt. The first option, id 1 with timer 0, is the Off state that setupSubscriptions
     * selects. processPlayerAssets and selectSleeptimer flip isSelectedIndex on these same shared
     * objects, and PLayerAssets hands the same list out.
     */
    private val sleeptimerOptions by lazy {
        listOf(
            SleeptimerOption(
                id = 1,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = this.context?.let { getLabel(it, Label.txt_off) } ?: "Off",
                timer = 0L,
                timerUnit = TimeUnit.SECONDS
            ),
            SleeptimerOption(
                id = 2,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "5 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 5,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 3,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "10 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 10,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 4,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "15 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 15,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 5,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "30 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 30,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 6,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "45 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 45,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 7,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = "60 ${this.context?.let { getLabel(it, Label.txt_minutes) }}",
                timer = 60,
                timerUnit = TimeUnit.MINUTES
            ),
            SleeptimerOption(
                id = 8,
                remainingTimeInHoursSelected = false,
                remaingTimeInMinutesSelected = false,
                label = this.context?.let { getLabel(it, Label.txt_sleeptimer_end_of_program) }
                    ?: "after end of program",
                remainingTimeTillEnd = true
            ),
        )
    }

    /**
     * Stream object from the last startPlayback that carried data. setup reopens it, pause and
     * forward-seek ads require it, and a network reconnect refreshes its token. stop sets it to
     * null.
     */
    private var streamAccess: StreamObject? = null
    private var streamAccessDisposable: Disposable? = null
    /**
     * Pending sleep timer. Each option with a non-zero duration replaces it; an option with no
     * duration or a zero duration only cancels it.
     */
    private var sleepTimerDisposable: Disposable? = null
    private var updateStreamObjectDisposable: Disposable? = null
    /**
     * Pending token refresh. Each refreshTokenAuth call disposes the previous one first, so only
     * one refresh is ever scheduled.
     */
    private var refreshTokenDisposable: Disposable? = null
    /**
     * Periodic ticks used to refresh the stream object while an actual TV program is playing.
     * Cold interval: nothing runs until it is subscribed. The first tick comes 60 seconds after
     * subscribing, then one every 60 seconds.
     */
    private val updateStreamObjectTimer = Observable.interval(60, 60, TimeUnit.SECONDS)
    /**
     * Once-per-second position updater. It starts when an open completes and is disposed by the
     * next open or by dispose.
     */
    private var updateUiDisposable: Disposable? = null
    /**
     * Last ratio chosen by the aspect-ratio event or set through setAspectRatio; getAspectRatio
     * returns it.
     */
    private var aspectRatio = 16.0 / 9
    /**
     * Header values that startPlayback captures for TV content. The next open sends them and then
     * resets both to null.
     */
    private var xStreamStart: String? = null
    private var xStreamEnd: String? = null
    /**
     * Starts as loading, and open resets it to loading. processPlayerAssets publishes the track
     * lists once the player is playing or paused.
     */
    private val playerAssets = BehaviorSubject.createDefault<Resource<PLayerAssets>>(Resource.loading())
    /**
     * True while a pause ad is showing, so play knows it must hide the ad before resuming.
     */
    private var isShowingPauseAd = false
    /**
     * Can be replaced through setPlaying. By default it is true only in the PLAYING state.
     */
    private var isPlaying: Observable<Boolean> = playerState.map {
        when (it) {
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value -> true
            else -> false
        }
    }
    /**
     * Tracks whether a real subtitle track is selected. open resets it, selectSubtitle sets it,
     * and processPlayerAssets uses it to decide between the disabled entry and the actual track.
     */
    private var subtitlesEnabled = false
    /**
     * Set by setup and cleared by cleanup. The error messages for player events are looked up
     * through it, as are the sleep timer labels and the wifi figures.
     */
    private var context: Context? = null

    /**
     * Copy of the stream content subject, kept in sync by setupSubscriptions. The open-completion
     * handler, token refresh, the seek offset and the render-start branch read it.
     */
    private var currentStreamContent: StreamingContentType? = null
    /**
     * Selected sleep timer option. The subscription in setupSubscriptions schedules a suspend for
     * each choice with a non-zero duration.
     */
    val selectedSleeptimerOption: BehaviorSubject<SleeptimerOption> = BehaviorSubject.create()
    val infinitePlaylistStartOffset = BehaviorSubject.createDefault(0L)

    /**
     * Set only when a Completable returned by open is subscribed. onError and the missing-player
     * check in open signal whichever emitter was captured last.
     */
    private var completableEmitter : CompletableEmitter? = null

    /**
     * Seekbar model. handleTimerUpdate publishes it on each valid tick, and setPosition pushes an
     * immediate estimate of the seek target.
     */
    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)
    /**
     * BehaviorSubject: handleTimerUpdate reads the current buffering state.
     */
    override var isBufferingObservable: Subject<Boolean> = BehaviorSubject.create()
    /**
     * True from the STOPPED state upward in the state values, with repeats filtered out, so
     * subscribers see only changes between closed and opened.
     */
    override var isContentOpened: Observable<Boolean> = playerState.map {
        it >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.value
    }.distinctUntilChanged()
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9.0)
    /**
     * Carries the player's play-complete event, and also the inject-next-EPG event that continues
     * an infinite playlist.
     */
    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()
    /**
     * The t* subjects are fed every second by updateUiDisposable after an open succeeds; tDuration
     * is also fed by handleTimerUpdate.
     */
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault(false)
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")

    /**
     * Returns the last UTC position pushed by the update interval, not a live read from the
     * player, and 0 before the first update.
     */
    override fun getUtcPosition(): Long {
        return (tPositionUTC as BehaviorSubject<Long>).value ?: 0
    }

    override val position: Long get() {
        return (tPosition as BehaviorSubject<Long>).value ?: 0
    }

    override fun getMinPosition(): Long {
        return (tMinPosition as BehaviorSubject<Long>).value ?: 0
    }

    override val maxPosition: Long get()
    {
        // The cast holds while tMaxPosition stays the BehaviorSubject it starts as.
        // Reads 0 until a duration has been emitted.
        return (tMaxPosition as BehaviorSubject<Long>).value ?: 0L
    }

    override fun getDuration(): Long
    {
        return (tDuration as BehaviorSubject<Long>).value ?: 0L
    }

    //region other
    override val isLiveStreaming: Boolean
        get() = (voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED
                && voPlayer?.isLiveStreaming ?: false

    override val isInitialized: Boolean
        get() = voPlayer != null
    //endregion

    override val streamStatus: StreamingStatusJson get() {
        // Recording positions are offsets from the recording start, so they are reported as epoch
        // plus position; other content uses the player's UTC position, and without a player the
        // value is epoch 0.
        val isRecording = streamingManager.getStreamContentSubject().value is StreamingContentTypeRecording

        return StreamingStatus(
                position = if(!isRecording) { DateTime(voPlayer?.utcPosition ?: 0L) } else { DateTime(0L).plus(voPlayer?.position ?: 0L) },
                audioStatsInfo = segmentStatisticsAudio,
                videoStatsInfo = segmentStatisticsVideo,
                bandwidth = getCurrentBandwidthForStatus(),
                isPaused= voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED,
                wifiStatistics = WifiStatistics(signalStrength = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.rssi ?: 0,
                        downStreamSpeed = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.linkSpeed?.times(1048576) ?: 0
                        )
        ).toJSON()
    }

    //region sleeptimer
    var isTimerRunning = false
    //endregion

    private fun setupSubscriptions()
    {
        // Clearing first lets a later setup run this again without stacking a second set of
        // subscriptions.
        compositeDisposable.clear()

        // Pushed before the subscription below. The BehaviorSubject replays it, so every setup
        // starts with the timer Off and disposes any sleep timer left from before.
        selectedSleeptimerOption.onNext(sleeptimerOptions.first())
        selectedSleeptimerOption.subscribe {
            when {
                (it.timerDuration?.equals(0L) ?: false).not() && it.timerDuration != null -> {
                    sleepTimerDisposable?.dispose()
                    sleepTimerDisposable = Single.timer(it.timerDuration!!, it.timeUnit)
                            .subscribe({ voPlayer?.suspend(false) }, { Timber.e(it) })
                }
                else -> {
                    sleepTimerDisposable?.dispose()
                }
            }

        }.addTo(compositeDisposable)

        // On each later CONNECTED state the current access token, with its Bearer prefix removed,
        // is refreshed after 500 ms instead of waiting for its expiry.
        ReactiveNetwork.observeNetworkConnectivity(context?.applicationContext)
                .skip(1) // wait for a change in connection from the original
                .subscribeOn(Schedulers.io())
                .subscribe({
                        Timber.e("type = ${it.typeName()}, subType = ${it.subTypeName()}}")
                        when {
                            it.state() == NetworkInfo.State.CONNECTED -> {
                                streamAccess?.accessToken?.let { refreshTokenAuth(JWT(it.replace("Bearer ", "")), true) }
                            }
                        }

                } , { Timber.e(it) }).addTo(compositeDisposable)

        Timber.e("setupSubscriptions")
        // Hides the thumbnail the first time video renders while not buffering. combineLatest
        // waits until isBufferingObservable has a value, which open supplies. This class only ever
        // pushes true here.
        Observable.combineLatest(isVideoRendering, isBufferingObservable, BiFunction<Boolean, Boolean, Unit> { isVideoRendering, isBuffering ->
            if(isVideoRendering && !isBuffering) {
                Timber.e("hideThumbnail!!!")
                hideThumbnail.onNext(true)
            }
        }).subscribe({}, {}).addTo(compositeDisposable)

        streamingManager.getStreamContentSubject().subscribe({
                    currentStreamContent = it
                }, { Timber.e(it) }).addTo(compositeDisposable)

        // For each new surface this registers the class as the holder callback, sets RGBA_8888 and
        // hands the surface to the player. If the player is null at that moment, setView is simply
        // skipped.
        surfaceView.distinctUntilChanged().subscribeOn(AndroidSchedulers.mainThread()).subscribe({
            val surfaceHolder = it?.let {
                Timber.e("surfaceView.subscribe and voPlayer.setview")
                it.holder.apply { addCallback(this@CustomPlayer); setFormat(PixelFormat.RGBA_8888) }
            }

            if (surfaceHolder == null)
            {
                Timber.e("surfaceView.subscribe and voPlayer.setview FAILED!")
            }
            voPlayer?.setView(it)
        }).addTo(compositeDisposable)

        // A holder that is no longer creating already has its surface, so the surfaceCreated
        // callback may not arrive again; the flag is set here instead.
        if (surfaceView.value?.holder?.isCreating?.not() == true) {
            surfaceCreated = true
        }
    }

    /**
     * Differs from suspendWithoutAudio only in the flag passed to the player and in leaving
     * adManager alone. The sleep timer uses the same false flag as suspendWithoutAudio.
     */
    override fun suspend()
    {
        voPlayer?.suspend(true)
    }
    override fun suspendWithoutAudio()
    {
        Timber.e("suspendWithoutAudio")
        voPlayer?.suspend(false)
        adManager.pause()
    }

    /**
     * The old filler is disposed before the new one starts, so only one runs. While paused, the
     * filler feeds zero-size segments to the statistics every lastSegmentDuration seconds.
     */
    override fun pause()
    {
        isShowingPauseAd = false
        pausedSegmentFaker?.dispose()
        voPlayer?.pause()
        createSegmentFaker()

        // Only TV and recording content can get a pause ad. Any other content keeps isLocalOrLive
        // true and skips the ad.
        streamingManager.getStreamContentSubject().value?.let { streamingContent ->
            var isLocalOrLive: Boolean = true
            when(streamingContent) {
                is StreamingContentTypeTv -> {
                    isLocalOrLive = false
                }
                is StreamingContentTypeRecording -> {
                    isLocalOrLive = false
                }
            }

            val currentChannelData = streamingContent.channelData
            // The ad needs channel data, a stream object and a player that implements
            // VOCommonPlayerStatus and is past UNINITIALIZED. The ad is keyed to content time:
            // epoch plus position for recordings, and the UTC position for TV.
            adManager
                    .takeIf { !isLocalOrLive && currentChannelData != null && streamAccess != null }
                    ?.takeIf { voPlayer is VOCommonPlayerStatus && voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED }
                    ?.showPauseAd(
                            currentChannelData!!,
                            streamAccess!!,
                            if (streamingContent is StreamingContentTypeRecording) DateTime(0L).plus((voPlayer!! as VOCommonPlayerStatus).position).toDate()
                            else DateTime((voPlayer!! as VOCommonPlayerStatus).utcPosition).toDate())
                    {
                        // On success the flag stays true until the ad manager reports that the
                        // pause ad has finished.
                        success, adManager ->
                        if (success) {
                            isShowingPauseAd = true

                            adManager.afterPauseAdFinished { isShowingPauseAd = false }
                        } else {
                            isShowingPauseAd = false
                        }
                    }
        }
    }

    override fun play()
    {
        // The manager's current ad is checked as well, because isShowingPauseAd becomes true only
        // after the ad callback reports success.
        if (isShowingPauseAd || adManager.ad.value is PauseAd) {
            adManager.hidePauseAd()
        }

        // Stops the filler before resuming, so the statistics once more come only from real chunk
        // downloads.
        pausedSegmentFaker?.dispose()
        voPlayer?.start()

    }

    /**
     * Buffering is cleared first, so subscribers see it end even when there is no player. The
     * player is stopped, closed and destroyed in that order and then set to null, which turns
     * isInitialized false.
     */
    override fun stop() {
        e("stop")
        isBufferingObservable.onNext(false)
        e("isBufferingObservable.onNext(false)")

        streamAccess = null

        streamAccessDisposable?.dispose()
        updateStreamObjectDisposable?.dispose()

        voPlayer?.let {
            e("voplayer: stop(); close(); destroy(); voPlayer = null, surface")
            it.stop()
            it.close()
            it.destroy()
            voPlayer = null
        }

        e("adManager.release() in stop()")
    }

    /**
     * A null view is ignored and the current surface stays in place.
     */
    override fun setView(view: voSurfaceView?) {
        view?.let {
            surfaceView.onNext(it)
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        voPlayer?.setViewSize(width, height)
    }

    /**
     * Stops the seekbar timer so its 300 ms ticks do not overwrite the estimate pushed below.
     * function restarts the timer after the seek.
     */
    override fun setPosition(millis: Long) {
        e(">>setPosition<< millis = $millis")

        stopTimer()
        lastActionDate = DateTime.now()

        // Turns a position relative to the shown window into one relative to the player's own
        // start; see getAbsolutePosMillis.
        val posMillis = getAbsolutePosMillis(millis)

        (streamingSeekbar as? BehaviorSubject<StreamingSeekbar>)?.value?.let { seekbar ->
            (voPlayer as? VOCommonPlayerStatus)?.let {
                // minDate is the UTC time at player position 0. For example, utcPosition 12:10:00
                // with position 600000 gives 12:00:00, so posMillis 300000 is shown as 12:05:00.
                val minDate = DateTime(it.utcPosition).minus(it.position)
                streamingSeekbar.onNext(
                        StreamingSeekbar(seekbar.minDate,
                                seekbar.maxDate,
                                minDate.plus(posMillis),
                                seekbar.livePosition,
                                seekbar.bufferDate))
            }
        }

        // Compared against the current player position; only a forward seek can trigger
        // fast-forward ads.
        val forward = posMillis > (voPlayer?.position ?: 0L)

        // Deferred seek, so it can run at once or after fast-forward ads. It seeks, resumes
        // through play, and restarts the seekbar timer.
        val function = {
            (voPlayer as? VOCommonPlayerStatus)?.let { status ->
                val minDate = DateTime(status.utcPosition).minus(status.position)
                val setDate = DateTime(minDate).plus(posMillis)

                e(">>setPosition<< millis = $millis, setPosition = $posMillis, minDate = $minDate, posDate = $setDate")
            }

            voPlayer?.setPosition(posMillis)

            play()
            startTimer()
        }

        // Ends any running ad before deciding whether new ones should be shown.
        adManager.release()

        streamingManager.streamContentSubject.value?.let {
            val isLive = it is StreamingContentTypeTv

            val isRec = it is StreamingContentTypeRecording
            it.channelData?.let { channelData ->
                (voPlayer as? VOCommonPlayerStatus).let { status ->

                    (this.streamAccess)?.let { stream ->

                        if ((isLive || isRec) && status != null && forward) {
                            // Uses the same time base as pause ads: epoch plus position for
                            // recordings, UTC position for live TV. If an ad plays, the player is
                            // paused and the seek runs once the ads finish.
                            adManager.showFastForwardAds(channelData, stream, if (isRec) {
                                val posDate = DateTime(0).plus(status.position).toDate()
                                posDate
                            } else {
                                val posDate = DateTime(status.utcPosition).toDate()
                                posDate
                            }) { adPlayed, adManager ->
                                if (adPlayed) {
                                    voPlayer?.pause()
                                    adManager.afterFastForwardAdsFinished {
                                        function()
                                    }
                                } else {
                                    function()
                                }
                            }
                            // Returns so that the seek does not also run directly; the ad callback
                            // calls function instead.
                            return
                        }
                    }
                }

            }
        }

        // Reached when no ad check applies: no content, no channel data, no stream access, content
        // that is neither TV nor recording, or a backward seek.
        function()
    }

    /**
     * Shifts the position only for TV content whose player window starts before the program's
     * actual start. For example, minDate 10:00:00 and program start 10:02:00 give a diff of
     * 120000, so a request of 60000 becomes 180000, one minute into the program. In every other
     * case the input comes back unchanged.
     */
    private fun getAbsolutePosMillis(posMillis: Long): Long {

        val currentStreamContent = currentStreamContent
        var calcPosition: Long = posMillis
        if (currentStreamContent is StreamingContentTypeTv) {
            val programStartDate: DateTime? = toDateTime(currentStreamContent.program?.getActualStartDate())
            e("getAbsolutePosMillis: programStartDate = $programStartDate")

            (voPlayer as? VOCommonPlayerStatus)?.let {
                val minDate = DateTime(it.utcPosition).minus(it.position)
                e("getAbsolutePosMillis: minDate = $minDate")
                if (programStartDate != null && minDate < programStartDate) {
                    val diff = if (programStartDate != null) {
                        (programStartDate.millis - minDate.millis)
                    } else {
                        0L
                    }

                    e("getAbsolutePosMillis: diff = $diff")
                    calcPosition += diff
                }
            }
        }
        return calcPosition
    }

    override fun setUTCPosition(millis: Long) {
        voPlayer?.setUTCPosition(millis)
    }

    override fun setVolume(vol: Float) {
        voPlayer?.setVolume(vol)
    }

    /**
     * Moves displayType to the enum value one higher. Anything above SOURCE's value wraps back to
     * NULL, and valueOf maps the number back to the enum. The new mode goes to the player only in
     * a playing, paused or stopped state.
     */
    override fun setAnalyticsDisplayNext() {
        val temp: Int = displayType.value + 1
        displayType = if (temp > VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE.value) {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
        } else {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.valueOf(temp)
        }

        if (isValid()) {
            voPlayer?.setAnalyticsDisplayType(displayType)
        }
    }

    /**
     * The real start is built as function. The code then checks whether pre-roll ads must come
     * first; adManager.release() ends any previous ad before either path.
     */
    override fun startPlayback(streamingContentType: StreamingContentType?, streamObjectResource: Resource<StreamObject>, switchedStreamDuringPlayback: Boolean) {

        val function = {
            if (Util.isTV) {
                displayType = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
                voPlayer?.setAnalyticsDisplayType(displayType)
            }

            if (streamingContentType != null && !streamingContentType.isAutoStarted) {
                // A manual start stops the seekbar timer; auto-started content keeps it running.
                stopTimer()
            }

            streamObjectResource.data?.let {
                // Stored before setup runs, so the open inside setup uses this stream object.
                streamAccess = it
            }

            streamingContentType?.also { content ->
                e("startPlayback, withOutLoadingPlaylist = ${content.withOutLoadingPlaylist}")

                // Content marked withOutLoadingPlaylist skips opening and fallback handling
                // entirely; only the analytics reset, the timer stop and the stored stream object
                // apply.
                if (!content.withOutLoadingPlaylist) {

                    if (streamObjectResource != null) {
                        // The values 0 and -1 are not copied, so the stream object keeps its own
                        // progress in those cases. For example, content.progress 120 makes the
                        // completed open seek to 120000 ms.
                        if (content.progress > 0 || content.progress < -1) {
                            streamObjectResource.data?.progress = content.progress
                        }

                        if (content is StreamingContentTypeTv) {
                            // Stored as UTC strings in server format for the X-Stream-Start and
                            // X-Stream-End headers of the next open.
                            content.xStreamStart?.let { onStart ->
                                xStreamStart = onStart.getServerDateFormat()
                            }
                        }

                        if (content is StreamingContentTypeTv) {
                            content.xStreamEnd?.let { onEnd -> xStreamEnd = onEnd.getServerDateFormat() }
                        }

                        when (streamObjectResource.status) {
                            Resource.Status.SUCCESS -> {
                                e("error postvalue null")
                                // Clears any earlier error before playback starts.
                                error.onNext(PlayerError(null))

                                // Off content only clears the error and leaves the player as it
                                // is.
                                if (content is StreamingContentTypeOff) {
                                    error.onNext(PlayerError(null))
                                    e("streaming stop succeeded!!!")
                                } else {
                                    e("startPlayback 1")
                                    // There are three cases. Not set up with a surface ready: run
                                    // setup, then open if still needed. Not set up and no surface
                                    // yet: only record whether the holder already exists and wait
                                    // for surfaceCreated to run setup, which opens streamAccess.
                                    // Already set up: open directly.
                                    if (!isInitialized) {
                                        e("startPlayback 2")
                                        if (surfaceCreated) {
                                            e("startPlayback 3")
                                            context?.let {
                                                setup(it, surfaceView.value!!, null, null)
                                                // A successful setup already opens streamAccess, so only a different stream
                                                // object, or any after a failed setup, is opened here.
                                                streamObjectResource.data?.takeIf { !isInitialized || it !== streamAccess }?.let {
                                                    open(it)
                                                }
                                            }
                                        } else {
                                            e("startPlayback 4")
                                            if (surfaceView.value != null) {
                                                surfaceView.value?.apply {
                                                    holder?.let {
                                                        // A holder that has finished creating already has a
                                                        // surface, so the next startPlayback can run setup
                                                        // without waiting for the callback.
                                                        if (!it.isCreating) {
                                                            surfaceCreated = true
                                                        }
                                                        e("startPlayback 4 - addCallback")
                                                        it.setFormat(PixelFormat.RGBA_8888)
                                                    }
                                                }
                                            } else {
                                                e("startPlayback 4 - surfaceView.value == null")
                                            }
                                        }
                                    } else {
                                        e("startPlayback 5")
                                        streamObjectResource.data?.let {
                                            open(it)
                                        }
                                    }
                                }

                            }
                            Resource.Status.ERROR -> {

                                if (content is StreamingContentTypeOff) {
                                    e("streaming stop failed!!!")
                                }
                                else {

                                    // Message priority: the service error message with the
                                    // throwable as its cause, then the throwable alone, then a
                                    // generic unknown error.
                                    val exception = streamObjectResource.serviceError?.let {
                                        Throwable(it.message, streamObjectResource.throwable)
                                    } ?: streamObjectResource.throwable ?: Throwable("unknown error")
                                    e(exception)
                                    error.onNext(PlayerError(exception))
                                    // Tears the player down, so the failed stream is not left
                                    // running.
                                    stop()
                                }
                            }
                            else -> {

                            }
                        }
                    }

                    // If the stream object has its fallback flag set, TV content is handed to the
                    // streaming manager's fallback action, whether the result was SUCCESS or
                    // ERROR.
                    streamObjectResource.data?.let { data ->
                        data.fallback?.let { fallback ->
                            if (fallback) {
                                (content as? StreamingContentTypeTv)?.let {
                                    streamingManager.startFallbackProgramAction(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        adManager.release()

        streamingContentType?.let { content ->
            streamObjectResource.data?.let { streamObject ->

                val isLive = content.isLiveStreaming
                val progres = content.progress
                // True for both recordings and TV. Together with !isLive, it limits pre-rolls to
                // non-live playback of those two content types.
                val isRecording = content is StreamingContentTypeRecording || content is StreamingContentTypeTv
                content.channelData?.let { channelData ->
                    val mProgram: ProgramEntry.Epg? = if (content is StreamingContentTypeTv) {
                        content.program
                    } else if (content is StreamingContentTypeRecording) {
                        content.recording as ProgramEntry.Epg?
                    } else {
                        null
                    }

                    // Pre-rolls need all of the following: non-live TV or recording content, no
                    // stream switch, a playlist load, a program, progress 0 and no retry. For
                    // example, a recording opened at progress 0 shows pre-rolls, but the same
                    // recording opened at progress 300 does not.
                    if (!isLive && !switchedStreamDuringPlayback && isRecording) {
                        if (!content.withOutLoadingPlaylist) {
                            mProgram?.let { program ->
                                if (progres == 0 && !content.isRetry) {
                                    adManager.showPreRollAds(channelData, streamObject, program.getActualStartDate()) { adPlayed, adManager ->
                                        if (adPlayed) {
                                            // While an ad plays the player is stopped, and
                                            // playback starts only after the pre-rolls finish.
                                            voPlayer?.stop()
                                            adManager.afterPrerollAdsFinished {
                                                function()
                                            }
                                        } else {
                                            function()
                                        }

                                    }
                                    // Skips the direct call to function below; the ad callback
                                    // runs it instead.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        function()
    }

    override fun changeQuality(settings: StreamingSettingQuality) {
        Timber.e("changeQuality = ${settings.value}")
        // 0 removes the upper bitrate limit
        val bitrate = when (settings) {
            StreamingSettingQuality.HIGH -> 0
            StreamingSettingQuality.MEDIUM -> 1500000
            StreamingSettingQuality.LOW -> 750000
        }
        voPlayer?.setBitrateThreshold(bitrate, 0)
    }

    /**
     * Only a SUSPENDED player is resumed. If resuming with the surface fails, the surface is set
     * again and start is called, and the method still returns true. Any other state, or no player,
     * returns false, and surfaceCreated then runs setup.
     */
    override fun couldBeResumed(surfaceView: voSurfaceView): Boolean {
        Timber.e("couldBeResumed:1")
        voPlayer?.let{ player->
            if (player.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
                Timber.e("couldBeResumed: resume with surface")
                val result = player.resume(surfaceView)
                if(result!=VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
                    Timber.e("resume throws error = ${result?.name}")
                    player.setView(surfaceView)
                    player.start()
                }
                return true
            }

            return false
        }

        return false
    }

    /**
     * Analytics display changes are sent to the player only in these three states.
     */
    private fun isValid(): Boolean {
        return when (voPlayer?.playerState) {
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING,
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED,
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED -> true

            else -> false
        }
    }

    override fun setSurfaceChangeFinished() {
        voPlayer?.setSurfaceChangeFinished()
    }

    override fun isPlaying(): Observable<Boolean> {
       return  isPlaying
    }

    /**
     * Replaces the derived stream, so isPlaying stops following playerState from then on.
     */
    override fun setPlaying(playing: Observable<Boolean>) {
       isPlaying = playing
    }

    override fun getAspectRatio(): Double {
        return  aspectRatio
    }

    override fun setAspectRatio(aspectRatio: Double) {
        this.aspectRatio = aspectRatio
    }

    /**
     * Falls back to /data/data/<package> when the package info cannot be found. setup uses the
     * result as the DRM file path.
     */
    fun getUserPath(context: Context): String {

        val packageName: String = context.packageName
        var userPath = "/data/data/$packageName"
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            userPath = packageInfo.applicationInfo.dataDir
        } catch (e: PackageManager.NameNotFoundException) {
         Timber.e(e.stackTraceToString())
        }
        Timber.e("getUserPath = $userPath")
        return userPath

    }

    /**
     * Chooses the path in three steps: first <dataDir>/lib, then nativeLibraryDir if that folder
     * is missing or cannot be listed, and finally a path inside the APK when the libraries are not
     * extracted. The result always ends in a slash, because setup passes it as
     * initParam.libraryPath.
     */
    fun getUserNativeLibPath(context: Context): String {

        val packageName: String = context.packageName
        var userPath = "/data/data/$packageName/lib/"
        try {
            userPath = context.packageManager.getPackageInfo(packageName, 0)
                .let { packageInfo -> packageInfo.applicationInfo.dataDir } + "/lib"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Cannot find the default directory assigned to the package.")
        }
        // Fall back to the system native library dir when <dataDir>/lib is not usable
        val file = File(userPath)
        if (!file.exists() || file.listFiles() == null) {
            try {
                userPath = context.packageManager.getPackageInfo(packageName, 0)
                    .let { packageInfo -> packageInfo.applicationInfo.nativeLibraryDir }
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Cannot find the native JNI libraries.")
            }
        }
        // Uncompressed libraries are loaded straight from the ABI split APK
        if (!isExtractNativeLibs(context)) {
            // Only reached when the native libraries stay compressed in the APK. Without an
            // installed split whose path contains the ABI, the base APK is used. The "!/lib/<abi>"
            // suffix points inside that APK.
            userPath = (getSplitUserPath(context) ?: context.applicationInfo.sourceDir) + "!/lib/" + cpuABI
        }
        Timber.e("getUserNativeLibPath: $userPath/")
        return "$userPath/"

    }
    /**
     * First entry of SUPPORTED_ABIS, which is the device's preferred ABI.
     */
    private val cpuABI: String
        get() {
            return Build.SUPPORTED_ABIS[0]
        }

    /**
     * Without a context, or below API 23, the libraries are treated as extracted. Otherwise the
     * FLAG_EXTRACT_NATIVE_LIBS bit in the application flags decides.
     */
    private fun isExtractNativeLibs(context: Context?): Boolean {
        var isExtract = true
        if (context == null) {
            Timber.e("context is null")
            return isExtract
        }
        if(Build.VERSION.SDK_INT <23){
            Timber.e("context is null")
            return isExtract
        }

        val info = context.applicationInfo
        isExtract =
            (info.flags and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) == ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS
        return isExtract
    }

    /**
     * Split names use underscores, so arm64-v8a is searched for as arm64_v8a. The first split path
     * containing it wins; null means there are no splits or none matched.
     */
    private fun getSplitUserPath(context: Context?): String? {
        if (context == null) {
            Timber.e("context is null")
            return null
        }
        val info = context.applicationInfo
        if (info.splitSourceDirs == null) {
            Timber.e("info.splitSourceDirs is null")
            return null
        }
        var cpuAbi = cpuABI
        cpuAbi = cpuAbi.replace("-", "_")
        for (path in info.splitSourceDirs!!) {
            if (path.contains(cpuAbi)) {
                return path
            }
        }
        return null
    }

    private  fun getServerInfo(vcasDRMServer: String?): VOOSMPVerificationInfo?{

        if (vcasDRMServer==null||vcasDRMServer.isEmpty()) {
            Timber.e("vcasDRMServer is missing!!!")
            return null
        }

        val verInfo = VOOSMPVerificationInfo()
        verInfo.dataFlag = 0
        verInfo.verificationString = "$"
        return verInfo

    }

    /**
     * Ad views go to adManager whenever both are given, even when the player already exists. On a
     * new player the order matters: context and surface first so setupSubscriptions can use them,
     * init before any other player call, then DRM and analytics setup, view and listener, and
     * finally an open of the stored stream object if init returned ERR_NONE.
     */
    override fun setup(context: Context, view: voSurfaceView, exoPlayer: ExoPlayer?, imaVideoPlayerView: StyledPlayerView?) {
        if(exoPlayer!=null &&imaVideoPlayerView!=null) {
            adManager.setup(exoPlayer, imaVideoPlayerView)
        }
        // Already set up: only the surface changes, and the surfaceView subscription passes it on
        // to the player.
        if(isInitialized){
            surfaceView.onNext(view)
            return
        }
        this.context = context
         surfaceView.onNext(view)
        voPlayer = VOCommonPlayerImpl()
        setupSubscriptions()
        val eEngineType = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER

        val initParam =
            VOOSMPInitParam()
        initParam.context = context
        // Native libraries are loaded from the path built by getUserNativeLibPath.
        initParam.libraryPath = getUserNativeLibPath(context)
        var nRet = voPlayer!!.init(eEngineType, initParam)
        val userPath = Util.getUserPath(context!!) + "/"
        voPlayer?.setLicenseFilePath(userPath)

        // Short initial and playback buffering times are set only on TV devices, as is the initial
        // bitrate further down.
        if (Util.isTV()) {

             voPlayer?.setInitialBufferingTime(1000)
             voPlayer?.setPlaybackBufferingTime(1000)
        }

        val providerParams = PrefManager.getInstance(context).getProviderParams()
        // DRM is configured only when the provider params carry a drmServer, and that value is
        // sent as a verification request string.
        providerParams?.let{ prov->
            var drmServer = prov.drmServer
            drmServer?.let {
                Timber.e("DRM IS ON")
                 voPlayer?.setDRMLibrary(libName, apiName)
                 voPlayer?.setDRMFilePath(getUserPath(context))

                val verificationInfo = VOOSMPVerificationInfo()
                val  flag = VOOSMPType.VO_OSMP_SRC_VERIFICATION_FLAG.VO_OSMP_SRC_VERIFICATION_REQUEST_STRING.value
                verificationInfo.setDataFlag(flag)
                verificationInfo.setVerificationString(it)

                 // The call returns null only when there is no player, so any non-null return code
                 // counts as DRM being set.
                 if (voPlayer?.setDRMVerificationInfo(verificationInfo) == null) {
                     Timber.e("DRM IS NOT ON ")
                 }

            }?: run {
                Timber.e("DRM IS NOT ON ")
            }

        }?: run {
            Timber.e("DRM IS NOT ON ")
        }
        val sdkVersion = voPlayer!!.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK)
        Timber.e("VERSION = $sdkVersion, nRet after init: ${nRet.name}")

        // An analytics overlay enabled here starts in the current displayType.
        if (PrefManager.getInstance(context)!!.showVideoAnalytics()) {
            val videoAnalytics: VOCommonPlayerAnalytics? =  voPlayer as VOCommonPlayerAnalytics?
            videoAnalytics?.enableAnalyticsDisplay(5)
            videoAnalytics?.setAnalyticsDisplayType(displayType)
        }

        // Each player instance gets new statistics, so figures from an earlier player are dropped.
        segmentStatisticsAudio = SegmentStatistics()
        segmentStatisticsVideo = SegmentStatistics()

        voPlayer?.setView(view)
        voPlayer?.setOnEventListener(this)

        if (Util.isTV()) {
            voPlayer?.setInitialBitrate(TV_INITIAL_BITRATE)
        }

        // On an init failure, onError destroys the new player and sets it to null.
        if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("MediaPlayer is created.")
           streamAccess?.let{open(it)}
        } else {
            onError(nRet.toString(), null, null, null)
        }
    }

    /**
     * Uses -1 as the progress when the stream object has none, which means no seek. The access
     * token must not be null.
     */
    override fun open(streamObject: StreamObject): Completable {
        return open(streamObject.url, streamObject.accessToken!!, streamObject.progress?:-1)

    }

    /**
     * Starts an asynchronous open whose result arrives later in onVOEvent, where success starts
     * playback. The returned Completable is cold and captures its emitter only when subscribed; it
     * is also pushed to playerCompletable.
     */
    override fun open(url: String, authHeader: String, progress: Int): Completable {

        Timber.e("open with url = " +url)

        subtitlesEnabled = false

        pausedSegmentFaker?.dispose()
        updateUiDisposable?.dispose()
        // Passes the pending stream start and end values, then resets them, so a later open
        // without new values passes null.
        voPlayer?.setHTTPHeader("X-Stream-Start", xStreamStart)
        voPlayer?.setHTTPHeader("X-Stream-End", xStreamEnd)
        xStreamStart = null
        xStreamEnd = null
        // Each open resets the playlist offset and subscribes the next-content stream again, so
        // distinctUntilChanged starts fresh for the new stream.
        infinitePlaylistStartOffset.onNext(0L)

        infinitePlaylistUpdateContentDisposable?.dispose()
        infinitePlaylistDisposable?.dispose()
        infinitePlaylistDisposable = updateContentForInfinitePlaylist
                .distinctUntilChanged()
                .subscribe { nextContent ->
                    infinitePlaylistUpdateContentDisposable?.dispose()
                    Timber.e( "playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)")
                    this.playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)
                }

        // Schedules a token refresh 30 seconds before this JWT expires.
        refreshTokenAuth(com.auth0.android.jwt.JWT(authHeader.replace("Bearer ", "")))

        val completable = Completable.create { completableEmitter = it }
        assetSelection.getPlayerAssets().onNext(Resource.loading())
        playerCompletable.onNext(completable)

        voPlayer ?: completableEmitter?.onError(Throwable("voPlayer == null"))

        // A player that is already opening or opened is stopped and closed before the new URL is
        // opened. With no player the MAX fallback passes the check, but run does nothing.
        if ((voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_MAX) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
            voPlayer?.run {
                stop()
                close()

            }
            skipTimerUpdate = true
        }

        // These two later checks cover a player that is still playing, paused, or between OPENING
        // and STOPPED after the first block.
        if (voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING || voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            voPlayer?.run { stop() }
        }

        if(voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_MAX >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING &&
            voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_MAX <= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED){
            voPlayer?.run {
                close()
            }
        }

         openingProgress = progress
        Timber.e("openingProgress = " +openingProgress)
        voPlayer?.setHTTPHeader("Authorization", authHeader)
        isVideoRendering.onNext(false)
        isAudioRendering.onNext(false)
        lastActionDate = DateTime.now()
        if(Util.isTV()){
            voPlayer?.setHTTPHeader(ALTERNATE_AUDIO_HEADER, "false")
        }
        voPlayer?.setHTTPHeader(DEVICE_TYPE_HEADER, if (Util.isTV()) DEVICE_TYPE_FIRE_TV else DEVICE_TYPE_MOBILE)
        Timber.e("isBufferingObservable.onNext(true)")
        // Buffering stays on from here until a buffering-end event or onError.
        isBufferingObservable.onNext(true)
        val flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC
        val format = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT
        val openParam = VOOSMPOpenParam()
        openParam.drmLicenseManager = null
        // Bit flags combined with or: hardware-selected video decoding and MediaCodec audio.
        val decoderTypes = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.value or VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.value
        openParam.decoderType = decoderTypes

        Timber.e("====> player open() is called on Thread = ${Thread.currentThread().name}")
        var ret = voPlayer?.open(url, flag, format, openParam)

        // An open call that fails immediately goes through onError, which also fails the emitter
        // and destroys the player.
        if (ret !== VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("voPlayer open error = " + ret)
            onError(ret.toString(), null, null, null)
        } else {
            Timber.e("MediaPlayer is Opened (Async Open).")
        }

        voPlayer?.videoAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO

        voPlayer?.enableLiveStreamingDVRPosition(false)

        return completable
    }

    override fun resumePlayer() {
        Timber.e("resumePlayer")
        if (voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
            Timber.e("resumePlayer, surfaceView allCallback")
            surfaceView.value?.holder?.setFormat(PixelFormat.RGBA_8888)

        }
    }

    override fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect) {
        voPlayer?.setZoomMode(mode, rect)
    }

    /**
     * Logs a line through the streaming manager of the form [PlayerError] message=<msg>[<event
     * name>], lastAction=<UTC time>, code=<n>, subCode=<n>, with null for the missing parts. It
     * then fails the pending completable, ends buffering, stops and closes the player as its state
     * requires, destroys it and sets it to null. It always returns true.
     */
    private fun onError(errorMsg: String, eventId: VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID?, code: Int?, subCode: Int?): Boolean {

        val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        // lastActionDate is converted to UTC and printed with a literal trailing Z.
        val utcDate = lastActionDate.toDateTime(DateTimeZone.UTC).toString(pattern)

        var logSb = StringBuilder()
            .append("[PlayerError] message=$errorMsg")
            .append("[${eventId?.name}]")
            .append(", lastAction=${utcDate}")
            .append(", code=$code")
            .append(", subCode=$subCode")

        val message = logSb.toString()

        streamingManager.sendErrorLog(
            UtilService.LogMessageProxyObject(DateTime.now(), 0, message)
        )

        completableEmitter?.onError(Throwable(errorMsg))

        isBufferingObservable.onNext(false)
        voPlayer?.playerState?.let {
            if (it == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING ||
                it == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED
            ) {
                voPlayer?.stop()
            }
            if (it.value >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING.value
                && it.value <= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.value
            ) {
                voPlayer?.close()

            }
        }
        voPlayer?.let {
            it.destroy()
            voPlayer = null
        }

        return true
    }

    /**
     * Every branch returns ERR_NONE to the player, except the adaptive streaming info cases, which
     * return their handler's result.
     */
    override fun onVOEvent(
        nID: VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID,
        nParam1: Int,
        nParam2: Int,
        pObj: Any?
    ): VOOSMPType.VO_OSMP_RETURN_CODE {
        // Events are matched by their ordinal in VO_OSMP_CB_EVENT_ID.
        when (nID.ordinal) {
            // Each error ordinal picks a localized message by label and passes it with the event
            // and both parameters to onError, which destroys the player.
            66, 0 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_unknown)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            29 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_screencapture)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            60 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_timeout_unknown)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            63 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_server)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            91, 64 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_timeout_unknown)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            11 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_format_unsupported)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            67 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_unknown)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            // Fixed English texts are used when no context is set. The rights message has nParam1
            // appended, so nParam1 12 gives a message ending in [12].
            65, 69 -> {
                // 47 marks a rooted device
                if (nParam1 == 47) {
                    val errorMsg = context?.resources?.let {
                        getLabel(it, Label.txt_streaming_error_rooted_device)
                    }
                    if (errorMsg != null) {
                        onError(
                            errorMsg,
                            nID,
                            nParam1,
                            nParam2
                        )
                    } else {
                        onError(
                            "On rooted devices playback of content is not allowed.",
                            nID,
                            nParam1,
                            nParam2
                        )
                    }
                } else {
                    val errorMsg = context?.resources?.let {
                        getLabel(it, Label.txt_streaming_error_digital_rights)
                    }
                    if (errorMsg != null) {
                        onError(
                            "$errorMsg [$nParam1]",
                            nID,
                            nParam1,
                            nParam2
                        )
                    } else {
                        onError(
                            "Digital Rights Management could not be verified.",
                            nID,
                            nParam1,
                            nParam2
                        )
                    }
                }
            }
            70 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_external_device)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            21 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_invalid_license)
                }
                onError(errorMsg!!, nID, nParam1, nParam2)
            }
            // Maps the reported ratio to 16:9, 4:3, 7:3 for 2331, or 1:1, and to 16:9 for anything
            // else. Letterbox zoom is then set on the player.
            9 -> {
                val aspectRatio = when (VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1)) {
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169 -> 16.0 / 9.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43 -> 4.0 / 3.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_2331 -> 7.0 / 3.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_11 -> 1.0
                    else -> 16.0 / 9.0
                }
                setAspectRatio(aspectRatio)
                val returnCode =
                    voPlayer?.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null)
                Timber.e("zoom mode set returnCode = " + returnCode)
                Timber.e("aspectRatio changed = " + nParam1)
            }
            // Copies the player's state into playerState, or UNINITIALIZED without a player, and
            // refreshes the track lists in PLAYING or PAUSED.
            33 -> {
                playerState.onNext(
                    voPlayer?.playerState?.value
                        ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value
                )
                if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value) {
                    processPlayerAssets()
                } else if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.value) {
                    processPlayerAssets()
                }
            }
            // Handles the result of the asynchronous open: nParam1 equal to the value of ERR_NONE
            // means success, and anything else goes to onError.
            73 -> {
                Timber.e("====> playerState 1 = " + voPlayer?.playerState)
                voPlayer?.setSegmentDownloadRetryCount(3)
                if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.value) {
                    voPlayer?.setSegmentDownloadRetryCount(3)

                    updateUiDisposable?.dispose()
                    // Runs every second. When the player reports duration 0, the TV or radio
                    // program supplies duration and position. For example, a 3600 s program that
                    // started at 10:00, with a UTC position of 10:15, gives 3600000 and 900000.
                    // Otherwise the player's own values are used.
                    updateUiDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .subscribe({

                            if (voPlayer?.duration == 0L) {

                                var durMs = 0L
                                var curPos = 0L

                                val stream = (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.program
                                    ?: (streamingManager.streamContentSubject.value as? StreamingContentTypeRadio)?.program

                                stream?.let {
                                    durMs = it.duration.toLong() * 1000L
                                    curPos = (voPlayer?.utcPosition?.minus(it.actualStartDate.time)
                                        ?: 0)
                                }

                                tDuration.onNext(durMs)
                                tPosition.onNext(curPos)
                            } else {
                                tDuration.onNext(voPlayer?.duration ?: 0L)
                                tPosition.onNext(voPlayer?.position ?: 0L)
                            }

                            tPositionUTC.onNext(voPlayer?.utcPosition ?: 0L)
                            tMinPosition.onNext(voPlayer?.minPosition ?: 0L)
                            tMaxPosition.onNext(voPlayer?.maxPosition ?: 0L)
                        }, {
                            Timber.e(it)
                        })

                    // Seek to the opening progress only if one was set.
                    if (openingProgress > -1) {
                        Timber.e("openingProgress set to " + (openingProgress * 1000).toLong())
                        // Note:  Conversion is required from seconds to milliseconds
                        voPlayer?.setPosition((openingProgress * 1000).toLong())
                    }

                    Timber.e("====> playerState 2 = " + voPlayer?.playerState)

                    // Start comes after the seek, so playback begins at the requested progress. A
                    // non-ERR_NONE start goes to onError below.
                    val returnCode: VOOSMPType.VO_OSMP_RETURN_CODE? = voPlayer?.start()

                    Timber.e("====> playerState 3 = " + voPlayer?.playerState)
                    // Non-TV content starts the seekbar timer now; TV content waits for the video
                    // render start event.
                    if (currentStreamContent !is StreamingContentTypeTv) {
                        startTimer()
                    }
                    // Each completed open replaces the stream object refresh subscription.
                    refreshStreamObject()

                    if (returnCode != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                        val errorMsg = context?.resources?.let {
                            getLabel(it, Label.txt_streaming_error_unknown)
                        }
                        onError(errorMsg!!, null, null, null)
                    }
                } else {
                    val errorMsg = context?.resources?.let {
                        getLabel(it, Label.txt_streaming_error_unknown)
                    }
                    onError(errorMsg!!, null, null, null)
                }
            }
            1 -> {
                Timber.e("VO_OSMP_CB_PLAY_COMPLETE")
                // Forwarded as PLAYER_HAS_STREAM_COMPLETED_EVENT to subscribers of
                // playCompletedEvent.
                playCompletedEvent.onNext(StreamCompletedEvent.PLAYER_HAS_STREAM_COMPLETED_EVENT)
            }
            10 -> {
                Timber.e("VO_OSMP_CB_VIDEO_SIZE_CHANGED width=" + nParam1 + ", height=" + nParam2)
            }
            // These buffering start and end pairs drive isBufferingObservable, which holds back
            // handleTimerUpdate and the thumbnail hiding.
            4, 2 -> {
                Timber.e("isBufferingObservable.onNext(true)")
                isBufferingObservable.onNext(true)
            }
            5, 3 -> {
                Timber.e("isBufferingObservable.onNext(false)")
                isBufferingObservable.onNext(false)
            }
            75 -> {
                // nParam1 carries the sub-event that picks the handler; downloaded chunks feed the
                // segment statistics.
                when (VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1)) {
                    VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_CHUNK_BEGIN_DOWNLOAD -> {
                        return chunkBeginDownload(pObj)
                    }
                    VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_CHUNK_DOWNLOADED -> {
                        return chunkDownloaded(pObj)
                    }
                    VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_PLAYLIST_INFO -> {
                        return printPlaylistInfo(pObj)
                    }
                    else -> {
                    }
                }
            }
            23 -> {
                Timber.e("VO_OSMP_CB_AUDIO_RENDER_START")
            }
            16 -> {
                Timber.e("VO_OSMP_CB_VIDEO_RENDER_START")

                // Audio is marked as rendering 1.5 seconds after video starts: the BehaviorSubject
                // replays true, delay holds it back, and take(1) ends the subscription.
                isVideoRendering.onNext(true)
                isVideoRendering
                    .delay(1500, TimeUnit.MILLISECONDS)
                    .take(1)
                    .subscribe { isAudioRendering.onNext(true) }
                if (currentStreamContent is StreamingContentTypeTv) {
                    startTimer()
                }
            }
            34 -> {
                Timber.e("VO_OSMP_CB_SUBTITLE_INFO")
            }
            95 -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_UNIQUE_IDENTIFIER_READY")
            }
            93 -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_WARNING")
            }
            94 -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_PROVISION_FINISH")
            }
            19 -> {
                Timber.e("VO_OSMP_CB_AUDIO_RENDER_FAIL")
            }
            else -> {
            }
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    override fun onVOSyncEvent(
        vo_osmp_cb_sync_event_id: VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID,
        syncParam1: Int,
        syncParam2: Int,
        syncParam3: Any
    ): VOOSMPType.VO_OSMP_RETURN_CODE {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Runs once the holder's surface exists. A suspended player is resumed with it; otherwise
     * setup runs, which on an existing player only swaps the surface.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Timber.e("surfaceCreated")
        if (!couldBeResumed(surfaceView.value!!)) {
            context?.apply {
                surfaceCreated = true
                setup(this, surfaceView.value!!, null, null)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Timber.e("surfaceChanged")
        setSurfaceChangeFinished()
    }

    /**
     * Detaches the surface from the player. While surfaceCreated is false, startPlayback does not
     * run setup and waits for a new surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Timber.e("surfaceDestroyed")
        surfaceCreated = false
        voPlayer?.apply {
            setView(null)
        }
    }

    override val assetSelection: PlayerAssetSelection get() {
        return this
    }

    override fun getPlayerAssets(): BehaviorSubject<Resource<PLayerAssets>> {
        return playerAssets
    }

    /**
     * Runs only in PLAYING or PAUSED, so the track indices and properties it reads come from an
     * opened stream.
     */
    override fun processPlayerAssets() {
        if (voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
            && voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED
        ) return
        val videos = mutableListOf<Video>()
        // Index -1 is the automatic video choice. It is listed first and marked when the player's
        // playing or selected index is -1.
        videos.add(
            Video(
                -1,
                voPlayer?.playingAsset?.videoIndex == -1,
                voPlayer?.currentSelection?.videoIndex == -1
            )
        )
        voPlayer?.let { player ->
            (0 until player.videoCount).forEach {
                val ptrVideoTrackProperty = voPlayer?.getVideoProperty(it)
                val video = Video(
                    it,
                    voPlayer?.playingAsset?.videoIndex == it,
                    voPlayer?.currentSelection?.videoIndex == it
                )
                // Property values are read as Strings by key, and unknown keys are ignored.
                ptrVideoTrackProperty!!.apply {
                    (0 until propertyCount).forEach { index ->
                        when (ptrVideoTrackProperty.getKey(index)) {
                            "codec" -> {
                                video.codec = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "bitrate" -> {
                                video.bitrate = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "width" -> {
                                video.width = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "height" -> {
                                video.height = ptrVideoTrackProperty.getValue(index) as String
                            }
                            else -> {
                            }
                        }
                    }
                }
                videos.add(video)
            }
        }
        val audios = mutableListOf<Audio>()
        voPlayer?.let { player ->
            (0 until player.audioCount).forEach {
                // With automatic audio selection, the selected flag follows the track that is
                // actually playing.
                val isPlayingAutoTrack = voPlayer?.currentSelection?.audioIndex == -1
                val selectedIndex =
                    if (isPlayingAutoTrack) {
                        voPlayer?.playingAsset?.audioIndex
                    } else
                        voPlayer?.currentSelection?.audioIndex
                val audio = Audio(
                    it,
                    voPlayer?.playingAsset?.audioIndex == it,
                    selectedIndex == it
                )
                voPlayer?.getAudioProperty(it)?.apply {
                    (0 until propertyCount).forEach { index ->
                        when (getKey(index)) {
                            "bitrate" -> {
                                audio.bitrate = getValue(index) as String
                            }
                            "channelcount" -> {
                                audio.channelCount = getValue(index) as String
                            }
                            "description" -> {
                                audio.description = getValue(index) as String
                            }
                            "language" -> {
                                audio.language = getValue(index) as String
                            }
                            "codec" -> {
                                audio.codec = getValue(index) as String
                            }
                        }
                    }
                }
                audios.add(audio)
            }
        }
        val subtitles = mutableListOf<Subtitle>()
        // A disabled entry with index -1 is listed only when subtitles exist, and it is marked
        // whenever subtitles are off. Real tracks are marked only while subtitlesEnabled is true.
        voPlayer?.let { player ->
            if (player.subtitleCount > 0) {
                subtitles.add(
                    Subtitle(
                        -1,
                        voPlayer?.playingAsset?.subtitleIndex == -1 || !subtitlesEnabled,
                        voPlayer?.currentSelection?.subtitleIndex == -1 || !subtitlesEnabled,
                        context?.let { getLabel(it, Label.txt_inactive) } ?: "Subtitles disabled",
                        context?.let { getLabel(it, Label.txt_inactive) } ?: "",
                        "",
                        "",
                        ""
                    )
                )
            }
            (0 until player.subtitleCount).forEach {
                val subtitle = Subtitle(
                    it,
                    voPlayer?.playingAsset?.subtitleIndex == it && subtitlesEnabled,
                    voPlayer?.currentSelection?.subtitleIndex == it && subtitlesEnabled
                )
                val apTrackProperty = voPlayer?.getSubtitleProperty(it)
                apTrackProperty!!.apply {
                    (0 until propertyCount).forEach { index ->
                        when (getKey(index)) {

                            "description" -> {
                                subtitle.description = getValue(index) as String
                            }
                            "language" -> {
                                subtitle.language = getValue(index) as String
                            }
                            "type" -> {
                                subtitle.type = getValue(index) as String
                            }
                            "codec" -> {
                                subtitle.codec = getValue(index) as String
                            }
                            "audioPurposeValue" -> {
                                subtitle.audioPurposeValue = getValue(index) as String
                            }

                        }
                    }
                }
                subtitles.add(subtitle)
            }
        }
        // With an earlier choice, every option's flag is cleared and only the option with the
        // stored id is marked, even if the list was built after that choice.
        if (selectedSleeptimerOption.hasValue()) {
            val selectedOptionId = selectedSleeptimerOption.value?.id

            sleeptimerOptions.forEach {
                it.isSelectedIndex = false
            }
            sleeptimerOptions.find { it.id == selectedOptionId }?.isSelectedIndex =
                true
        } else {
            // Without an earlier choice the first option becomes the default and is published.
            // sleeptimerOptions must not be empty here, because first() throws on an empty
            // list.
            sleeptimerOptions.first().isSelectedIndex = true
            selectedSleeptimerOption.onNext(sleeptimerOptions.first())
        }

        // Publishes the full asset set, including the shared sleep timer option objects.
        getPlayerAssets().onNext(
            Resource.success(
                PLayerAssets(
                    videos,
                    audios,
                    subtitles,
                    sleeptimerOptions
                )
            )
        )
    }

    /**
     * Returns the bitrate of the playing video track after removing " bps": 2500000 bps gives
     * 2500000. An unparsable value, or no playing track, gives 0.
     */
    private fun getCurrentBandwidthForStatus(): Int {
        var bandwidth = 0
        voPlayer?.let { player ->
            (0 until player.videoCount).forEach {
                if (it == voPlayer?.playingAsset?.videoIndex) {
                    val video = Video(
                        it,
                        voPlayer?.playingAsset?.videoIndex == it,
                        voPlayer?.currentSelection?.videoIndex == it
                    )
                    val ptrVideoTrackProperty = voPlayer?.getVideoProperty(it)
                    ptrVideoTrackProperty?.apply {
                        (0 until propertyCount).forEach { index ->
                            if (ptrVideoTrackProperty.getKey(index) == "bitrate") {
                                video.bitrate = ptrVideoTrackProperty.getValue(index) as String
                            }
                        }
                    }
                    bandwidth = video.bitrate.replace(" bps", "").toIntOrNull() ?: 0
                }
            }
        }
        return bandwidth
    }

    override fun selectVideo(index: Int) {
        voPlayer?.selectVideo(index)
    }

    private fun chunkBeginDownload(pObj: Any?): VO_OSMP_RETURN_CODE {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    private fun printPlaylistInfo(pObj: Any?): VO_OSMP_RETURN_CODE {

        var data = pObj as? VOOSMPPlaylistData
        var s = Base64.decode(data?.data, Base64.DEFAULT)
        var playlist  = String(data?.data!!, Charsets.UTF_8)

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Unlike cleanup, which only clears, compositeDisposable.dispose makes any later addTo dispose
     * the new subscription at once, so setupSubscriptions cannot be used again after this.
     */
    fun dispose() {
        updateUiDisposable?.dispose()
        stopTimer()
        pausedSegmentFaker?.dispose()
        refreshTokenDisposable?.dispose()
        sleepTimerDisposable?.dispose()
        infinitePlaylistDisposable?.dispose()
        compositeDisposable.dispose()
    }

    /**
     * Records each downloaded chunk in the audio or video statistics.
     */
    private fun chunkDownloaded(pObj: Any?): VO_OSMP_RETURN_CODE {

        val chunkInfo = pObj as? VOOSMPChunkInfo

        if (chunkInfo != null) {
            // Chunks whose root URL contains audio count as audio; all others count as video.
            var segmentStatistics = if (chunkInfo.rootURL?.contains("audio") == true)  segmentStatisticsAudio else segmentStatisticsVideo
            // A zero timeScale would divide by zero, so such chunks are not recorded.
            if (chunkInfo.timeScale != 0L) {
                val segmentDuration = chunkInfo.duration * 1000 / chunkInfo.timeScale
                // Bits are bytes times 8, and the time is at least the segment's play length. For
                // example, duration 180000 at timeScale 90000 is 2000 ms, so a 500 ms download
                // counts as 2000 ms.
                segmentStatistics?.segmentReceived(chunkInfo.url, chunkInfo.downloadSize * 8, maxOf(chunkInfo.downloadTime, segmentDuration).toInt())
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Keeps the statistics ticking while paused by recording an empty test segment for audio and
     * video every lastSegmentDuration seconds. pause starts it, and play, open and dispose end it.
     */
    fun createSegmentFaker() {
        pausedSegmentFaker = Observable
                .interval(lastSegmentDuration, TimeUnit.SECONDS).subscribe { it ->
                    segmentStatisticsAudio?.segmentReceived("test", 0, 0)
                    segmentStatisticsVideo?.segmentReceived("test", 0, 0)
                }
    }

    /**
     * Called every 300 ms by startTimer. It returns at once when there is no player or the player
     * does not implement VOCommonPlayerStatus.
     */
    private fun handleTimerUpdate(temp: Long) {

        val voPlayerStatus = voPlayer as? VOCommonPlayerStatus ?: return

        val currentContent = streamingManager.streamContentSubject.value
        // No update while available video or audio isn't rendering yet, or while buffering
        if (currentContent !is StreamingContentTypeRadio &&
                (((voPlayer?.videoCount ?: 0) > 0 && isVideoRendering.value == false)
                || ((voPlayer?.audioCount ?: 0) > 0 && isAudioRendering.value == false)
                || (isBufferingObservable as? BehaviorSubject<Boolean>)?.value == true))  {

            Timber.e("handleTimerUpdate, videoCount = ${voPlayer?.videoCount}, isVideoRendering = ${isVideoRendering.value}, audioCount = ${voPlayer?.audioCount}, isAudioRendering = ${isAudioRendering.value}, buffering = ${(isBufferingObservable as? BehaviorSubject<Boolean>)?.value == true}")
            return
        }

        // For non-recording content with a UTC position, the seekbar is anchored at the UTC time
        // of position 0. For example, UTC 12:00:00, position 600000, min 0 and max 900000 give min
        // 11:50, position 12:00, and max and live 12:05. Otherwise epoch 0 is the anchor.
        val seekbarData =
                if (currentContent !is StreamingContentTypeRecording && voPlayerStatus.utcPosition > 0) {
                    val date = DateTime(voPlayerStatus.utcPosition)
                    StreamingSeekbar(
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.minPosition),
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.maxPosition),
                            date,
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.maxPosition),
                            date.plus(voPlayerStatus.validBufferDuration.toLong()))
                } else  {
                    val date = DateTime(0L)
                    val datePosition = date.plus(voPlayerStatus.position)
                    StreamingSeekbar(date,
                            date.plus(voPlayerStatus.maxPosition),
                            datePosition,
                            date.plus(voPlayerStatus.maxPosition),
                            datePosition.plus(voPlayerStatus.validBufferDuration.toLong()))

                }
        // Published only when maxDate is after the content's seekbar start, or epoch when there is
        // none, and either no start date is set or maxDate's second of day differs from the
        // start's.
        if (seekbarData.maxDate.isAfter(streamingManager.streamContentSubject.value?.startDateForSeekbar?.millis ?: 0L)) {
            if (streamingManager.streamContentSubject.value?.startDateForSeekbar == null ||
                    seekbarData.maxDate.secondOfDay != streamingManager.streamContentSubject.value?.startDateForSeekbar?.secondOfDay) {
                streamingSeekbar.onNext(seekbarData)
            }
        }
        tDuration.onNext(voPlayerStatus.duration)

        if (streamingManager.streamContentSubject.value is StreamingContentTypeTv) {

            var tvContent = (streamingManager.streamContentSubject.value as StreamingContentTypeTv)
            // Whole seconds past the program's actual end. Values from 1 to 10, such as 5 seconds
            // after the end, emit the content. Without an end date the end is epoch, so the
            // difference is far too large.
            val timeDiffDurationInSeconds = Duration.millis(voPlayerStatus.utcPosition - (tvContent.program?.actualEndDate?.time ?: 0)).standardSeconds
            if (timeDiffDurationInSeconds > 0 && timeDiffDurationInSeconds < 11) {

                Timber.e("updateContentForInfinitePlaylist, timeDiffDurationInSeconds = $timeDiffDurationInSeconds, content = ${tvContent.program?.name}")
                updateContentForInfinitePlaylist.onNext(tvContent)
            }
        }
    }

    /**
     * Formats in UTC as yyyyMMdd.HHmmss followed by a literal .99, since 9 is not a Joda pattern
     * letter. For example, 14:30:05 UTC ends in .143005.99.
     */
    fun Date.getServerDateFormat(): String {
        val temp = DateTime().withMillis(this.time).toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $temp")
        return temp
    }

    fun DateTime.getServerDateFormat(): String {
        val temp = this.toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $temp")
        return temp
    }

    private fun calculateDate(position: Duration): DateTime? {

        val program = when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeRadio -> (streamingManager.streamContentSubject.value as StreamingContentTypeRadio).program
            is StreamingContentTypeTv -> (streamingManager.streamContentSubject.value as StreamingContentTypeTv).program
            else -> null
        }

        return if (program != null) {
            DateTime.now().withMillis(program.actualStartDate.time).plus(position)
        } else {
            null
        }
    }

    private fun calculateMinProgressOffset(position: Duration, date: DateTime): Duration {

        if (streamingManager.streamContentSubject.value is StreamingContentTypeTv) {
            val program = (streamingManager.streamContentSubject.value as StreamingContentTypeTv).program
                    ?: return Duration.ZERO

            val startDate = DateTime.now().withMillis(program.actualStartDate.time + position.millis)

            if (startDate.plusMillis(2_000).isBefore(date.millis)) {
                return Duration.millis(date.millis - startDate.millis)
            }
        }

        return Duration.ZERO
    }

    override fun selectAudio(index: Int) {
        voPlayer?.selectAudio(index)
    }

    /**
     * Index -1 disables subtitles; any other index enables them. processPlayerAssets also reads
     * the resulting flag.
     */
    override fun selectSubtitle(index: Int) {
        voPlayer?.selectSubtitle(index)
        subtitlesEnabled = index != -1
        voPlayer?.enableSubtitle(subtitlesEnabled)
    }

    /**
     * Unknown ids are ignored. Otherwise all flags are cleared and the option is emitted, which
     * reschedules the sleep timer; processPlayerAssets then marks the chosen option and
     * republishes when the player is playing or paused.
     */
    override fun selectSleeptimer(id: Int) {

        val selectedSleeptimerOption = sleeptimerOptions.firstOrNull { option -> option.id == id }

        if (selectedSleeptimerOption != null) {
            sleeptimerOptions.forEach { it.isSelectedIndex = false }
            this.selectedSleeptimerOption.onNext(selectedSleeptimerOption)

            processPlayerAssets()
        }
    }

    override fun clearSelection() {
        voPlayer?.clearSelection()
    }

    override fun commitSelection() {

        Timber.e("commitSelection")
        voPlayer?.commitSelection()
    }

    /**
     * Without an expiry claim nothing is scheduled. Otherwise the timer fires 30 s before expiry,
     * so a token expiring in 10 minutes refreshes after 570000 ms, or after 500 ms with
     * instantRefresh. It then asks the current content for stream access on the io scheduler and
     * only logs errors.
     */
    private fun refreshTokenAuth(jwt: JWT, instantRefresh: Boolean = false) {

        refreshTokenDisposable?.dispose()

        Timber.e("refreshTokenAuth")
        val expiresAt = jwt.expiresAt?.toDateTime() ?: return
        val countdown = if (instantRefresh) 500L else expiresAt.minusSeconds(30).millis - DateTime.now().millis
        refreshTokenDisposable = Single.timer(countdown, TimeUnit.MILLISECONDS).subscribe({
            currentStreamContent?.accessStream()?.subscribeOn(Schedulers.io())?.subscribe { _, throwable ->
                if (throwable != null) {
                    Timber.e(throwable)
                }
            }
        }, {
            Timber.e(it)
        })
    }

    private fun refreshStreamObject() {
        updateStreamObjectDisposable?.dispose()
        when(val stream = currentStreamContent) {
            is StreamingContentTypeTv -> {

                if (stream.program?.isActualProgram() == true) {
                    updateStreamObjectDisposable = updateStreamObjectTimer.subscribe({ tick ->

                    }, { error ->

                    })
                }
            }
            else -> { }
        }
    }

    /**
     * Cycles NULL, PLAYER, SOURCE, RENDER and back to NULL, and sends the new mode to the player
     * in any state.
     */
    fun enableAnalyticsDisplay(){
        displayType =  when(displayType) {
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
        }
        voPlayer?.setAnalyticsDisplayType(displayType)
    }

    /**
     * Clears the subscriptions but keeps the container usable, so a later setup can subscribe
     * again once a context is set.
     */
    override fun cleanup() {
        compositeDisposable.clear()
        context = null
    }

    /**
     * The first tick comes after 1 s and then one every 300 ms. Clearing first keeps a single
     * timer running, and isTimerRunning turns false on an error or on stopTimer.
     */
    private fun startTimer() {
        timerDisposable.clear()
        Observable.interval(1000, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                        temp -> handleTimerUpdate(temp)
                }, { error ->
                    Timber.e(error)
                    isTimerRunning = false
                }).addTo(timerDisposable)
        isTimerRunning = true
    }

    fun stopTimer() {
        timerDisposable.clear()
        isTimerRunning = false
    }

    override fun isAssetsEnabled() = true
}
