/*
 * Opens a stream on a VisualOn VOCommonPlayer and returns a Completable for that open. open()
 * first clears per-session state and applies the one-shot X-Stream headers. It then subscribes to
 * infinite-playlist content changes and stops or closes any earlier playback. Last, it sets auth
 * and device headers and starts an asynchronous open. The Completable's emitter is kept in a
 * field, and the Completable is also published through playerCompletable, so other code can signal
 * or observe the result.
 */
package com.obteria.com.vanek_core.utils

import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPOpenParam
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import timber.log.Timber

class CustomPlayer: BasePlayer(), VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {

    /**
     * Replaced whenever the Completable from the latest open() is subscribed, because
     * Completable.create runs its lambda only on subscription.
     */
    private var completableEmitter: CompletableEmitter? = null
    private var infinitePlaylistDisposable: Disposable? = null
    private var pausedSegmentFaker: Disposable? = null
    /**
     * Set to true by open() whenever the state check finds the player at or beyond OPENING, or
     * finds no player at all.
     */
    private var skipTimerUpdate = false
    private var subtitlesEnabled = false
    private var updateUiDisposable: Disposable? = null
    internal var voPlayer: VOCommonPlayer? = null
    private val DEVICE_TYPE_FIRE_TV: String
    private val DEVICE_TYPE_MOBILE: String
    private val ALTERNATE_AUDIO_HEADER: String
    private val DEVICE_TYPE_HEADER: String
    private val surfaceView: BehaviorSubject<voSurfaceView>
    private val playerState: BehaviorSubject<Int>
    private val updateContentForInfinitePlaylist: PublishSubject<StreamingContentTypeTv>
    private var lastActionDate: DateTime
    private var openingProgress: Int = 0
    private val isVideoRendering: BehaviorSubject<Boolean>
    private val isAudioRendering: BehaviorSubject<Boolean>
    internal val infinitePlaylistStartOffset: BehaviorSubject<Long>
    /**
     * xStreamStart and xStreamEnd are sent as the X-Stream-Start and X-Stream-End headers on the
     * next open() and then cleared, so each value applies to a single open.
     */
    internal var xStreamStart: String? = null

    internal var xStreamEnd: String? = null

    private var infinitePlaylistUpdateContentDisposable: Disposable? = null


    private var isBufferingObservable: Subject<Boolean>? = null

    /**
     * Order matters: old subscriptions are cleared, headers are set, earlier playback is torn
     * down, and only then is the asynchronous open issued.
     */
    override fun open(url: String, authHeader: String, progress: Int): Completable {

        Timber.e("open with url = " +url)

        subtitlesEnabled = false

        // Disposing these first keeps earlier timers from acting while the new stream is opening.
        pausedSegmentFaker?.dispose()
        updateUiDisposable?.dispose()
        voPlayer?.setHTTPHeader("X-Stream-Start", xStreamStart)
        voPlayer?.setHTTPHeader("X-Stream-End", xStreamEnd)
        xStreamStart = null
        xStreamEnd = null
        // Resets the playlist offset to zero for the new stream.
        infinitePlaylistStartOffset.onNext(0L)

        infinitePlaylistUpdateContentDisposable?.dispose()
        infinitePlaylistDisposable?.dispose()
        // distinctUntilChanged ignores a content item equal to the one just handled. Each accepted
        // item disposes the previous inner subscription, so at most one watcher is live.
        infinitePlaylistDisposable = updateContentForInfinitePlaylist
                .distinctUntilChanged()
                .subscribe { nextContent ->
                    infinitePlaylistUpdateContentDisposable?.dispose()
                    // skip(1) drops the first value delivered after subscribing, so only later
                    // emissions are matched.
                    infinitePlaylistUpdateContentDisposable =
                            streamingManager.streamContentSubject
                                .skip(1)
                                .filter { onNextContent ->
                                    when (nextContent) {
                                        is StreamingContentTypeTv.EpgEvent -> onNextContent is StreamingContentTypeTv.EpgEvent && nextContent.epgEvent.metadata.serviceEventId == onNextContent.epgEvent.metadata.serviceEventId
                                        is StreamingContentTypeTv.Channel -> onNextContent is StreamingContentTypeTv.Channel && nextContent.channel.id == onNextContent.channel.id
                                    }
                                }
                                .subscribe(
                                    { streamingContent ->
                                        when (streamingContent) {
                                            is StreamingContentTypeTv.Channel -> {
                                                val content =
                                                    Content.createChannelContent(
                                                        streamingContent.channel.id,
                                                        streamingContent.channel.ipChannel?.protocol,
                                                        epgEventService = streamingContent.event
                                                    )
                                                Timber.e("startStream() at CHANNEL Updating content " + content.toString())
                                            }
                                            is StreamingContentTypeTv.EpgEvent -> {
                                                // toLongOrNull turns "123" into 123 but a
                                                // non-numeric id such as "abc" into null.
                                                val eventId: EventId? = streamingContent.epgEvent.metadata.serviceEventId.toLongOrNull()
                                                val content = Content.createEpgEventContent(
                                                    eventId = eventId,
                                                    channelId = streamingContent.epgEvent.channelId,
                                                    protocol = streamingContent.epgEvent.ipChannel?.protocol,
                                                    epgEventService = streamingContent.event
                                                )
                                                Timber.e("startStream() at EPG Updating content " + content.toString())
                                            }
                                        }
                                    },
                                    { throwable -> Timber.e("setupStreamContentSubject() streamingManagerApi.streamContentSubject: " + throwable) }
                                )
                    Timber.e( "playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)")
                    // Fires as soon as a new distinct content arrives, whatever the inner
                    // subscription later receives.
                    this.playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)
                }

