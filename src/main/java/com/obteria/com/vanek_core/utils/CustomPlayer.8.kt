package com.obteria.com.vanek_core.utils

import android.util.Base64
import android.view.SurfaceHolder
import com.auth0.android.jwt.JWT
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerStatus
import com.visualon.OSMPPlayer.VOOSMPChunkInfo
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import timber.log.Timber

class CustomPlayer(override val streamingManager: StreamingManager) : BasePlayer(), VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {

    private val updateContentForInfinitePlaylist = PublishSubject.create<StreamingContentTypeTv>()
    internal val selectedSleeptimerOption = BehaviorSubject.create<SleeptimerOption>()

    private val isAudioRendering = BehaviorSubject.create<Boolean>()
    private val isVideoRendering = BehaviorSubject.create<Boolean>()

    internal var voPlayer: VOCommonPlayer? = null

    private var isBufferingObservable: Subject<Boolean>? = null
    private var lastSegmentDuration: Long = 0
    private var pausedSegmentFaker: Disposable? = null
    private var segmentStatisticsAudio: SegmentStatistics? = null
    private var segmentStatisticsVideo: SegmentStatistics? = null
    private var updateUiDisposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    private var subtitlesEnabled = false


    private fun chunkBeginDownload(pObj: Any?): VO_OSMP_RETURN_CODE {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    private fun printPlaylistInfo(pObj: Any?): VO_OSMP_RETURN_CODE {

        var data = pObj as? VOOSMPPlaylistData
        var s = Base64.decode(data?.data, Base64.DEFAULT)
        var playlist  = String(data?.data!!, Charsets.UTF_8)

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    fun dispose() {
        updateUiDisposable?.dispose()
        compositeDisposable.dispose()
    }

    private fun chunkDownloaded(pObj: Any?): VO_OSMP_RETURN_CODE {

        val chunkInfo = pObj as? VOOSMPChunkInfo

        if (chunkInfo != null) {
            var segmentStatistics = if (chunkInfo.rootURL?.contains("audio") == true)  segmentStatisticsAudio else segmentStatisticsVideo
            if (chunkInfo.timeScale != 0L) {
                // Segments whose root URL contains "audio" feed the audio statistics and all
                // others the video ones. A zero timeScale is skipped to avoid dividing by zero.
                val segmentDuration = chunkInfo.duration / chunkInfo.timeScale * 1000
                // Size is passed in bits, and the time is never shorter than the segment's own
                // length. A 90000-tick segment at 90000 ticks per second gives 1000 ms, so a
                // download taking 400 ms is reported as 1000.
                segmentStatistics?.segmentReceived(chunkInfo.url, chunkInfo.downloadSize * 8, maxOf(chunkInfo.downloadTime, segmentDuration).toInt())
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    fun createSegmentFaker() {
        // Reports zero-size segments every lastSegmentDuration seconds until pausedSegmentFaker is
        // disposed.
        pausedSegmentFaker = Observable
                .interval(lastSegmentDuration, TimeUnit.SECONDS).subscribe { it ->
                    segmentStatisticsAudio?.segmentReceived("test", 0, 0)
                    segmentStatisticsVideo?.segmentReceived("test", 0, 0)
                }
    }

    private fun handleTimerUpdate(temp: Long) {

        val voPlayerStatus = voPlayer as? VOCommonPlayerStatus ?: return

        val currentContent = streamingManager.streamContentSubject.value
        // No update while available video or audio isn't rendering yet, or while buffering
        if (currentContent !is StreamingContentTypeRadio &&
                (((voPlayer?.videoCount ?: 0) > 0 && isVideoRendering.value == false)
                || ((voPlayer?.audioCount ?: 0) > 0 && isAudioRendering.value == false)
                || (isBufferingObservable() as? BehaviorSubject<Boolean>)?.value == true))  {

            Timber.e("handleTimerUpdate, videoCount = ${voPlayer?.videoCount}, isVideoRendering = ${isVideoRendering.value}, audioCount = ${voPlayer?.audioCount}, isAudioRendering = ${isAudioRendering.value}, buffering = ${(isBufferingObservable() as? BehaviorSubject<Boolean>)?.value == true}")
            return
        }

        val seekbarData =
                if (currentContent !is StreamingContentTypeRecording && voPlayerStatus.utcPosition > 0) {
                    val date = DateTime(voPlayerStatus.utcPosition)
                    StreamingSeekbar(
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.minPosition),
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.maxPosition),
                            date,
                            date.minus(voPlayerStatus.position).plus(voPlayerStatus.maxPosition),
                            date.plus(voPlayerStatus.validBufferDuration.toLong()))
                } else  {
                    // Recordings, or streams without a UTC position, use plain offsets from epoch
                    // zero.
                    val date = DateTime(0L)
                    val datePosition = date.plus(voPlayerStatus.position)
                    StreamingSeekbar(date,
                            date.plus(voPlayerStatus.maxPosition),
                            datePosition,
                            date.plus(voPlayerStatus.maxPosition),
                            datePosition.plus(voPlayerStatus.validBufferDuration.toLong()))

                }
        // Publishes only when maxDate is after the content's seekbar start. It also skips a
        // maxDate that falls on the same second of day as that start, unless the start is null.
        if (seekbarData.maxDate.isAfter(streamingManager.streamContentSubject.value?.startDateForSeekbar?.millis ?: 0L)) {
            if (streamingManager.streamContentSubject.value?.startDateForSeekbar == null ||
                    seekbarData.maxDate.secondOfDay != streamingManager.streamContentSubject.value?.startDateForSeekbar?.secondOfDay) {
                streamingSeekbar.onNext(seekbarData)
            }
        }
        tDuration.onNext(voPlayerStatus.duration)

        if (streamingManager.streamContentSubject.value is StreamingContentTypeTv) {

            var tvContent = (streamingManager.streamContentSubject.value as StreamingContentTypeTv)
            // standardSeconds truncates, so the window below covers 1000 to 10999 ms past the
            // program end. Every timer tick inside it emits again.
            val timeDiffDurationInSeconds = Duration.millis(voPlayerStatus.utcPosition - (tvContent.program?.actualEndDate?.time ?: 0)).standardSeconds
            if (timeDiffDurationInSeconds > 0 && timeDiffDurationInSeconds < 11) {

                Timber.e("updateContentForInfinitePlaylist, timeDiffDurationInSeconds = $timeDiffDurationInSeconds, content = ${tvContent.program?.name}")
                updateContentForInfinitePlaylist.onNext(tvContent)
            }
        }
    }

    fun Date.getServerDateFormat(): String {
        // The trailing ".99" contains no pattern letters, so it is written out literally. The time
        // is always rendered in UTC.
        val temp = DateTime().withMillis(this.time).toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $temp")
        return temp
    }

    fun DateTime.getServerDateFormat(): String {
        val temp = this.toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $temp")
        return temp
    }

    private fun calculateDate(position: Duration): DateTime? {

        // Only radio and TV content carry a program, so recordings yield null.
        val program = when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeRadio -> (streamingManager.streamContentSubject.value as StreamingContentTypeRadio).program
            is StreamingContentTypeTv -> (streamingManager.streamContentSubject.value as StreamingContentTypeTv).program
            else -> null
        }

        return if (program != null) {
            DateTime.now().withMillis(program.actualStartDate.time).plus(position)
        } else {
            null
        }
    }

    private fun calculateMinProgressOffset(position: Duration, date: DateTime): Duration {

        if (streamingManager.streamContentSubject.value is StreamingContentTypeTv) {
            val program = (streamingManager.streamContentSubject.value as StreamingContentTypeTv).program
                    ?: return Duration.ZERO

            val startDate = DateTime.now().withMillis(program.actualStartDate.time + position.millis)

            // Results within 2 s count as no offset. With a program start of 20:00:00, position 0
            // and a date of 20:00:05, the offset is 5 s.
            if (startDate.plusMillis(2_000).isBefore(date.millis)) {
                return Duration.millis(date.millis - startDate.millis)
            }
        }

        return Duration.ZERO
    }

    override fun selectAudio(index: Int) {
        voPlayer?.selectAudio(index)
    }

    override fun selectSubtitle(index: Int) {
        voPlayer?.selectSubtitle(index)
        // An index of -1 turns subtitles off, and any other index turns them on.
        subtitlesEnabled = index != -1
        voPlayer?.enableSubtitle(subtitlesEnabled)
    }

    override fun selectSleeptimer(id: Int) {

        // An unknown id leaves the current selection untouched.
        val selectedSleeptimerOption = sleeptimerOptions.firstOrNull { option -> option.id == id }

        if (selectedSleeptimerOption != null) {
            // All options are cleared before the new one is published.
            sleeptimerOptions.forEach { it.selectedIndex = false }
            this.selectedSleeptimerOption.onNext(selectedSleeptimerOption)

            processPlayerAssets()
        }
    }

    override fun clearSelection() {
        voPlayer?.clearSelection()
    }

    override fun commitSelection() {

        Timber.e("commitSelection")
        voPlayer?.commitSelection()
    }

    private var refreshTokenDisposable: Disposable? = null

    private fun refreshTokenAuth(jwt: JWT, instantRefresh: Boolean = false) {

        // Only one refresh timer is pending at a time.
        refreshTokenDisposable?.dispose()

        Timber.e("refreshTokenAuth")
        // Without an expiry claim, no refresh is scheduled.
        val expiresAt = jwt.expiresAt?.toDateTime() ?: return
        // Refreshes 30 s before expiry, or after 500 ms when instantRefresh is set.
        val countdown = if (instantRefresh) 500L else expiresAt.minusSeconds(30).millis - DateTime.now().millis
        refreshTokenDisposable = Single.timer(countdown, TimeUnit.MILLISECONDS).subscribe({
            currentStreamContent?.accessStream()?.subscribeOn(Schedulers.io())?.subscribe { _, throwable ->
                if (throwable != null) {
                    // Failures are only logged, and no new refresh is scheduled here.
                    Timber.e(throwable)
                }
            }
        }, {
            Timber.e(it)
        })
    }

    private var currentStreamContent: StreamingContentType? = null
}
