package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.PixelFormat
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerStatus
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.joda.time.DateTime
import timber.log.Timber.Forest.e

class CustomPlayer : BasePlayer(), VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {

    private var context: Context? = null
    private var streamAccess: StreamObject? = null
    private var voPlayer: VOCommonPlayer? = null
    private val surfaceView: BehaviorSubject<voSurfaceView> = BehaviorSubject.create()

    private var displayType: VOOSMPType.VO_OSMP_DISPLAY_TYPE

    private var isBufferingObservable: Subject<Boolean>? = null
    private var streamingSeekbar: Subject<StreamingSeekbar>? = null

    private var currentStreamContent: StreamingContentType? = null
    private var lastActionDate: DateTime? = null
    private var surfaceCreated = false

    private var streamAccessDisposable: Disposable? = null
    private var updateStreamObjectDisposable: Disposable? = null

    private val adManager: Gt12AdManager
    private var xStreamStart: String? = null
    private var xStreamEnd: String? = null

    override fun stop() {
        e("stop")
        // The buffering flag is cleared even when no player exists.
        isBufferingObservable().onNext(false)
        e("isBufferingObservable.onNext(false)")

        streamAccess = null

        // Disposing here ends stream-access updates for the stopped stream.
        streamAccessDisposable?.dispose()
        updateStreamObjectDisposable?.dispose()

        // The order is stop, close, then destroy. Nulling the reference makes later voPlayer?.
        // calls do nothing until a new player is set up.
        voPlayer?.let {
            e("voplayer: stop(); close(); destroy(); voPlayer = null, surface")
            it.stop()
            it.close()
            it.destroy()
            voPlayer = null
        }

        e("adManager.release() in stop()")
    }

