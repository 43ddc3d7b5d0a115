package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.gt12.Gt12CustomInterceptor
import com.obteria.com.vanek_core.model.gt12.HideAd
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.visualon.OSMPPlayer.VOOSMPType

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlin.math.max

import okhttp3.OkHttpClient

import timber.log.Timber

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
    companion object

    private var instantRestartProgramDuration = 0
    private var resumeTimerDisposable: Disposable? = null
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
     * The ad starts hidden until the ad manager emits.
     */
    val ad = MutableLiveData<Ad>(HideAd())

    val isLiveStreaming = BehaviorSubject.createDefault(false)
    private val seekPositionDate = BehaviorSubject.createDefault(SeekPositionDate(null))
    private val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()
    private val zapperContent = BehaviorSubject.create<StreamingContentType>()
    private val showMobilePlayer = PublishSubject.create<StreamingContentType>()
    private val startStreamContent = BehaviorSubject.create<StreamingContentType>()
    private val selectedSleeptimerOption = BehaviorSubject.create<SleeptimerOption>()
    private val isInBackground = BehaviorSubject.createDefault(false)
    private val resetSeekDiffValue = PublishSubject.create<Boolean>()

    val iPlayer = BehaviorSubject.create<IPlayer>()

    private val playPauseSaving = 3000L
    private val timerOfFiveSeconds = Single.timer(5, TimeUnit.SECONDS)
    private var customPlayer = CustomPlayer(streamingManager, adManager)

    private val placeholderPlayer = PlayerImpl(streamingManager)

    var program = MutableLiveData<ProgramEntry.Epg?>()
    private val previousProgram = MutableLiveData<ProgramEntry.Epg?>()
    private val nextProgram = MutableLiveData<ProgramEntry.Epg?>()

    var channel = MutableLiveData<ChannelData?>()

    private var isUserSeeking = MutableLiveData<Boolean>()
    var isLiveStreamingLiveData = MutableLiveData<Boolean>()
    private val channelSorter = MutableLiveData<String>()
    private val widgetVisibility = MutableLiveData<Int>()
    val isInRemoteMode = MutableLiveData<Boolean>()
    val isBuffering = MutableLiveData<Boolean>()
    private val textViewTimeProgress = MutableLiveData<String>()
    private val textViewTimeDuration = MutableLiveData<String>()
    private val textViewTimeStart = MutableLiveData<String>()
    var isPlaying = MutableLiveData(false)
    var isPlayerPaused = MutableLiveData(false)
    private var isPortrait = MutableLiveData<Boolean>()
    private val seekbarProgress = MutableLiveData<Int>()
    private val seekbarSecondaryProgress = MutableLiveData<Int>()
    private val seekbarProgressMax = MutableLiveData<Int>()
    val isPlayerMinimized = MutableLiveData<Boolean>()
    private val playerState = MutableLiveData<VOOSMPType.VO_OSMP_STATE>()
    val error = MutableLiveData<Throwable>()
    val aspectRatio = MutableLiveData<Double>()
    val channels = MutableLiveData<List<ChannelData>>()

    private var channelProgramData = MutableLiveData<List<Pair<ChannelData, ProgramEntry?>>>()

    val endOfFileEvent = MutableLiveData<StreamingContentType>()
    val isRadioAnimationEnabled = MutableLiveData<Boolean>()
    private val contentType = MutableLiveData<StreamingContentType>()
    private val thumbnailPreview = MutableLiveData<String>()
    val hideThumbnail = MutableLiveData<Boolean>()
    val remoteConnectedDeviceName = MutableLiveData<String>()
    private val playerAssets = MutableLiveData<Resource<PLayerAssets>>()
    private val isPipSupported = MutableLiveData<Boolean>()

    private val minSeekProgress = MutableLiveData<Float>()
    private val maxSeekProgress = MutableLiveData<Float>()
    private val liveSeekProgress = MutableLiveData<Float>()
    private val posSeekProgress = MutableLiveData<Float>()
    private val liveMarkerIsVisible = MutableLiveData<Boolean>()
    private val isUserZapping = MutableLiveData(false)
    private val isLiveAllowed = MutableLiveData(false)
    private val isRestartAllowed = MutableLiveData(false)
    private val isPlayingInTimeShift = MutableLiveData(false)

    private val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()

    private val exoPlayerInterceptor = Gt12CustomInterceptor()
    /**
     * Network interceptors see every media request, because ExoPlayer's data source is built on
     * this client.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(StethoInterceptor())
        .addNetworkInterceptor(exoPlayerInterceptor)
        .build()
    private val exoPlayer = ExoPlayer.Builder(app.applicationContext).setMediaSourceFactory(
        DefaultMediaSourceFactory(
            OkHttpDataSource.Factory(
                okHttpClient
            )
        )
    ).build()
    private var pvrWatchTimeTimerDisposable: Disposable? = null

    /**
     * combineLatest emits only after both sources have emitted once, and it recomputes on either.
     * Channel order is kept; each channel pairs with the first program whose channel equals its
     * systemName, or null.
     */
    private val zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry?>>> = Observable.combineLatest(
        channelDataRepository.getTvChannels(),
        programRepository.programNow(),
        { channels, now ->
            val out = mutableListOf<Pair<ChannelData, ProgramEntry?>>()
            for (channel in channels) {
                out.add(Pair(channel, now.find { it.channel == channel.systemName }))
            }

            out
        }
    )

    // -1 means no parental protection, a missing level falls back to 18
    private val parentalControlCompletable = Completable.create {
        val grantedFsk = parentalControlManager.getTemporaryGrantedFskLevel().value
        // A granted level of 12 with content rated 16 fails with PARENTAL_LOCKED_ERROR; a rating
        // equal to the granted level passes, and content with no rating counts as 0. The rating
        // comes from the streaming manager's current content, re-read on every subscribe.
        if (grantedFsk == -1) {
            it.onComplete()
        } else if ((streamingManager.getStreamContentSubject().value?.parentalRating
                ?: 0) > (parentalControlManager.getTemporaryGrantedFskLevel().value
                ?: 18)
        ) {
            it.onError(Throwable("PARENTAL_LOCKED_ERROR"))
        } else {
            it.onComplete()
        }
    }

    /**
     * Only adult content that is not yet proofed fails. A null current content passes.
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
     * The level -1 disables the check. A rating above the new level stops the running player and
     * posts PARENTAL_LOCKED_ERROR. Content without a rating counts as 0, so it is never stopped.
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

    private val streamContentConsumer = Consumer<StreamingContentType> { streamContent ->
        if (player == customPlayer && !streamContent.withOutLoadingPlaylist) {
            customPlayer.stopTimer()
        }

        resumeTimerDisposable?.dispose()

        if (streamContent is StreamingContentTypeTv) {
            // The restart duration is taken once, while it is still 0, as the larger of program
            // and fallback EPG duration: 3600 and 5400 give 5400. Auto-started content keeps the
            // value; any other TV start clears it.
            if (streamContent.instantRestart && instantRestartProgramDuration == 0) {
                instantRestartProgramDuration = max(
                    streamContent.program?.duration ?: 0,
                    streamContent.program?.fallbackEPG?.duration ?: 0
                )
            } else if (!streamContent.isAutoStarted) {
                instantRestartProgramDuration = 0
            }
        }

        contentType.postValue(streamContent)

        // Auto-started content leaves the live flag as it was.
        if (!streamContent.isAutoStarted) {
            Timber.e("streamContentConsumer, content = $streamContent")
            isLiveStreaming.onNext(streamContent.isLiveStreaming)
        }
        // Neighbouring programs are cleared first so stale ones are not shown while the new ones
        // load.
        previousProgram.postValue(null)
        nextProgram.postValue(null)
        zapperContent.onNext(streamContent)
        if (streamContent is StreamingContentTypeTv) {
            program.postValue(streamContent.program)
            channel.postValue(streamContent.channel)
            loadPreviousAndNextTvProgram(streamContent.channel, streamContent.program)
            // The thumbnail is replaced only when a playlist is loaded and the stream was not
            // switched during playback.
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
            // The channel is matched by system name or by its sub-channel's system name. If none
            // matches, the previous channel stays posted.
            val channel = channels.value?.find {
                streamContent.recording.chName == it.systemName || streamContent.recording.chName == it.subChannel?.systemName
            }
            if (channel != null)
                this.channel.postValue(channel)
            if (!streamContent.withOutLoadingPlaylist && !switchedStreamDuringPlayback) {
                thumbnailPreview.postValue(streamContent.recording.image)
            }
            isRestartAllowed.postValue(true)

            Timber.e("streamContentConsumer, content: name = ${streamContent.recording.name}" +
                    ", type = recording")
        }
        // With doNotDisturbUserFlow, the seekbar is initialised before the rights checks instead
        // of after them.
        if(!switchedStreamDuringPlayback && streamContent.doNotDisturbUserFlow) {
            initialSeekbarUpdate(streamContent)
        }
        findChannelSorter(streamContent.channelData)
        // The adult check runs only after the parental check completes, so a parental lock is
        // reported first. On either error, switchedStreamDuringPlayback is not reset.
        parentalControlCompletable.andThen(adultControlCompletable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkIfLiveIsAllowed(streamContent)
                checkIfRestartIsAllowed(streamContent)

                Timber.e("checkStreamingRightsCompletable, streamContent.shouldBeStarted = ${streamContent.shouldBeStarted}")
                if (streamContent.shouldBeStarted && streamContent !is StreamingContentTypeOff) {
                    streamContent.accessStream()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                        // The player is replaced before startPlayer, so the iPlayer-driven streams
                        // follow the new player.
                        player = streamContent.getIPlayer()
                        player.startPlayer(streamContent, it)
                    }, {
                        // The player is opened before the error is posted, so the error is shown
                        // in an open player.
                        openPlayer()
                        if (it is NoStreamAllowedThrowable) {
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
                // When doNotDisturbUserFlow is false, the seekbar is initialised only after the
                // rights checks pass. openPlayer runs even when the content is not to be started.
                if (!switchedStreamDuringPlayback && !streamContent.doNotDisturbUserFlow) {
                    initialSeekbarUpdate(streamContent)
                }
                openPlayer()
                // Reset here so the next content again gets its thumbnail and seekbar setup.
                switchedStreamDuringPlayback = false
                Timber.e("checkStreamingRightsCompletable")
            }, {
                error.postValue(it)
            })
            .addTo(compositeDisposable)
    }
    var switchedStreamDuringPlayback = false

    private var streamContentDisposable: Disposable? = null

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

        isLiveStreaming.subscribeOn(Schedulers.computation())
            .subscribe({
                this.isLiveStreamingLiveData.postValue(it)
            }, {
                Timber.e(it)
            })

        isUserSeeking.postValue(false)

        // switchMap follows only the current player. After a switch, the old player's emissions
        // are dropped.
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

        iPlayer.switchMap { player ->
            player.isPlaying
        }.subscribe {
            // The previous watch-time timer is cancelled on every isPlaying change. It restarts
            // only while a recording is current and playing.
            pvrWatchTimeTimerDisposable?.dispose()
            if(streamingManager.getStreamContentSubject().value is StreamingContentTypeRecording) {
                if(it) {
                    pvrWatchTimeTimerDisposable = startPvrWatchTimeTimer()
                }
            }
            requestPlayerAssetSelection()
        }.addTo(compositeDisposable)

        // A player already held by the streaming manager is reused; otherwise the local player is
        // the default. This runs before the subscription below, so the replayed value is written
        // back to the manager unchanged.
        if(streamingManager.getIPlayerSubject().hasValue()) {
            streamingManager.getIPlayerSubject().value?.let {
                iPlayer.onNext(it)
            }
        } else {
            iPlayer.onNext(customPlayer)
        }

        iPlayer.subscribe{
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

        // Each emitted completable gets its own subscription in compositeDisposable; its errors go
        // to error.
        iPlayer.switchMap { player ->
            player.playerCompletable
        }.subscribe { completable ->
            completable?.subscribeOn(Schedulers.io())
                ?.subscribe({}, {
                    error.postValue(it)
                })?.addTo(compositeDisposable)
        }.addTo(compositeDisposable)

        iPlayer.switchMap { player ->
            player.error
        }.subscribe {
            error.postValue(it.t)
        }.addTo(compositeDisposable)

        // On TV the consumer follows the streaming manager's content directly. Elsewhere only
        // startStreamContent drives it.
        streamContentDisposable?.dispose()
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

        // Toggles within 100 ms collapse into one value. Paused is posted only when it differs
        // from the inverse of playing.
        iPlayer.switchMap { player ->
            player.isPlaying
        }
            .debounce(100, TimeUnit.MILLISECONDS)
            .subscribe {
                Timber.e("iPlayer.switchMap.subscribe, isPlaying = $it")
                isPlaying.postValue(it)
                if (isPlayerPaused.value != !it) {
                    isPlayerPaused.postValue(!it)
                }
            }.addTo(compositeDisposable)

        // Every playerStates emission while a recording is current is posted as endOfFileEvent.
        // For other content only the first distinct state is logged.
        val playCompletedDisposable = iPlayer.switchMap { player ->
            player.playerStates
        }.subscribe { event ->

            val streamContent = streamingManager.getStreamContentSubject().value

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
            player.aspectRatio
        }.subscribe {
            aspectRatio.postValue(it)
        }.addTo(compositeDisposable)

        val tvChannelsDisposable = channelDataRepository.getTvChannels()
            .subscribeOn(Schedulers.io())
            .subscribe({
                channels.postValue(it)
            }, {
                Timber.e(it, "loading tv channels failed")
            }).addTo(compositeDisposable)

        val recordingMappingDisposable = recordingRepository.getRecordingMappingSubject()
            .subscribeOn(Schedulers.io()).subscribe({
            Timber.e("recordingMapping = $it")
        }, {
            Timber.e(it, "unknown error")
        }).addTo(compositeDisposable)

        val isRadioObservable = iPlayer.switchMap { player ->
            player.isPlaying
        }

        val isBufferingObservable = iPlayer.switchMap { player ->
            player.isBuffering
        }

        // The radio animation runs only for radio content that is playing and not buffering.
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


        Observable.combineLatest(
            settingsRepository.getMobileNetworkBitrate(),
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
            // The chosen mobile quality applies only on a mobile connection; every other
            // connection uses HIGH. This re-runs on each setting or connectivity change.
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
        // The stored quality is pushed after the subscription above exists, so that subscription
        // receives it.
        settingsRepository.getMobileNetworkBitrate().onNext(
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
        streamingManager.setUpdatePvrWatchtimeCallback {
           updatePvrWatchTime()
        }
        adManager.getAd().subscribe({
            ad.postValue(it)
        }, {
            Timber.e(it)
        })
    }
}
