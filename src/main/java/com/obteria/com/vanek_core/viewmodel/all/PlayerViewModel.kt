package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlayer
import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.gt12.Gt12CustomInterceptor
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import kotlin.Pair
import okhttp3.OkHttpClient

/**
 * As an AndroidViewModel it keeps only the Application, which outlives activities, so this object
 * survives configuration changes.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val ADULT_LOCKED_ERROR = "ADULT_LOCKED_ERROR"
        const val PARENTAL_LOCKED_ERROR = "PARENTAL_LOCKED_ERROR"
    }

    /**
     * Dagger cannot inject private fields, so this stays non-private; reading it before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var vastService: VastService

    /**
     * Reading any lateinit property below before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var customPlayer: CustomPlayer
    private lateinit var stbPlayer: StbPlayer
    private lateinit var chromeCastPlayer: ChromeCastPlayer
    private lateinit var placeholderPlayer: PlayerImpl
    private lateinit var programRepository: ProgramRepository
    private lateinit var channelDataRepository: ChannelDataRepository
    private lateinit var recordingRepository: RecordingRepository
    private lateinit var rightsRepository: RightsRepository
    private lateinit var uiManager: UIManager
    private lateinit var adManager: Gt12AdManager
    internal lateinit var streamingManager: StreamingManager
    private lateinit var parentalControlManager: ParentalControlManager
    internal lateinit var settingsRepository: SettingsRepository
    private var deviceTypeDisposable: Disposable? = null
    private var deviceType: DeviceType? = null

    private var instantRestartProgramDuration: Int = 0
    private var streamObject: StreamObject? = null
    /**
     * A val without an initializer, so it must be assigned exactly once during construction.
     */
    private val playPauseSaving: Long
    private var seekingDiff: Int = 0
    private var timeCalcConsumer: Consumer<Long>? = null

    private lateinit var ad: MutableLiveData<Ad>
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a late observer still
     * gets the current state.
     */
    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>
    private lateinit var seekPositionDate: BehaviorSubject<SeekPositionDate>
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>
    private lateinit var zapperContent: BehaviorSubject<StreamingContentType>
    /**
     * A PublishSubject delivers only to current subscribers, so an event emitted while nobody is
     * subscribed is lost.
     */
    private lateinit var showMobilePlayer: PublishSubject<StreamingContentType>
    private lateinit var startStreamContent: BehaviorSubject<StreamingContentType>
    private lateinit var selectedSleeptimerOption: BehaviorSubject<SleeptimerOption>
    private lateinit var isInBackground: BehaviorSubject<Boolean>
    /**
     * A PublishSubject like showMobilePlayer, so a reset emitted with no subscriber has no effect.
     */
    private lateinit var resetSeekDiffValue: PublishSubject<Boolean>

    /**
     * Subscribers get the current IPlayer immediately and then every later replacement.
     */
    internal lateinit var iPlayer: BehaviorSubject<IPlayer>
    private lateinit var timerOfFiveSeconds: Single<Long>

    /**
     * Reassigning one of these handles without disposing it first leaves the earlier subscription
     * running.
     */
    private var uiUpdateObserver: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null
    private var assetsDisposable: Disposable? = null
    private var resumeTimerDisposable: Disposable? = null
    private var timeProgressDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var pvrWatchTimeTimerDisposable: Disposable? = null
    private var smoothSeekbarDisposable: Disposable? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var timerOfFiveSecondsDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null

    /**
     * LiveData setValue must run on the main thread; postValue works from other threads, but rapid
     * posts collapse to the last value.
     */
    private lateinit var program: MutableLiveData<ProgramEntry.Epg>

    private lateinit var previousProgram: MutableLiveData<ProgramEntry.Epg>
    private lateinit var nextProgram: MutableLiveData<ProgramEntry.Epg>
    private lateinit var channel: MutableLiveData<ChannelData>
    private lateinit var isUserSeeking: MutableLiveData<Boolean>

    private lateinit var isLiveStreamingLiveData: MutableLiveData<Boolean>
    private lateinit var channelSorter: MutableLiveData<String>
    private lateinit var widgetVisibility: MutableLiveData<Int>
    private lateinit var isInRemoteMode: MutableLiveData<Boolean>
    private lateinit var isBuffering: MutableLiveData<Boolean>
    private lateinit var textViewTimeProgress: MutableLiveData<String>
    private lateinit var textViewTimeDuration: MutableLiveData<String>
    private lateinit var textViewTimeStart: MutableLiveData<String>
    private lateinit var isPlaying: MutableLiveData<Boolean>
    private lateinit var isPlayerPaused: MutableLiveData<Boolean>
    private lateinit var isPortrait: MutableLiveData<Boolean>
    private lateinit var seekbarProgress: MutableLiveData<Int>
    private lateinit var seekbarSecondaryProgress: MutableLiveData<Int>
    private lateinit var seekbarProgressMax: MutableLiveData<Int>
    private lateinit var isPlayerMinimized: MutableLiveData<Boolean>
    private lateinit var playerState: MutableLiveData<VOOSMPType.VO_OSMP_STATE>
    /**
     * Typed nullable, so observers must handle null as well as a Throwable.
     */
    private lateinit var error: MutableLiveData<Throwable?>
    private lateinit var aspectRatio: MutableLiveData<Double>
    private lateinit var channels: MutableLiveData<List<ChannelData>>
    /**
     * Each element pairs a channel with one ProgramEntry.
     */
    private lateinit var channelProgramData: MutableLiveData<List<Pair<ChannelData, ProgramEntry>>>
    private lateinit var endOfFileEvent: MutableLiveData<StreamingContentType>
    private lateinit var isRadioAnimationEnabled: MutableLiveData<Boolean>
    private lateinit var contentType: MutableLiveData<StreamingContentType>
    private lateinit var thumbnailPreview: MutableLiveData<String>
    private lateinit var hideThumbnail: MutableLiveData<Boolean>
    private lateinit var remoteConnectedDeviceName: MutableLiveData<String>
    private lateinit var playerAssets: MutableLiveData<Resource<PLayerAssets>>
    private lateinit var isPipSupported: MutableLiveData<Boolean>
    private lateinit var minSeekProgress: MutableLiveData<Float>
    private lateinit var maxSeekProgress: MutableLiveData<Float>
    private lateinit var liveSeekProgress: MutableLiveData<Float>
    private lateinit var posSeekProgress: MutableLiveData<Float>
    private lateinit var liveMarkerIsVisible: MutableLiveData<Boolean>
    private lateinit var isUserZapping: MutableLiveData<Boolean>
    private lateinit var isLiveAllowed: MutableLiveData<Boolean>
    private lateinit var isRestartAllowed: MutableLiveData<Boolean>
    private lateinit var isPlayingInTimeShift: MutableLiveData<Boolean>

    /**
     * clear() disposes the members and leaves the composite reusable, but after dispose() any
     * Disposable added is disposed at once; internal, so other code in the module can add to it.
     */
    internal lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable

    private lateinit var exoPlayerInterceptor: Gt12CustomInterceptor
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var exoPlayer: ExoPlayer

    private lateinit var zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry>>>

    internal var skipFirstSeekPositionDate = false

    internal var switchedStreamDuringPlayback = false

    /**
     * These vals have no initializer, so both must be assigned exactly once during construction.
     */
    private val parentalControlCompletable: Completable
    private val adultControlCompletable: Completable

    private lateinit var parentControlConsumer: Consumer<Int>
    private lateinit var streamContentConsumer: Consumer<StreamingContentType>
    private var streamContentDisposable: Disposable? = null
}
