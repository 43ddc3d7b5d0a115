/*
 * Gives every player the reactive state the player screen subscribes to, as subjects seeded with
 * neutral values. It also gives no-op defaults for each control of IPlayer and
 * PlayerAssetSelection. A subclass either replaces a subject or pushes into it, and overrides only
 * the controls its device has. The interface properties are getters that read the open members on
 * each access, so callers see whatever a subclass put there.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Rect
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatus
import com.obteria.com.vanek_core.model.streaming.WifiStatistics
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.joda.time.DateTime

/**
 * What players share. As it stands it is a player with nothing to play: no tracks, position 0,
 * controls that do nothing. Players override what they do.
 */
abstract class BasePlayer(val streamingManager: StreamingManager) : IPlayer, PlayerAssetSelection {
    /**
     * No seed value, so a subscriber gets nothing until the first error is pushed and then
     * receives the latest one on subscribing.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()
    /**
     * Seeded with StreamingSeekbar.min, where every date is the epoch, so the seek bar has a value
     * before any stream opens.
     */
    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)
    override var isContentOpened: Observable<Boolean> = Observable.just(false)
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault(false)
    open var isBufferingObservable: Subject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * 16.0 / 9 is about 1.78, and it matches getAspectRatio's default.
     */
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9)
    /**
     * A PublishSubject does not replay, so a subscriber that arrives after an event misses it.
     */
    open var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()
    open val remoteDeviceName: Observable<String> = Observable.just("")
    open var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    open var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    open var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    open var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    open var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    open var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    /**
     * No seed value; getPlayerAssets hands out this same subject, so it stays silent until
     * processPlayerAssets is overridden to fill it.
     */
    private val playerAssets = BehaviorSubject.create<Resource<PLayerAssets>>()

    /**
     * Read at each access, so a subclass that reassigns isBufferingObservable is seen by later
     * callers, while existing subscriptions keep the old subject.
     */
    override val isBuffering: Observable<Boolean> get() = isBufferingObservable
    override val remoteConnectedDeviceName get() = remoteDeviceName
    override val playerStates: Observable<StreamCompletedEvent> get() = playCompletedEvent
    /**
     * The player itself, so track and sleep-timer calls reach the select methods below or a
     * subclass's overrides of them.
     */
    override val assetSelection: PlayerAssetSelection get() = this
    override val position get() = 0L
    override val maxPosition get() = 0L
    override val isLiveStreaming get() = false
    override val isInitialized get() = false
    /**
     * Built on each read from getUtcPosition, so a subclass that overrides it also changes this
     * status; by default the date is the epoch.
     */
    override val streamStatus get() = StreamingStatus(DateTime(getUtcPosition()), null, null, 0, false, WifiStatistics(0, 0)).toJSON()

    override fun isPlaying(): Observable<Boolean> = Observable.just(false)
    override fun getPlayerCompletable(): Observable<Completable> = Observable.empty()
    override fun startPlayback(streamingContentType: StreamingContentType?, streamObjectResource: Resource<StreamObject>, switchedStreamDuringPlayback: Boolean) {}
    override fun changeQuality(settings: StreamingSettingQuality) {}
    override fun stop() {}
    override fun pause() {}
    override fun play() {}
    override fun suspend() {}
    override fun suspendWithoutAudio() {}
    override fun setup(context: Context, view: voSurfaceView, exoPlayer: ExoPlayer?, imaVideoPlayerView: StyledPlayerView?) {}
    override fun setPosition(millis: Long) {}
    override fun setVolume(vol: Float) {}
    override fun resumePlayer() {}
    override fun cleanup() {}
    override fun setView(view: voSurfaceView?) {}
    override fun setViewSize(width: Int, height: Int) {}
    override fun setSurfaceChangeFinished() {}
    /**
     * False tells the caller that a suspended player cannot go on with this surface, so it has to
     * set it up again.
     */
    override fun couldBeResumed(surfaceView: voSurfaceView) = false

    open fun getUtcPosition() = 0L
    open fun getMinPosition() = 0L
    open fun getDuration() = 0L
    open fun setUTCPosition(millis: Long) {}
    open fun setAnalyticsDisplayNext() {}
    open fun setPlaying(playing: Observable<Boolean>) {}
    open fun getAspectRatio() = 16.0 / 9
    open fun setAspectRatio(aspectRatio: Double) {}
    /**
     * Completes at once without opening anything, so callers chaining on it go straight on.
     */
    open fun open(streamObject: StreamObject): Completable = Completable.complete()
    open fun open(url: String, authHeader: String, progress: Int): Completable = Completable.complete()
    open fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect) {}
    open fun isAssetsEnabled() = false

    override fun selectVideo(index: Int) {}
    override fun selectAudio(index: Int) {}
    override fun selectSubtitle(index: Int) {}
    override fun selectSleeptimer(id: Int) {}
    override fun clearSelection() {}
    override fun commitSelection() {}
    override fun processPlayerAssets() {}
    override fun getPlayerAssets(): BehaviorSubject<Resource<PLayerAssets>> = playerAssets
}