        // Strips the "Bearer " prefix so that only the raw token is parsed, for example "Bearer
        // a.b.c" becomes "a.b.c". replace removes every occurrence, not only a leading one.
        refreshTokenAuth(com.auth0.android.jwt.JWT(authHeader.replace("Bearer ", "")))

        // The emitter is captured only once the Completable is subscribed, so completableEmitter
        // may still hold an earlier emitter until then.
        val completable = Completable.create { completableEmitter = it }
        assetSelection.playerAssets?.onNext(Resource.loading())
        playerCompletable.onNext(completable)

        // With no player, an error is signalled through whatever emitter is stored. Every later
        // voPlayer call is a null-safe no-op.
        voPlayer ?: completableEmitter?.onError(Throwable("voPlayer == null"))

        // A null player counts as VO_OSMP_STATE_MAX, so the check passes and skipTimerUpdate
        // becomes true, but the run block is skipped.
        if ((voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_MAX) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
            voPlayer?.run {
                stop()
                close()

            }
            skipTimerUpdate = true
        }

        // Stops a player that is still playing or paused after the first block.
        if (voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING || voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            voPlayer?.run { stop() }
        }

        // Elvis binds tighter than comparison, so each side compares the player state. A null
        // player counts as VO_OSMP_STATE_MAX. A player from OPENING to STOPPED inclusive is
        // closed.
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
        // On TV devices, alternate audio is switched off. The device-type header chooses between
        // the two device constants with the same TV check.
        if(Util.isTV()){
            voPlayer?.setHTTPHeader(ALTERNATE_AUDIO_HEADER, "false")
        }
        voPlayer?.setHTTPHeader(DEVICE_TYPE_HEADER, if (Util.isTV()) DEVICE_TYPE_FIRE_TV else DEVICE_TYPE_MOBILE)
        Timber.e("isBufferingObservable.onNext(true)")
        // Buffering is flagged before the open starts.
        isBufferingObservable().onNext(true)
        // Asynchronous open: open() returns before the stream is ready.
        val flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC
        val format = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT
        val openParam = VOOSMPOpenParam()
        openParam.drmLicenseManager = null
        // The bitwise OR merges the two decoder flags, automatic hardware video and MediaCodec
        // audio, into one decoderType value.
        val decoderTypes = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.value or VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.value
        openParam.decoderType = decoderTypes

        Timber.e("====> player open() is called on Thread = ${Thread.currentThread().name}")
        var ret = voPlayer?.open(url, flag, format, openParam)

        // With no player, ret is null and fails this check, so onError receives "null".
        if (ret !== VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("voPlayer open error = " + ret)
            onError(ret.toString(), null, null, null)
        } else {
            Timber.e("MediaPlayer is Opened (Async Open).")
        }

        // Aspect ratio and the DVR position setting are applied after the open call, whether or
        // not it succeeded.
        voPlayer?.videoAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO

        voPlayer?.enableLiveStreamingDVRPosition(false)

        // The same Completable that was pushed to playerCompletable.
        return completable
    }

}
