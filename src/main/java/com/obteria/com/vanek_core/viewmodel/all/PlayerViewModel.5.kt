package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.Util
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {


    //region disposables
    private var smoothSeekbarDisposable: Disposable? = null
    private var timerOfFiveSecondsDisposable: Disposable? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var timeProgressDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var streamContentDisposable: Disposable? = null
    //endregion


    //region helpers
    private lateinit var context: Context
    lateinit var streamingManager: StreamingManager
    lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable
    private lateinit var streamContentConsumer: Consumer<StreamingContentType>
    //endregion


    //region livedatas
    private lateinit var seekPositionDate: BehaviorSubject<SeekPositionDate>
    private var program: MutableLiveData<ProgramEntry.Epg>? = null

    //UI related
    private lateinit var widgetVisibility: MutableLiveData<Int>
    private lateinit var isInRemoteMode: MutableLiveData<Boolean>
    private lateinit var textViewTimeProgress: MutableLiveData<String>
    private lateinit var error: MutableLiveData<Throwable>
    //endregion


    //region player
    private lateinit var exoPlayer: ExoPlayer
    //endregion

    fun toggleWidgetVisibility(restartWidgetTimer: Boolean = false) {
        Timber.e("onPlayerViewClicked")
        // Remote mode always forces the widgets visible and starts no fade-out timer, so they stay
        // on screen.
        if (isInRemoteMode.value == true) {
            widgetVisibility.postValue(View.VISIBLE)
        } else if (widgetVisibility.value == View.VISIBLE && !restartWidgetTimer) {
            widgetVisibility.postValue(View.INVISIBLE)
            // Cancels the pending fade-out so an already hidden widget is not acted on again when
            // the timer fires.
            timerOfFiveSecondsDisposable?.dispose()
        } else {
            // Also reached when restartWidgetTimer is true, which keeps visible widgets up and
            // restarts the fade-out instead of hiding them.
            widgetVisibility.postValue(View.VISIBLE)
            restartWidgetFadeOut()
        }
    }

    //region seeking behavior
    fun onProgressChanged(seekProgress: Float) {
        // Every seek step restarts the fade-out, so the widgets stay visible while the seekbar is
        // dragged.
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
        // DateTime(0L) marks content without a seekbar start date, and the time text is formatted
        // differently for it.
        val hasStartDate = startDate != DateTime(0L)
        // seekProgress is a fraction of the duration: 3600 s at 0.5 adds 1,800,000 ms. The
        // Float-to-Int conversion truncates and caps at Int.MAX_VALUE, about 24.8 days.
        val shiftedStartDate: DateTime = startDate.plusMillis((durationMillis * seekProgress).toInt())
        seekPositionDate.onNext(SeekPositionDate(shiftedStartDate))
        Timber.e("seekingProgressDate = ${seekPositionDate.value?.seekDatePosition?.toString("HH:mm:ss")}")
        // Reads back the value just emitted, because the BehaviorSubject keeps its latest item. If
        // there is none, 0 is formatted.
        textViewTimeProgress.postValue(Util.getFormattedPlayerTime24h(seekPositionDate.value?.seekDatePosition?.millis ?: 0, hasStartDate))
    }
    //endregion


    fun startUnlockedContent() {
        // Lock errors are matched by their message text. Both lock branches re-request the current
        // content with the same flags.
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            with(streamingManager.streamContentSubject.value as StreamingContentType?) {
                this?.autoStarted = false
                this?.shouldBeStarted = true
                this?.alreadyProofed = true
                this?.withOutLoadingPlaylist = false
                // Non-live content restarts from progress 1 rather than keeping its previous
                // position.
                if (this != null && !this.isLiveStreaming) {
                    this.progress = 1
                }
                this?.let { streamingManager.requestedStreamContent.onNext(it) }
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            with(streamingManager.streamContentSubject.value as StreamingContentType?) {
                this?.autoStarted = false
                this?.shouldBeStarted = true
                this?.alreadyProofed = true
                this?.withOutLoadingPlaylist = false
                if (this != null && !this.isLiveStreaming) {
                    this.progress = 1
                }
                this?.let { streamingManager.requestedStreamContent.onNext(it) }
            }
        }
        else
        if (streamingManager.streamContentSubject.hasValue()) {
                // The previous subscription is disposed first so the consumer is never subscribed
                // twice to the same subject.
                streamContentDisposable?.dispose()
                with (streamingManager.streamContentSubject.value as StreamingContentType?) {
                    this?.shouldBeStarted = true
                }
                // The BehaviorSubject replays its current value on subscribe, so the consumer runs
                // at once with shouldBeStarted set. Adding it to compositeDisposable ties it to
                // that container's lifetime.
                streamContentDisposable =
                    streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
            }

    }

    //region player
    fun stopPlayer(withStopStreaming: Boolean = true) {
        Timber.e("stopPlayer")
        // Update subscriptions are cancelled before the player stops, so none of them push
        // progress afterwards.
        streamStatusDisposable?.dispose()
        setPositionAfterSeekingDisposable?.dispose()
        smoothSeekbarDisposable?. dispose()
        streamingSeekbarDisposable?.dispose()
        timeProgressDisposable?.dispose()
        this.player.stop()
        // With false, only the player stops and the streaming manager keeps its state.
        if (withStopStreaming) {
            streamingManager.stopStreaming()
        }
    }

    fun suspendPlayer(keepAudio: Boolean = true) {
        if (keepAudio) {
            player.suspend()
        } else {
            player.suspendWithoutAudio()
        }
    }

    fun setPlayerVolume(vol: Float) {
        player.volume = vol
    }

    fun setupPlayer(view: voSurfaceView, imaVideoPlayerView: StyledPlayerView? = null) {
        Timber.e("setupPlayer")
        player.setup(context, view, exoPlayer, imaVideoPlayerView)
    }

    //region asset selection
    fun selectVideo(selectionId: Int) {
        player.assetSelection.selectVideo(selectionId)
        // Each selection change is followed by a fresh asset-selection request. Clearing does not
        // trigger one.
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
    //endregion

}
