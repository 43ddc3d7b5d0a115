package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.cast.framework.CastSession
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.Pair
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val context by lazy { getApplication<Application>().applicationContext }
    internal val compositeDisposable = CompositeDisposable()
    /**
     * Holds only the per-minute zapper load and is cleared on every tick. compositeDisposable
     * holds everything else.
     */
    private val disposable = CompositeDisposable()

    private var assetsDisposable : Disposable? = null

    internal val streamingManager by lazy { StreamingManager(context, compositeDisposable) }
    private val adManager by lazy { Gt12AdManager(buildMainUrl(context, emptyList()), context) }

    private val channelDataRepository : ChannelDataRepository = Injector.getChannelDataRepository(context)

    private val dbRepository : DbRepository = Injector.getDbRepository(context)

    private val contentType = MutableLiveData<StreamingContentType>(StreamingContentTypeOff)
    private val isInRemoteMode = MutableLiveData<Boolean>()
    private val channelSorter = MutableLiveData<String>()
    private val chromeCastPlayer by lazy { Injector.getChromecastPlayer(context) }
    /**
     * setupCustomPlayer must run before setupStbPlayer or setupChromeCastPlayer, since both call
     * customPlayer.stop().
     */
    private lateinit var customPlayer : CustomPlayer
    private val exoPlayer: ExoPlayer by lazy { ExoPlayer.Builder(context).build() }
    private val stbPlayer by lazy { Injector.getStbPlayer(context) }
    /**
     * Starts with the Chromecast player, so that player is created when this view model is
     * constructed.
     */
    internal val iPlayer = BehaviorSubject.createDefault<IPlayer>(chromeCastPlayer)

    private val isInBackground = BehaviorSubject.createDefault(false)

    private val requestPlayerAssetSelectionSource: (StbPlayer?) -> Observable<Resource<PLayerAssets>> = { player ->
            player?.let { Observable.just(LoadSubtitlesUseCase(it).loadSubtitles())}
                ?: Observable.just(Resource.error(NullPointerException("Wrong stream type")))
        }
    private val requestPlayerAssetSelectionFailure: (Throwable) -> Unit = { throwable ->
        Timber.e("requestPlayerAssetSelection: ${throwable.message}")
    }
    private val timerOfFiveSeconds = Single.timer(5L, TimeUnit.SECONDS)
    private var timerOfFiveSecondsDisposable: Disposable? = null
    private val findChannelSorterHandler : (List<ChannelData>, ChannelData) -> Unit = { tvList: List<ChannelData>, data: ChannelData ->
            val tvIndex: Int = tvList.indexOfFirst {
                data.id == it.id
            }

            getChannelSorter().postValue((tvIndex + 1).toString().padStart(3, '0'))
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
    private val startLoadingZapperDataDisHandler : (List<Pair<ChannelData, ProgramEntry>>) -> Unit = { channelProgramData ->
        getChannelProgramData().postValue(channelProgramData)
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

    fun watchChannel(channel: ChannelData, program: ProgramEntry.Epg?, deviceType: DeviceType?) {
        val parentChannel = channel.parentChannel
        // The parent channel is used only when every argument is non-null and live watching is
        // ALLOWED. Otherwise the given channel itself is started.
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
        // Widgets are never faded out while in remote mode.
        if (isInRemoteMode.value == true) return
        // Only the latest call's countdown may hide the widgets. Each subscription to
        // timerOfFiveSeconds starts a fresh five-second wait.
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds
            .subscribe {
                // A null seeking state is treated like seeking, so the fade is postponed by
                // another five seconds instead of hiding the widgets.
                when (isUserSeeking().value) {
                    false -> getWidgetVisibility().postValue(View.INVISIBLE)
                    else -> restartWidgetFadeOut()

                }
            }.addTo(compositeDisposable)
    }

    fun findChannelSorter(channel: ChannelData?) {
        // An explicit channel number wins over a position-derived one. A null channel falls
        // through to the radio lookup and gets "000".
        if (channel?.number!=null) {
            channelSorter.postValue(channel.number!!)
        } else if (channel!=null && channel.isTV) {
            channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { findChannelSorterHandler.invoke(it, channel) },
                    { findChannelSorterFailure.invoke(it) }
                ).addTo(compositeDisposable)
        }
        else {
            channelDataRepository.getRadioChannels()
                .subscribeOn(Schedulers.io())
                .take(1)
                ?.subscribe ({ radioChannelList ->
                    val radioIndex: Int = radioChannelList.indexOfFirst {
                        channel?.id == it.id
                    }

                    // Same numbering as for TV: a radio channel at index 11 gives "012", and a
                    // missing one gives "000".
                    getChannelSorter().postValue((radioIndex+1).toString().padStart(3, '0'))
                },
                    { findChannelSorterRadioFailure.invoke(it) }
                )?.addTo(compositeDisposable)
        }
    }

    fun startLoadingZapperData() {
        Timber.e("startLoadingZapperData")
        // take(1) limits the initial load to the first emitted list. Later updates come only from
        // the per-minute interval below.
        zapperObservable
            .take(1)
            .subscribeOn(Schedulers.io())
            .subscribe({ channelProgramData ->
                getChannelProgramData().postValue(channelProgramData)
                val streamContent = streamingManager.streamContentSubject.value
                if (streamContent!=null) {
                    checkIfLiveIsAllowed(streamContent)
                    checkIfRestartIsAllowed(streamContent)
                }
            }, { startLoadingZapperDataFailure.invoke(it) })

        // This method can be called at any second, so the first tick is delayed until the beginning
        // of the next minute; after that the zapper is reloaded every minute.
        val currentSecond = DateTime.now().secondOfMinute
        // Worked example: called at second 45, the first tick comes 16 s later, one second past
        // the next minute. Called at second 0, it comes after 61 s.
        val nextMinTime = 61 - currentSecond
        Observable.interval(nextMinTime.toLong(), 60, TimeUnit.SECONDS)
            .subscribe({
                // The interval keeps ticking in the background. Only the reload is skipped until
                // isInBackground is false again.
                if (isInBackground.value == true) return@subscribe
                // Cancels the previous tick's load if it is still running, so at most one periodic
                // zapper load is active at a time. clear() keeps the container usable for the next
                // tick.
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
        // In remote mode or while radio plays, the player, ad manager and disposables are left
        // untouched on clear. Disposables are cleared only on TV flavors.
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
     * Live TV and radio carry a position only when timeshift is available. Otherwise, and for a
     * null position, the result is -1.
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
        val nextPosition = getProgressPositionForCasting()

        Timber.e("setupStbPlayer, next openProgress = $nextPosition")
        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()
        stbPlayer.remoteDevice.onNext(device)
        iPlayer.onNext(stbPlayer)
        (streamingManager.streamContentSubject.value)?.also { streamingContentType ->
            if (streamingContentType !is StreamingContentTypeOff) {
                // A -1 from getProgressPositionForCasting is passed through unchanged as the
                // progress.
                streamingContentType.progress = nextPosition.toInt()
                getPlayer().startPlayback(streamingContentType, Resource.loading(), false)
            }
        }
    }

    fun setupChromeCastPlayer(session: CastSession?) {
        Timber.e("setupChromeCastPlayer")
        session?.let {
            // With no current player, casting starts from position 0.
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
        // The custom player gets the position divided by 1000, while the other setups pass it
        // unscaled. For example, 90000 becomes 90.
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
            (streamingContentType as? StreamingContentTypeTv)?.isLive = isPlayingLive()
            // Radio always restarts from 0 on the custom player, whatever the previous player's
            // position.
            streamingContentType.progress = if (streamingContentType is StreamingContentTypeRadio) {
                0
            } else {
                nextPosition.toInt()
            }
            streamingContentType.shouldBeStarted = true
            Timber.e("setupCustomPlayer, streamingManager.streamContentSubject.onNext(streamingContentType)")
            // Re-emits the same object with shouldBeStarted set, so streamingManager observers
            // start playback on the new player.
            streamingManager.streamContentSubject.onNext(streamingContentType)
        }
    }

    fun requestPlayerAssetSelection() {
        assetsDisposable?.dispose()
        // switchMap drops the previous request whenever the player changes. A non-STB player
        // yields an error resource instead of terminating the stream.
        assetsDisposable = iPlayer.switchMap { player ->
            requestPlayerAssetSelectionSource.invoke(player as? StbPlayer)
        }.subscribe(
            { resource -> getPlayerAssets().postValue(resource) },
            { throwable -> requestPlayerAssetSelectionFailure.invoke(throwable) }
        ).addTo(compositeDisposable)
    }

    fun onResumePlayer() {
        getPlayer().resumePlayer()
    }

    /**
     * Declared last but reads dbRepository and channelDataRepository. Those must stay initialised
     * above this line, or the source would be built with null repositories.
     */
    private val zapperObservable : Observable<List<Pair<ChannelData, ProgramEntry>>> =
        startLoadingZapperDataSource(dbRepository, channelDataRepository)
}
