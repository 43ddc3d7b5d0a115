package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var streamingManager: StreamingManager
    private lateinit var adManager: Gt12AdManager
    private lateinit var rightsRepository: RightsRepository
    private lateinit var context: Context

    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>
    private lateinit var seekPositionDate: BehaviorSubject<SeekPositionDate>
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>
    private lateinit var zapperContent: BehaviorSubject<StreamingContentType>
    private lateinit var iPlayer: BehaviorSubject<IPlayer>
    private lateinit var program: MutableLiveData<ProgramEntry.Epg>
    private lateinit var channel: MutableLiveData<ChannelData>

    private lateinit var textViewTimeProgress: MutableLiveData<String>
    private lateinit var textViewTimeDuration: MutableLiveData<String>
    private lateinit var textViewTimeStart: MutableLiveData<String>
    private lateinit var minSeekProgress: MutableLiveData<Float>
    private lateinit var maxSeekProgress: MutableLiveData<Float>
    private lateinit var liveSeekProgress: MutableLiveData<Float>
    private lateinit var posSeekProgress: MutableLiveData<Float>
    private lateinit var liveMarkerIsVisible: MutableLiveData<Boolean>
    private lateinit var isPlayingInTimeShift: MutableLiveData<Boolean>

    private var streamObject: StreamObject? = null
    private var instantRestartProgramDuration: Int = 0

    private fun contentIsPlayedLocally() =
        streamingManager.streamContentSubject.value !is StreamingContentTypeOff && iPlayer.value is CustomPlayer

    /**
     * Picks the channel and program the position may be played from. It checks live, then replay,
     * then instant restart, first on the top parent (HD) channel and then down the sub channels
     * (SD). The first allowed match wins. The Boolean in the result is true only for SD matches. A
     * null channel or program gives NONE.
     */
    private fun getAllowedProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?,
        position: DateTime,
        livePosition: DateTime,
        autoStarted: Boolean,
        forceIgnoreInstantRestartActualProgramCheck: Boolean = false
    ): AllowedProgram {
        if (channel == null || program == null) {
            return AllowedProgram(null, null, false, ProgramType.NONE)
        }
        var ch = channel
        var pr = program

        // The parent pair is used only when both halves are found, so channel and program never
        // come from different levels.
        getParentProgram(ch, pr).let { result ->
            if (result.first != null && result.second != null) {
                ch = result.first!!
                pr = result.second!!
            }
        }

        // Elvis binds tighter than ||, so this is true when the current TV content is an instant
        // restart, or when forced.
        val ignoreInstantRestartActualProgramCheck = (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart ?: false || forceIgnoreInstantRestartActualProgramCheck

        // Climbs both chains together and stops when either one ends, so the channel and program
        // stay at the same depth.
        while (ch.parentChannel != null && pr.parentProgram != null) {
            ch = ch.parentChannel!!
            pr = pr.parentProgram!!
        }

        Timber.e("getAllowedProgram ignoreInstantRestartActualProgramCheck = $ignoreInstantRestartActualProgramCheck")

        // Until the device type is known, rights are checked as MobileOtt.
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        // Anything newer than 5 s before the live point counts as live. With live at 20:00:00, a
        // position of 19:59:56 is live.
        if (position > livePosition.minus(5000L) && Util.getWatchingLiveRights(ch, pr, deviceType, context) == Right.ALLOWED) {
            Timber.e("getAllowedProgram hd-live is allowed")
            return AllowedProgram(ch, pr, false, ProgramType.LIVE)
        }

        if (Util.getWatchingTimeShiftRights(ch, pr, deviceType, context, true) == Right.ALLOWED &&
            ch.isInTimeshiftRange(position)
        ) {
            Timber.e("getAllowedProgram hd-replay is allowed")
            return AllowedProgram(ch, pr, false, ProgramType.REPLAY)
        }

        if (Util.getInstantRestartRights(ch, pr, deviceType, context, ignoreInstantRestartActualProgramCheck) == Right.ALLOWED) {
            // An auto-started restart skips the position check; a user seek must pass
            // isInstantRestartAllowed.
            if (autoStarted ||
                isInstantRestartAllowed(position, ch, pr)
            ) {
                Timber.e("getAllowedProgram hd-instant-restart is allowed")
                return AllowedProgram(ch, pr, false, ProgramType.INSTANT_RESTART)
            }
        }

        // Fall back to the sub channels (SD) with their fallback EPG
        while (ch.subChannel != null && pr.fallbackEPG != null) {
            ch = ch.subChannel!!
            pr = pr.fallbackEPG!!

            if (position > livePosition.minus(5000L) && Util.getWatchingLiveRights(ch, pr, deviceType, context) == Right.ALLOWED) {
                Timber.e("getAllowedProgram sd-live is allowed")
                return AllowedProgram(ch, pr, true, ProgramType.LIVE)
            }

            if (Util.getWatchingTimeShiftRights(ch, pr, deviceType, context, true) == Right.ALLOWED &&
                ch.isInTimeshiftRange(position)) {
                Timber.e("getAllowedProgram sd-replay is allowed")
                return AllowedProgram(ch, pr, true, ProgramType.REPLAY)
            }

            if (Util.getInstantRestartRights(ch, pr, deviceType, context, ignoreInstantRestartActualProgramCheck) == Right.ALLOWED) {
                if (autoStarted ||
                    isInstantRestartAllowed(position, ch, pr)
                ) {
                    Timber.e("getAllowedProgram sd-instant-restart is allowed")
                    return AllowedProgram(ch, pr, true, ProgramType.INSTANT_RESTART)
                }
            }
        }

        Timber.e("getAllowedProgram nothing is allowed!!!")
        return AllowedProgram(null, null, false, ProgramType.NONE)
    }

    /**
     * Only the current channel or its sub channel can instant restart. Seek direction is taken by
     * comparing the target with the current seekbar position. Non-TV content always returns false.
     */
    private fun isInstantRestartAllowed(position: DateTime, ch: ChannelData, program: ProgramEntry.Epg): Boolean {
        if (ch != channel.value &&
            ch != channel.value?.subChannel) {
            return false
        }

        val tv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv?
        if (tv != null) {
            val direction =
                streamSeekBarData.value?.positionDate?.let {
                    if (position > it)
                        SeekDirection.FORWARD
                    else if (position < it)
                        SeekDirection.BACKWARD
                    else
                        SeekDirection.NONE
                } ?: SeekDirection.NONE
            // The reference point lags now by the same 5 s as the live tolerance.
            val currentInstantRestartTime = DateTime.now().minus(5000)
            val instantRestartStartDate = getInstantRestartStartDate(ch, program, currentInstantRestartTime)
            val isAvailable =
                when (tv.instantRestart) {
                    true ->
                        when (direction) {
                            SeekDirection.BACKWARD -> position >= instantRestartStartDate && ch.pauseSeekReverse
                            SeekDirection.FORWARD -> position >= instantRestartStartDate && ch.pauseSeekForward
                            else -> (ch.livePauseDuration != null && (ch.livePauseDuration ?: 0L) > 0L) && (position >= instantRestartStartDate)
                        }
                    else -> when (tv.live) {
                        true ->
                            when (direction) {
                                SeekDirection.BACKWARD -> position >= instantRestartStartDate && ch.pauseSeekReverse
                                SeekDirection.NONE -> (ch.livePauseDuration != null && (ch.livePauseDuration ?: 0L) > 0L)
                                else -> false
                            }
                        else -> false
                    }
                }
            return isAvailable
        }
        return false
    }

    /**
     * Does nothing until zapper content, the live flag and the seekbar data are all set.
     */
    private fun updateSeekbar() {
        val currentZapperContent = zapperContent.value
        val isLive = isLiveStreaming.value
        val seekbarData = streamSeekBarData.value
        if (currentZapperContent != null && isLive != null && seekbarData != null) {
            val seekDateForButton = seekPositionDate.value?.seekDatePosition
            val totalDuration: Long = currentZapperContent.duration
            val timeStart: DateTime?
            val timeTotalDuration: DateTime?
            var liveRecordingIsPlaying = false
            var programNotOrRadio = false
            when (currentZapperContent) {
                is StreamingContentTypeTv -> {
                    timeStart = currentZapperContent.program?.actualStartDate?.toDateTime()
                    timeTotalDuration = currentZapperContent.program?.actualEndDate?.toDateTime()
                    programNotOrRadio = true
                }
                is StreamingContentTypeRadio -> {
                    timeStart = currentZapperContent.program?.actualStartDate?.toDateTime()
                    timeTotalDuration =
                        currentZapperContent.program?.actualEndDate?.toDateTime()
                    programNotOrRadio = true
                }
                is StreamingContentTypeRecording -> {
                    // Recordings are timed from epoch zero, so the start shows 0 and the end shows
                    // the recording's duration.
                    timeStart = DateTime(0L)
                    timeTotalDuration = DateTime(0L).plus(totalDuration)
                    liveRecordingIsPlaying = true
                }
                else -> {
                    timeStart = null
                    timeTotalDuration = null
                }
            }

            // More than 15 s behind live counts as time shift. With live at 20:00:00, a position
            // of 19:59:40 (20 s behind) is time shift.
            val isPlayingFromLiveButton = seekbarData.livePosition.minus(15 * 1000L) > seekbarData.positionDate

            if (channel.value != null && streamObject != null) {
                // A pending seek date is checked for ad blocks ahead of the current position.
                adManager.checkForAdBlocks(
                    channel.value!!,
                    streamObject!!,
                    seekDateForButton?.toDate() ?: seekbarData.positionDate.toDate(),
                    !isPlayingFromLiveButton,
                    seekDateForButton != null
                )
            }

            when {
                isPlayingFromLiveButton -> {
                    // Posts only on change, so observers are not woken every tick.
                    if (isPlayingInTimeShift.value != true) {
                        isPlayingInTimeShift.postValue(true)
                    }
                }
                else -> {
                    if (isPlayingInTimeShift.value != false) {
                        isPlayingInTimeShift.postValue(false)
                    }
                }
            }

            val seekbarPosition = seekbarData.correctedPosition(currentZapperContent, seekDateForButton)
            val absoluteMinProgress = getAbsoluteMinProgress()
            val minSeekbarPosition: Float
            var avoidMinProgressMovement = false

            // && binds tighter than ||. The minimum is pinned to the current position, so backward
            // seeking is blocked, for TV with neither time shift nor reverse pause seek, or
            // whenever backward winding is unavailable.
            if (isTvContent() && !hasTimeShift() && !isPauseSeekReverseAvailable() || !hasBackwardWinding(
                    seekDateForButton != null
                )
            ) {
                minSeekbarPosition = seekbarPosition
                avoidMinProgressMovement = true
            } else {
                minSeekbarPosition = seekbarData.correctedMinPosition(currentZapperContent)
            }

            val maxSeekbarPosition =
            if ((isTvContent() && !hasTimeShift() && !isPauseSeekForwardAvailable() || !hasForwardWinding(seekDateForButton != null)))
                seekbarPosition
            else {
                // The maximum is capped at the seeking end date only when that date is before the
                // seekbar's max date.
                val lastDate = getEndDateForSeeking(seekDateForButton)
                if (lastDate == null || lastDate >= seekbarData.maxDate) seekbarData.correctedMaxPosition(currentZapperContent) else seekbarData.correctedPosition(currentZapperContent, lastDate)
            }

            val livePosition = seekbarData.correctedLivePosition(currentZapperContent)

            // A live update with no pending seek, a position under 0.5% and a full 0..1 range is
            // dropped, so the last posted values stay.
            if (isLive && seekDateForButton == null && (seekbarPosition < 0.005f) && maxSeekbarPosition == 1.0f && minSeekbarPosition == 0.0f) {
                Timber.e("Filtering the seekbar progress values")
                return
            }

            // Nothing is posted unless all three fractions lie within 0..1.
            if (seekbarPosition in 0f..1f && maxSeekbarPosition in 0f..1f && minSeekbarPosition in 0f..1f) {
                liveMarkerIsVisible.postValue(currentZapperContent.isNowInTimeRangeOfContent() && maxSeekbarPosition < 1.0f && !liveRecordingIsPlaying)
                // While playing live without a pending seek, the live marker sits on the playback
                // position.
                liveSeekProgress.postValue(if (isLive && seekDateForButton == null) seekbarPosition else livePosition)
                maxSeekProgress.postValue(maxSeekbarPosition)
                minSeekProgress.postValue(if (avoidMinProgressMovement) minSeekbarPosition else absoluteMinProgress)
                val timeText = Util.getFormattedPlayerTime24h(timeStart?.millis ?: 0L,programNotOrRadio,false)
                textViewTimeStart.postValue(timeText)
                textViewTimeDuration.postValue( Util.getFormattedPlayerTime24h(timeTotalDuration?.millis ?: 0L,programNotOrRadio,false))
                posSeekProgress.postValue(seekbarPosition)
                textViewTimeProgress.postValue(
                    Util.getFormattedPlayerTime24h(
                        seekDateForButton?.millis
                            ?: seekbarData.positionDate.millis, programNotOrRadio
                    )
                )
            }
        }
    }

    /**
     * Returns the earliest seekable point as a fraction of the program. Program duration is in
     * seconds. Example: start 20:00, duration 3600, minimum time 20:15 gives 900000 / 3600000 =
     * 0.25. A minimum before the start is clamped to 0. Without a minimum time, the current
     * position is used.
     */
    private fun getAbsoluteMinProgress(): Float {
        val tv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv?
        if (tv != null) {
            tv.program?.let {
                val minTime = getMinimumTime(tv.channel, it) ?: streamSeekBarData.value?.positionDate
                val minTimeFromWinder = maxOf(minTime?.let { time -> time.millis - it.actualStartDate.time } ?: 0L, 0L)
                return minTimeFromWinder.toFloat() / (it.duration * 1000)
            }
        }

        return 0f
    }

    /**
     * A non-zero instantRestartProgramDuration (seconds) overrides the program duration (seconds);
     * livePauseDuration is in minutes. Example: 3600 s and 10 min give livePosition minus 70 min.
     * With no program and no override, only the pause duration is subtracted.
     */
    private fun getInstantRestartStartDate(channel: ChannelData, program: ProgramEntry.Epg?, livePosition: DateTime): DateTime {
        val channelProgramDuration = if (instantRestartProgramDuration == 0) program?.duration?.let { it * 1000 } ?: 0L else instantRestartProgramDuration.toLong() * 1000
        val instantRestartStartDate = channel.livePauseDuration?.let {
            livePosition.minus(channelProgramDuration + it * 60 * 1000)
        } ?: livePosition.minus(channelProgramDuration)
        return instantRestartStartDate
    }

    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        INSTANT_RESTART
    }

    enum class SeekDirection {
        BACKWARD,
        NONE,
        FORWARD
    }
}
