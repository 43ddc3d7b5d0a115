package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class CustomPlayer(
    streamingManager: StreamingManager,
    private val adManager: Gt12AdManager,
) : BasePlayer(streamingManager),
    VOCommonPlayerListener,
    PlayerAssetSelection,
    SurfaceHolder.Callback {
    private val TV_INITIAL_BITRATE = 8_000_000
    private val TAG = this::class.java.simpleName
    private var voPlayer: VOCommonPlayer? = null
    private var displayType: VOOSMPType.VO_OSMP_DISPLAY_TYPE? = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
    private var lastSegmentDuration = 5L

    /**
     * BehaviorSubject so a late subscriber still gets the most recent Completable.
     */
    private val playerCompletable = BehaviorSubject.create<Completable>()
    /**
     * Replays the last error to each new subscriber.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()

    override fun getPlayerCompletable(): BehaviorSubject<Completable> {
        return playerCompletable
    }

    private val libName = "voDRM_Verimatrix_AES128_S43"
    private val apiName = "voGetVerimatrixDRMAPI"

    private val DEVICE_TYPE_FIRE_TV = "FireTv"
    private val DEVICE_TYPE_MOBILE = "Mobile"
    private val ALTERNATE_AUDIO_HEADER = "alternate-audio"
    private val DEVICE_TYPE_HEADER = "DEVICE-TYPE"
    private var lastActionDate = DateTime.now()
    private var openingProgress = -1
    private val compositeDisposable = CompositeDisposable()
    private var timerDisposable = CompositeDisposable()
    private val surfaceView = BehaviorSubject.create<voSurfaceView>()
    /**
     * Holds the raw int value of the state, not the enum, so isContentOpened can compare states
     * numerically.
     */
    private val playerState = BehaviorSubject.createDefault(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value)
    private val isVideoRendering = BehaviorSubject.createDefault(false)
    private val isAudioRendering = BehaviorSubject.createDefault(false)
    /**
     * PublishSubject: content emitted before anyone subscribes is dropped.
     */
    private val updateContentForInfinitePlaylist = PublishSubject.create<StreamingContentTypeTv>()
    private var infinitePlaylistDisposable: Disposable? = null
    private var infinitePlaylistUpdateContentDisposable: Disposable? = null
    private var segmentStatisticsVideo: SegmentStatistics? = null
    private var segmentStatisticsAudio: SegmentStatistics? = null
    private var isTimerRunning = false
    private var pausedSegmentFaker: Disposable? = null
    private var surfaceCreated = false
    private var skipTimerUpdate = false

    /**
     * Built once, on first access, so the labels use whatever context is set at that moment and do
     * not change if context is set later. Option 8 has no timer and sets remainingTimeTillEnd
     * instead.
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

    private var streamAccess: StreamObject? = null
    private var streamAccessDisposable: Disposable? = null
    private var sleepTimerDisposable: Disposable? = null
    private var updateStreamObjectDisposable: Disposable? = null
    private var refreshTokenDisposable: Disposable? = null
    /**
     * Cold interval: nothing runs until it is subscribed. The first tick comes 60 seconds after
     * subscribing, then one every 60 seconds.
     */
    private val updateStreamObjectTimer = Observable.interval(60, 60, TimeUnit.SECONDS)
    private var updateUiDisposable: Disposable? = null
    /**
     * 16.0 / 9 keeps the division in floating point, giving about 1.778. With 16 / 9 in integers
     * it would be 1.
     */
    private var aspectRatio = 16.0 / 9
    private var xStreamStart: String? = null
    private var xStreamEnd: String? = null
    private val playerAssets = BehaviorSubject.createDefault<Resource<PLayerAssets>>(Resource.loading())
    private var isShowingPauseAd = false
    /**
     * Only the PLAYING state maps to true; every other state, including buffering, maps to false.
     */
    private var isPlaying: Observable<Boolean> = playerState.map {
        when (it) {
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value -> true
            else -> false
        }
    }
    private var subtitlesEnabled = false
    private var context: Context? = null

    private var currentStreamContent: StreamingContentType? = null
    val selectedSleeptimerOption: BehaviorSubject<SleeptimerOption> = BehaviorSubject.create()
    val infinitePlaylistStartOffset = BehaviorSubject.createDefault(0L)

    private var completableEmitter : CompletableEmitter? = null

    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)
    /**
     * PublishSubject: a subscriber sees only buffering changes made after it subscribes.
     */
    override var isBufferingObservable: Subject<Boolean> = PublishSubject.create()
    /**
     * True once the state value is at least the STOPPED value, so this relies on the numeric order
     * of the state values. distinctUntilChanged makes it emit only when that flips, not on every
     * state change.
     */
    override var isContentOpened: Observable<Boolean> = playerState.map {
        it >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.value
    }.distinctUntilChanged()
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9.0)
    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault(false)
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")

    override fun getUtcPosition(): Long {
        // The cast holds only while tPositionUTC is still a BehaviorSubject; assigning any other
        // Subject to it makes this throw ClassCastException. The 0 fallback covers a subject with
        // no current value.
        return (tPositionUTC as BehaviorSubject<Long>).value ?: 0
    }

    override fun getPosition(): Long {
        // Same rule as getUtcPosition: tPosition must stay a BehaviorSubject, and an empty subject
        // reads as 0.
        return (tPosition as BehaviorSubject<Long>).value ?: 0
    }

    override fun getMinPosition(): Long {
        // Same rule: tMinPosition must stay a BehaviorSubject, and an empty subject reads as 0.
        return (tMinPosition as BehaviorSubject<Long>).value ?: 0
    }

}
