package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime

class PlayerViewModel(
    application: Application,
    internal val streamingManager: StreamingManager,
    private val adManager: Gt12AdManager,
    private val programRepository: ProgramRepository,
    private val rightsRepository: RightsRepository,
) : AndroidViewModel(application) {

    companion object

    private var streamObject: StreamObject? = null
    private val context: Context = application.applicationContext

    private val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()

    private var program = MutableLiveData<ProgramEntry.Epg?>()

    private val previousProgram = MutableLiveData<ProgramEntry.Epg?>()

    private val nextProgram = MutableLiveData<ProgramEntry.Epg?>()

    private var channel = MutableLiveData<ChannelData?>()

    private val isBuffering = MutableLiveData<Boolean>()

    /**
     * isFallback defaults to false, so only callers that set it mark an entry as a fallback.
     */
    data class AllowedProgram(
        val channel: ChannelData?,
        val program: ProgramEntry.Epg?,
        val isFallback: Boolean = false,
        val programType: ProgramType
    )

    enum class ProgramType { NONE, LIVE, REPLAY, INSTANT_RESTART }

    enum class SeekDirection { BACKWARD, NONE, FORWARD }

    private fun loadPreviousAndNextTvProgram(
        channel: ChannelData,
        program: ProgramEntry.Epg,
    ) {
        // Neighbours are looked up from the parent channel and program. Each result carries that
        // parent channel, so the start methods can read it back from the entry.
        val (parentChannel, parentProgram) = getParentProgram(channel, program)

        if (parentChannel != null && parentProgram != null) {
            // Load previous program entry
            programRepository.prevProgramEntry(parentChannel.id, parentProgram.id)
                .subscribe({ previousEntry ->
                    previousEntry.channel = parentChannel
                    // postValue works from whichever thread the subscription calls back on. On
                    // error nothing is posted and the earlier entry stays.
                    previousProgram.postValue(previousEntry)
                }, {
                })

            // Load next program entry
            programRepository.nextProgramEntry(parentChannel.id, parentProgram.id)
                .subscribe({ nextEntry ->
                    nextEntry.channel = parentChannel
                    nextProgram.postValue(nextEntry)
                }, { })
        }
    }

    fun isPreviousTvProgramAllowed(): Boolean {
        if (this.isTvContent()) {
            val c = this.channel.value
            val p = this.previousProgram.value
            if (c != null && p != null) {
                val deviceType =
                    this.rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                if (Util.isWatchingTimeShiftAllowed(
                        c,
                        p,
                        deviceType,
                        this.context
                    )
                ) return true
            }
        }
        return false
    }

    fun startPreviousTvProgram() {
        this.previousProgram.value?.also { ep: ProgramEntry.Epg ->
            ep.channel?.also { sc: ChannelData ->
                this.streamingManager.startProgramAction(sc, ep, 0)
            }
        }
    }

    fun isNextTvProgramAllowed(): Boolean {
        if (this.isTvContent()) {
            val c = this.channel.value
            val p = this.program.value
            val np = this.nextProgram.value
            return when {
                // When the current program is the actual one, there is no next program to jump to,
                // so rights are not checked.
                p != null && p.isActualProgram() -> false
                c != null && np != null -> {
                    val deviceType =
                        this.rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                    // Unlike the previous program, the next one is also allowed through instant
                    // restart.
                    Util.isWatchingTimeShiftAllowed(
                        c,
                        np,
                        deviceType,
                        this.context
                    ) || Util.isInstantRestartAllowed(c, np, deviceType, this.context)
                }
                else -> false
            }
        }
        return false
    }

    fun startNextTvProgram() {
        this.nextProgram.value?.also { ep: ProgramEntry.Epg ->
            ep.channel?.also { sc: ChannelData ->
                this.streamingManager.startProgramAction(sc, ep, 0)
            }
        }
    }

    fun getStartDateForSeeking(): DateTime? {
        // Null until the seekbar has emitted at least once.
        this.streamSeekBarData.value ?: return null
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return null

        // The seek start is the later of the seekbar start and the minimum time-shift time. With a
        // start of 20:00 and a minimum of 20:15, seeking begins at 20:15.
        var startDate = streamContentType.startDateForSeekbar

        if (streamContentType is StreamingContentTypeTv) {
            val tvStreamingContent = streamContentType
            tvStreamingContent.program?.also { epgProgram ->
                this.getMinimumTime(tvStreamingContent.channel, epgProgram)
                    ?.also { minimumTimeShiftTime ->
                        if (minimumTimeShiftTime > startDate) {
                            startDate = minimumTimeShiftTime
                        }
                    }
            }
        }
        return startDate
    }

    fun getEndDateForSeeking(seekDate: DateTime? = null): DateTime? {
        val erd = this.streamSeekBarData.value ?: return null
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return null

        val stop = when (streamContentType) {
            is StreamingContentTypeTv -> streamContentType.channel.replayAdRights?.stop
            is StreamingContentTypeRecording -> streamContentType.recording?.channel?.pvrAdRights?.stop
            else -> null
        }

        // Only an explicit true stop flag looks up the next ad block; missing rights or a missing
        // stream object leave the end at the seekbar limit.
        val nextAdBlock = if (stop == true) {
            this.streamObject?.let {
                this.adManager.getNextAdBlock(
                    it,
                    erd.positionDate.toDate()
                )
            }
        } else null

        var maxPlayableDate = streamContentType.endDateForSeekbar
        // The content's own end is clamped to the seekbar's maximum, so the end returned is the
        // earlier of the two.
        if (maxPlayableDate > erd.maxDate) {
            maxPlayableDate = erd.maxDate
        }

        // A pending ad block wins over the playable end, so forward seeking stops at that block's
        // start instead of skipping ads.
        return nextAdBlock?.start?.toDateTime() ?: maxPlayableDate
    }

    fun isForwardSeekingPossible(seekSeconds: Int): Boolean {
        val erd = this.streamSeekBarData.value ?: return false
        if (this.streamingManager.streamContentSubject.value == null) {
            return false
        }
        val endDate = this.getEndDateForSeeking()
        // A missing end, or one past the seekbar maximum, falls back to that maximum.
        val maxPlayableAdDate = if (endDate == null || endDate >= erd.maxDate) erd.maxDate else endDate
        val seekPositionDate = erd.positionDate.plusSeconds(seekSeconds)

        // Strict comparison: landing exactly on the limit is refused. While buffering, no seek is
        // allowed; an unset buffering value counts as not buffering.
        return seekPositionDate < maxPlayableAdDate && this.isBuffering.value != true
    }

    fun isBackwardSeekingPossible(seekSeconds: Int): Boolean {
        val erd = this.streamSeekBarData.value ?: return false
        val streamContentType = this.streamingManager.streamContentSubject.value ?: return false

        var minSeekableDate = streamContentType.startDateForSeekbar

        if (streamContentType is StreamingContentTypeTv) {
            val tvStreamingContent = streamContentType
            tvStreamingContent.program?.also { epgProgram ->
                this.getMinimumTime(tvStreamingContent.channel, epgProgram)
                    ?.also { minimumTimeShiftTime ->
                        if (minimumTimeShiftTime > minSeekableDate) {
                            minSeekableDate = minimumTimeShiftTime
                        }
                    }
            }
        }
        // Seeking back 60 s from 20:30 gives 20:29, which must be strictly after the minimum
        // seekable date.
        val seekPositionDate = erd.positionDate.minusSeconds(seekSeconds)
        return seekPositionDate > minSeekableDate && this.isBuffering.value != true
    }

    fun hidePauseAd() {
        this.adManager.hidePauseAd()
    }

    fun skipNonLinearAd() {
        this.adManager.skipNonLinearAd()
    }

    fun skipCurrentAdBlock() {
        (this.streamingManager.streamContentSubject.value?.channelData)?.also { sc ->
            this.streamSeekBarData.value?.takeIf { erd ->
                erd.positionDate != null
            }?.also {
                this.adManager.skipCurrentAdBlock(sc) { skipDate ->
                    skipDate?.also { date ->
                        this.seekPositionDate
                            .onNext(SeekPositionDate(date.toDateTime()))
                    }
                }
            }
        }
    }

    fun closePlayer() {}

    fun enableAnalyticsDisplay() {}
}
