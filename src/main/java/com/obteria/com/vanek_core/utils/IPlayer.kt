package com.obteria.com.vanek_core.utils

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.Subject

/**
 * A player the player screen drives: VisualOn on this device (CustomPlayer), a Chromecast, a
 * set-top box, or a placeholder. Positions are in milliseconds.
 */
interface IPlayer {
    val hideThumbnail: Subject<Boolean>
    val remoteConnectedDeviceName: Observable<String>
    val error: Subject<PlayerError>
    val isBuffering: Observable<Boolean>
    /** Completed-stream events. */
    val playerStates: Observable<StreamCompletedEvent>
    val aspectRatioObservable: Observable<Double>
    val streamingSeekbar: Subject<StreamingSeekbar>
    val isContentOpened: Observable<Boolean>
    val assetSelection: PlayerAssetSelection
    val streamStatus: StreamingStatusJson
    val position: Long
    val maxPosition: Long
    val isLiveStreaming: Boolean
    val isInitialized: Boolean

    fun isPlaying(): Observable<Boolean>

    /** Each open emits a Completable that fails when the stream fails. */
    fun getPlayerCompletable(): Observable<Completable>

    /** Plays streamObjectResource of streamingContentType; switchedStreamDuringPlayback skips pre-roll ads. */
    fun startPlayback(streamingContentType: StreamingContentType?, streamObjectResource: Resource<StreamObject>, switchedStreamDuringPlayback: Boolean)

    fun changeQuality(settings: StreamingSettingQuality)
    fun stop()
    fun pause()
    fun play()
    fun suspend()
    fun suspendWithoutAudio()
    fun setup(context: Context, view: voSurfaceView, exoPlayer: ExoPlayer?, imaVideoPlayerView: StyledPlayerView?)
    fun setPosition(millis: Long)
    fun setVolume(vol: Float)
    fun resumePlayer()
    fun cleanup()
    fun setView(view: voSurfaceView?)
    fun setViewSize(width: Int, height: Int)
    fun setSurfaceChangeFinished()
    /** True when a suspended player went on with surfaceView. */
    fun couldBeResumed(surfaceView: voSurfaceView): Boolean
}