    override fun setView(view: voSurfaceView?) {
        view?.let {
            surfaceView.onNext(it)
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        voPlayer?.setViewSize(width, height)
    }

    override fun setPosition(millis: Long) {
        e(">>setPosition<< millis = $millis")

        // The timer stays stopped while the seek and any ads are pending.
        stopTimer()
        lastActionDate = DateTime.now()

        val posMillis = getAbsolutePosMillis(millis)

        (getStreamingSeekbar() as? BehaviorSubject<StreamingSeekbar>)?.value?.let { seekbar ->
            (voPlayer as? VOCommonPlayerStatus)?.let {
                val minDate = DateTime(it.utcPosition).minus(it.position)
                getStreamingSeekbar().onNext(
                        StreamingSeekbar(seekbar.minDate,
                                seekbar.maxDate,
                                minDate.plus(posMillis),
                                seekbar.livePosition,
                                seekbar.bufferDate))
            }
        }

        // The converted target is compared with the current position. With no player the current
        // position counts as 0, so any positive target counts as forward.
        val forward = posMillis > (voPlayer?.position ?: 0L)


        // The deferred seek runs at once, or only after fast-forward ads have finished. The timer
        // stopped above is started again here.
        val function = {
            (voPlayer as? VOCommonPlayerStatus)?.let { status ->
                val minDate = DateTime(status.utcPosition).minus(status.position)
                val setDate = DateTime(minDate).plus(posMillis)

                e(">>setPosition<< millis = $millis, setPosition = $posMillis, minDate = $minDate, posDate = $setDate")
            }

            voPlayer?.setPosition(posMillis)

            play()
            startTimer()
        }


        // Any ad session still running is released before a new one can be started for this seek.
        adManager.release()

        streamingManager.streamContentSubject.value?.let {
            val isLive = it is StreamingContentTypeTv

            val isRec = it is StreamingContentTypeRecording
            it.channelData?.let { channelData ->
                (voPlayer as? VOCommonPlayerStatus).let { status ->

                    (this.streamAccess)?.let { stream ->


                        if ((isLive || isRec) && status != null && forward) {
                            adManager.showFastForwardAds(channelData, stream, if (isRec) {
                                // For recordings the current position is passed as an offset from
                                // the epoch. For live TV it is passed as the current wall-clock
                                // UTC time. In both cases it is the position before the seek, not
                                // the target.
                                val posDate = DateTime(0).plus(status.position).toDate()
                                posDate
                            } else {
                                val posDate = DateTime(status.utcPosition).toDate()
                                posDate
                            }) { adPlayed, adManager ->
                                if (adPlayed) {
                                    // Pausing keeps the current stream in place while the ad
                                    // plays, and the seek resumes it afterwards.
                                    voPlayer?.pause()
                                    adManager.afterFastForwardAdsFinished {
                                        function()
                                    }
                                } else {
                                    function()
                                }
                            }
                            // The ad callback runs function later, either after the ads or right
                            // away if none played, so returning here keeps the seek from running
                            // twice.
                            return
                        }
                    }
                }


            }
        }

        function()
    }

    private fun getAbsolutePosMillis(posMillis: Long): Long {

        val currentStreamContent = currentStreamContent
        var calcPosition: Long = posMillis
        if (currentStreamContent is StreamingContentTypeTv) {
            val programStartDate: DateTime? = toDateTime(currentStreamContent.program?.getActualStartDate())
            e("getAbsolutePosMillis: programStartDate = $programStartDate")

            (voPlayer as? VOCommonPlayerStatus)?.let {
                // This is the wall-clock time of player position zero. For example, utcPosition
                // 20:30 with position 1,800,000 ms gives minDate 20:00.
                val minDate = DateTime(it.utcPosition).minus(it.position)
                e("getAbsolutePosMillis: minDate = $minDate")
                // For live TV whose stream window begins before the program, the offset is shifted
                // so position 0 means program start. For example, a window from 20:00 and a
                // program at 20:15 give a diff of 900,000, so a seek to 60,000 becomes 960,000.
                if (programStartDate != null && minDate < programStartDate) {
                    val diff = if (programStartDate != null) {
                        (programStartDate.millis - minDate.millis)
                    } else {
                        0L
                    }

                    e("getAbsolutePosMillis: diff = $diff")
                    calcPosition += diff
                }
            }
        }
        return calcPosition
    }

    override fun setUTCPosition(millis: Long) {
        voPlayer?.setUTCPosition(millis)
    }

    override fun setVolume(vol: Float) {
        voPlayer?.setVolume(vol)
    }

    override fun setAnalyticsDisplayNext() {
        // This cycles through display types and wraps from SOURCE back to NULL.
        val temp: Int = displayType.value + 1
        displayType = if (temp > VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE.value) {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
        } else {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.valueOf(temp)
        }


        if (isValid()) {
            voPlayer?.setAnalyticsDisplayType(displayType)
        }
    }

    override fun startPlayback(streamingContentType: StreamingContentType?, streamObjectResource: Resource<StreamObject>, switchedStreamDuringPlayback: Boolean) {

        val function = {
            if (Util.isTV) {
                // On TV the analytics display type is always reset to NULL when playback starts.
                displayType = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
                voPlayer?.setAnalyticsDisplayType(displayType)
            }

            if (streamingContentType != null && !streamingContentType.isAutoStarted) {
                // The timer is stopped for content that was not auto-started.
                stopTimer()
            }

            streamObjectResource.data?.let {
                streamAccess = it
            }

            streamingContentType?.also { content ->
                e("startPlayback, withOutLoadingPlaylist = ${content.withOutLoadingPlaylist}")

                if (!content.withOutLoadingPlaylist) {

                    if (streamObjectResource != null) {
                        // A progress of 0 or -1 leaves the stream object's own progress untouched.
                        // Any other value overrides it.
                        if (content.progress > 0 || content.progress < -1) {
                            streamObjectResource.data?.progress = content.progress
                        }

                        if (content is StreamingContentTypeTv) {
                            content.xStreamStart?.let { onStart ->
                                xStreamStart = onStart.getServerDateFormat()
                            }
                        }

                        if (content is StreamingContentTypeTv) {
                            content.xStreamEnd?.let { onEnd -> xStreamEnd = onEnd.getServerDateFormat() }
                        }

                        when (streamObjectResource.status) {
                            Resource.Status.SUCCESS -> {
                                // Success first emits an error with no throwable.
                                e("error postvalue null")
                                error.onNext(PlayerError(null))

                                if (content is StreamingContentTypeOff) {
                                    error.onNext(PlayerError(null))
                                    e("streaming stop succeeded!!!")
                                } else {
                                    e("startPlayback 1")
                                    if (!isInitialized()) {
                                        e("startPlayback 2")
                                        // Setup needs the surface. Without it, the surface is only
                                        // prepared here, and this call opens nothing.
                                        if (surfaceCreated) {
                                            e("startPlayback 3")
                                            context?.let {
                                                setup(it, surfaceView.value!!, null, null)
                                                streamObjectResource.data?.let {
                                                    open(it)
                                                }
                                            }
                                        } else {
                                            e("startPlayback 4")
                                            if (surfaceView.value != null) {
                                                surfaceView.value?.apply {
                                                    holder?.let {
                                                        // If the holder is not in the middle of creating,
                                                        // the surface already exists, so the flag is set
                                                        // now.
                                                        if (!it.isCreating) {
                                                            surfaceCreated = true
                                                        }
                                                        e("startPlayback 4 - addCallback")
                                                        it.setFormat(PixelFormat.RGBA_8888)
                                                    }
                                                }
                                            } else {
                                                e("startPlayback 4 - surfaceView.value == null")
                                            }
                                        }
                                    } else {
                                        e("startPlayback 5")
                                        streamObjectResource.data?.let {
                                            open(it)
                                        }
                                    }
                                }

                            }
                            Resource.Status.ERROR -> {

                                if (content is StreamingContentTypeOff) {
                                    e("streaming stop failed!!!")
                                }
                                else {

                                    // The service error message is used with the throwable as its
                                    // cause. Failing that, the throwable alone is used, and
                                    // otherwise a generic error.
                                    val exception = streamObjectResource.serviceError?.let {
                                        Throwable(it.message, streamObjectResource.throwable)
                                    } ?: streamObjectResource.throwable ?: Throwable("unknown error")
                                    e(exception)
                                    error.onNext(PlayerError(exception))
                                    // A failed stream request tears the player down.
                                    stop()
                                }
                            }
                            else -> {

                            }
                        }
                    }

                    // The fallback action runs whatever the resource status is, and only for TV
                    // content.
                    streamObjectResource.data?.let { data ->
                        data.fallback?.let { fallback ->
                            if (fallback) {
                                (content as? StreamingContentTypeTv)?.let {
                                    streamingManager.startFallbackProgramAction(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any ad session still running is released before pre-rolls are considered.
        adManager.release()

        streamingContentType?.let { content ->
            streamObjectResource.data?.let { streamObject ->


                val isLive = content.isLiveStreaming
                val progres = content.progress
                // This is true for TV content as well as recordings.
                val isRecording = content is StreamingContentTypeRecording || content is StreamingContentTypeTv
                content.channelData?.let { channelData ->
                    val mProgram: ProgramEntry.Epg? = if (content is StreamingContentTypeTv) {
                        content.program
                    } else if (content is StreamingContentTypeRecording) {
                        content.recording as ProgramEntry.Epg?
                    } else {
                        null
                    }

                    // Pre-rolls only run for non-live TV or recording content that was not
                    // switched mid-playback, that loads its playlist, that starts at progress 0
                    // and that is not a retry.
                    if (!isLive && !switchedStreamDuringPlayback && isRecording) {
                        if (!content.withOutLoadingPlaylist) {
                            mProgram?.let { program ->
                                if (progres == 0 && !content.isRetry) {
                                    adManager.showPreRollAds(channelData, streamObject, program.getActualStartDate()) { adPlayed, adManager ->
                                        if (adPlayed) {
                                            // Here the stream is stopped rather than paused,
                                            // because pre-rolls play before any playback of this
                                            // content.
                                            voPlayer?.stop()
                                            adManager.afterPrerollAdsFinished {
                                                function()
                                            }
                                        } else {
                                            function()
                                        }


                                    }
                                    // The pre-roll callback runs function itself, so returning
                                    // here keeps playback from starting twice.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        function()
    }

}
