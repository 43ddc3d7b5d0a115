package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Holds the player screen state: LiveData for views, Rx subjects for stream and player events, and
 * the PVR watch-time reporting.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var vastService: VastService

    val seekPositionDate: BehaviorSubject<SeekPositionDate> = BehaviorSubject.create()

    /**
     * Replays the latest player to new subscribers, and getPlayer checks it before any fallback.
     */
    internal val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()

    val selectedSleeptimerOption = BehaviorSubject.create<SleeptimerOption>()

    /**
     * A PublishSubject, so a reset sent while nobody is subscribed is dropped rather than
     * replayed.
     */
    val resetSeekDiffValue = PublishSubject.create<Boolean>()

    var streamObject: StreamObject? = null

    var program = MutableLiveData<ProgramEntry.Epg>()
    val previousProgram = MutableLiveData<ProgramEntry.Epg>()
    val nextProgram = MutableLiveData<ProgramEntry.Epg>()
    var channel = MutableLiveData<ChannelData>()

    val aspectRatio = MutableLiveData<Double>()

    val playerState = MutableLiveData<VOOSMPType.VO_OSMP_STATE>()

    var resumeTimerDisposable: Disposable? = null

    private val uiManager: UIManager

    private val programRepository: ProgramRepository

    private val recordingRepository: RecordingRepository

    // Reports the PVR watch time every 15 seconds
    private fun startPvrWatchTimeTimer(): Disposable {
        // The first tick comes 15 seconds after subscribing, not at once. The timer runs until the
        // caller disposes the returned Disposable, and an error is only logged.
        return Observable.interval(
                15L,
                15L,
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({ updatePvrWatchTime() }, { throwable -> Timber.e(throwable) })
    }

    fun updatePvrWatchTime() {
        val pvrData = streamingManager.getStreamContentSubject().value
        // Only recordings report watch time. If no content has been emitted yet, or the content is
        // of another type, nothing happens.
        if (pvrData is StreamingContentTypeRecording) {

            // player position is in milliseconds, the watch time is sent in seconds
            val currentWatchTime = (getPlayer().getPosition() / 1000).toInt()

            // Integer division truncates, so 5999 ms gives 5 and is not sent, while 6200 ms gives
            // 6 and is sent.
            if (currentWatchTime > 5) {
                // This call is not tracked. Each update runs to completion on the io scheduler,
                // and failures are only logged.
                recordingRepository.updateWatchTime(pvrData.recording.jobId, currentWatchTime)
                        .subscribeOn(Schedulers.io())
                        .subscribe { _, throwable -> if (throwable != null) Timber.e(throwable) }
            }
        }
    }

    private fun initialSeekbarUpdate(streamContent: StreamingContentType) {
        val startForSeekbar: DateTime = streamContent.startDateForSeekbar
        val endForSeekbar: DateTime = streamContent.endDateForSeekbar
        // The absolute range is taken from the same start and end dates as the seekbar range.
        val startAbsolute: DateTime = streamContent.startDateForSeekbar
        val endAbsolute: DateTime = streamContent.endDateForSeekbar
        // Live streams start the marker at the wall clock. All other content starts it at the
        // seekbar start.
        val current: DateTime = if (streamContent.isLiveStreaming()) DateTime.now() else streamContent.startDateForSeekbar

        val streamingSeekbar = StreamingSeekbar(startForSeekbar, endForSeekbar, current, endAbsolute, startAbsolute)
        var player = getPlayer()
        // The seekbar goes to whichever player getPlayer resolves, which may be the placeholder.
        player.streamingSeekbar.onNext(streamingSeekbar)
    }

    fun invalidateEpgCache() {
        programRepository.invalidateEpgCache()
    }

    internal val streamingManager: StreamingManager

    val widgetVisibility = MutableLiveData<Int>()

    val isInRemoteMode = MutableLiveData<Boolean>()
    val isBuffering = MutableLiveData<Boolean>()
    val textViewTimeProgress = MutableLiveData<String>()
    val textViewTimeDuration = MutableLiveData<String>()
    val textViewTimeStart = MutableLiveData<String>()
    var isPlaying = MutableLiveData<Boolean>()
    var isPlayerPaused = MutableLiveData<Boolean>()
    var isPortrait = MutableLiveData<Boolean>()
    val isLiveStreaming = BehaviorSubject.create<Boolean>()
    val seekbarProgress = MutableLiveData<Int>()
    val seekbarSecondaryProgress = MutableLiveData<Int>()
    val seekbarProgressMax = MutableLiveData<Int>()
    val isPlayerMinimized = MutableLiveData<Boolean>()
    val channelSorter = MutableLiveData<String>()
    val error = MutableLiveData<Throwable>()
    val channels = MutableLiveData<List<ChannelData>>()
    var channelProgramData = MutableLiveData<List<Pair<ChannelData, ProgramEntry>>>()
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

    val isUserZapping = MutableLiveData<Boolean>()
    val isLiveAllowed = MutableLiveData<Boolean>()
    val isRestartAllowed = MutableLiveData<Boolean>()
    val isPlayingInTimeShift = MutableLiveData<Boolean>()

    val isInBackground = BehaviorSubject.create<Boolean>()

    val zapperContent = BehaviorSubject.create<StreamingContentType>()

    val showMobilePlayer = PublishSubject.create<StreamingContentType>()

    val startStreamContent = BehaviorSubject.create<StreamingContentType>()

    var isUserSeeking = MutableLiveData<Boolean>()

    var isLiveStreamingLiveData = MutableLiveData<Boolean>()

    var seekingDiff: Int = 0

    val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()

    val ad = MutableLiveData<Ad>()

    fun togglePlayPause(view: View) {
        Timber.e("togglePlayPause, isPlaying = " + isPlaying.value.toString())

        // Cancels any pending resume timer so that it cannot act after this manual toggle.
        resumeTimerDisposable?.dispose()

        // A null isPlaying counts as not playing, so the first toggle starts playback.
        if (isPlaying.value == true) {
            // Pausing always drops live status, so resuming does not count as live.
            isLiveStreaming.onNext(false)
            handleOnPauseProgram()
            pausePlayer()
            // postValue delivers later on the main thread, so observers see the flag after this
            // method returns.
            isPlayerPaused.postValue(true)
        } else {
            handleOnPlayProgram()
            playPlayer()
            isPlayerPaused.postValue(false)
        }

        restartWidgetFadeOut()
    }

    fun showPauseDeactivatedMessageBox() {

        val context: Context = getApplication<Application>()

        // Shows a message box with a single OK action.
        uiManager.messageBoxSubject.onNext(
            MessageBoxModel(
                getLabel(context, Label.txt_messagebox_title_livepause),
                getLabel(context, Label.txt_nolivepause_messagebox),
                MessageBoxModel.Companion.Orientation.HORIZONTAL,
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

    private val placeholderPlayer: PlayerImpl

    // Falls back to the streaming manager's player, then to the placeholder player
    internal fun getPlayer(): IPlayer {
        // Never returns null, because the placeholder is the last fallback.
        return iPlayer.value ?: streamingManager.iPlayerSubject.value ?: placeholderPlayer
    }
}
