package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import timber.log.Timber

// This file shows part 6 of 9 of CustomPlayer: the handling of player events.
// Members declared in other parts that this code uses:
//   fun isBufferingObservable(): Subject<Boolean>
//   fun getPlayCompletedEvent(): Subject<StreamCompletedEvent>
//   fun getTPosition(): Subject<Long>
//   fun getTPositionUTC(): Subject<Long>
//   fun getTDuration(): Subject<Long>
//   fun getTMinPosition(): Subject<Long>
//   fun getTMaxPosition(): Subject<Long>
//   fun setAspectRatio(aspectRatio: Double)
//   fun onError(errorMsg: String, eventId: VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID?, code: Int?, subCode: Int?): Boolean
//   fun processPlayerAssets()
//   fun chunkBeginDownload(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE
//   fun chunkDownloaded(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE
//   fun printPlaylistInfo(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE
//   fun startTimer()
//   fun refreshStreamObject()
internal class CustomPlayer : BasePlayer, VOCommonPlayerListener, PlayerAssetSelection,
    SurfaceHolder.Callback {
    var voPlayer: VOCommonPlayer? = null
    private var context: Context? = null

    private val playerState: BehaviorSubject<Int>

    private var currentStreamContent: StreamingContentType? = null

    private val isVideoRendering = BehaviorSubject.create<Boolean>()
    private val isAudioRendering = BehaviorSubject.create<Boolean>()
    private var isBufferingObservable: Subject<Boolean> = PublishSubject.create()

    private var openingProgress: Int = -1

    private var tPosition: Subject<Long>
    private var tPositionUTC: Subject<Long>
    private var tDuration: Subject<Long>
    private var tMinPosition: Subject<Long>
    private var tMaxPosition: Subject<Long>

    private var updateUiDisposable: Disposable? = null

    /**
     * Events are told apart by ordinal, so each number here depends on the order of
     * VO_OSMP_CB_EVENT_ID. Reordering that enum silently remaps every branch.
     */
    override fun onVOEvent(
        nID: VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID,
        nParam1: Int,
        nParam2: Int,
        pObj: Any?
    ): VOOSMPType.VO_OSMP_RETURN_CODE {
        // Events are matched by their ordinal in VO_OSMP_CB_EVENT_ID.
        when (nID.ordinal) {
            66, 0 -> {
                val errorMsg = context?.resources?.let {
                    getLabel(it, Label.txt_streaming_error_unknown)
                }
                // context must be set before error events arrive, because the label is read with
                // !!.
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
            // Unlike the other error branches, these fall back to fixed English text when no
            // resources are available.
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
                        // nParam1 is appended so the code stays visible, e.g. "<label> [12]".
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
            9 -> {
                // Any ratio not listed, including an unknown value, falls back to 16:9.
                val aspectRatio = when (VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1)) {
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169 -> 16.0 / 9.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43 -> 4.0 / 3.0
                    // VO_OSMP_RATIO_2331 is mapped to 7/3, about 2.333.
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
            33 -> {
                // This stores the VO_OSMP_STATE integer value. Without a player, it records
                // UNINITIALIZED.
                playerState.onNext(
                    voPlayer?.playerState?.value
                        ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value
                )
                // Assets are only re-processed once the player is playing or paused. Every other
                // state just updates playerState.
                if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value) {
                    processPlayerAssets()
                } else if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.value) {
                    processPlayerAssets()
                }
            }
            73 -> {
                Timber.e("====> playerState 1 = " + voPlayer?.playerState)
                voPlayer?.setSegmentDownloadRetryCount(3)
                // nParam1 carries the open result. Anything but ERR_NONE reports an error and the
                // player is not started.
                if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.value) {
                    voPlayer?.setSegmentDownloadRetryCount(3)

                    // Dispose of the previous poller first so that only one 1 s update loop runs
                    // per open.
                    updateUiDisposable?.dispose()
                    // Observable.interval ticks on RxJava's computation scheduler, so these
                    // subjects emit off the main thread.
                    updateUiDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .subscribe({

                            // A zero duration means the player has no length of its own, so the TV
                            // program supplies duration and position.
                            if (voPlayer?.duration == 0L) {

                                var durMs = 0L
                                var curPos = 0L

                                val stream = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                                    ?: streamingManager.streamContentSubject.value as? StreamingContentTypeTv

                                stream?.let {
                                    // The program duration is in seconds, e.g. 3600 becomes
                                    // 3,600,000 ms.
                                    durMs = (it.program?.duration?.toLong() ?: 0L) * 1000L
                                    // The position is the UTC play time minus the program start in
                                    // ms. For example, 90 s past the start gives 90,000. Without a
                                    // TV program, both values stay 0.
                                    curPos = (voPlayer?.utcPosition?.minus(it.program?.actualStartDate?.time ?: 0)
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

                    val returnCode: VOOSMPType.VO_OSMP_RETURN_CODE? = voPlayer?.start()

                    Timber.e("====> playerState 3 = " + voPlayer?.playerState)
                    // Non-TV content starts the timer here. TV content starts it on video render
                    // start instead.
                    if (currentStreamContent !is StreamingContentTypeTv) {
                        startTimer()
                    }
                    refreshStreamObject()

                    if (returnCode != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                        val errorMsg = context?.resources?.let {
                            getLabel(it, Label.txt_streaming_error_unknown)
                        }
                        // A failed start() is reported without an event id or codes.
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
                getPlayCompletedEvent().onNext(StreamCompletedEvent.PLAYER_HAS_STREAM_COMPLETED_EVENT)
            }
            10 -> {
                Timber.e("VO_OSMP_CB_VIDEO_SIZE_CHANGED width=" + nParam1 + ", height=" + nParam2)
            }
            // Events 4 and 2 mark buffering as started, and 5 and 3 mark it as ended. Since this
            // is a PublishSubject, late subscribers only see later changes.
            4, 2 -> {
                Timber.e("isBufferingObservable.onNext(true)")
                isBufferingObservable.onNext(true)
            }
            5, 3 -> {
                Timber.e("isBufferingObservable.onNext(false)")
                isBufferingObservable.onNext(false)
            }
            75 -> {
                // For chunk and playlist events, the handler's own return code is passed back to
                // the player. All other events return ERR_NONE.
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

                // Video rendering is flagged at once.
                isVideoRendering.onNext(true)
                // Because isVideoRendering is a BehaviorSubject, take(1) receives the true just
                // emitted. Audio rendering is therefore flagged 1500 ms after video render start.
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
        // Sync events are acknowledged with ERR_NONE and otherwise ignored.
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

}
