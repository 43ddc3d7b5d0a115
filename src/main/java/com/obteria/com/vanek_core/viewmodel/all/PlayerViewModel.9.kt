package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        INSTANT_RESTART
    }

    internal var skipFirstSeekPositionDate = false

    internal var switchedStreamDuringPlayback = false

    private lateinit var context: Context

    private lateinit var channelDataRepository: ChannelDataRepository
    private lateinit var rightsRepository: RightsRepository
    lateinit var streamingManager: StreamingManager
    private lateinit var adManager: Gt12AdManager
    private lateinit var chromeCastPlayer: ChromeCastPlayer

    private var customPlayer: CustomPlayer? = null

    private lateinit var program: MutableLiveData<ProgramEntry.Epg>
    private lateinit var channel: MutableLiveData<ChannelData>

    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>
    private lateinit var resetSeekDiffValue: PublishSubject<Boolean>

    /**
     * Checks a channel before its sub channel and may return the sub channel itself. Returns null
     * when the channel list is not loaded yet or nothing matches.
     */
    private fun getChannel(channelName: String): ChannelData? {
        channelDataRepository.getAllChannels().value?.forEach { channelData ->
            if (channelData.systemName == channelName) {
                return channelData
            }
            if (channelData.subChannel?.systemName == channelName) {
                return channelData.subChannel
            }
        }
        return null
    }

    private fun onSeek(
            allowedProgram: AllowedProgram,
            position: Long,
            livePosition: Long,
            seekPosition: DateTime,
            streamContent: StreamingContentTypeTv
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            if (allowedProgram.programType == ProgramType.LIVE) {
                liveSeek(livePosition)
            } else if (allowedProgram.programType == ProgramType.INSTANT_RESTART && !streamContent.instantRestart) {
                instantRestartSeek(allowedProgram, seekPosition)
            } else {
                standardSeek(position)
            }
        }
    }

    private fun liveSeek(seekPosition: Long) {
        Timber.e("PlayerViewModel StreamingContentTypeRecording liveSeek = $seekPosition")
        getPlayer().setPosition(seekPosition)
        isLiveStreaming.onNext(true)
        resetSeekDiffValue.onNext(true)

        // The seek date is cleared 100 ms after the position change, on the timer's thread. The
        // subscription is not kept, so it cannot be cancelled.
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ ->
            getSeekPositionDate().onNext(SeekPositionDate(null))
        }
    }

    private fun instantRestartSeek(allowedProgram: AllowedProgram, seekPosition: DateTime) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            // Milliseconds from the program's actual start to the wanted date.
            val seekDiff = seekPosition.millis -
                    allowedProgram.program!!.actualStartDate.toDateTime().millis

            val instantRestartStartDate = getInstantRestartStartDate(
                    allowedProgram.channel!!,
                    allowedProgram.program!!,
                    DateTime.now()
            )

            // If the instant restart window opens after the program began, the stream starts that
            // much later. Example: program 20:00, window 20:10, seek 20:25 gives 1500000 - 600000
            // = 900000 ms, or 900 s.
            val positionOffset = if (instantRestartStartDate > allowedProgram.program!!.actualStartDate.toDateTime()) {
                instantRestartStartDate.millis - allowedProgram.program!!.actualStartDate.toDateTime().millis
            } else 0L

            val offset = seekDiff - positionOffset

            // A seek before the window start is clamped to the window start, never negative.
            val finalPosition = if (offset >= 0) offset else {
                0L
            }

            // Both flags are set before the stream is restarted, so they are already true while
            // the new stream starts.
            switchedStreamDuringPlayback = true
            skipFirstSeekPositionDate = true

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (finalPosition / 1000).toInt(),
                    fromSeek = true
            )
            // The timer is stopped only when the custom player is the active one.
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun standardSeek(seekPosition: Long) {
        Timber.e("PlayerViewModel StreamingContentTypeRecording standardSeek = $seekPosition")
        getPlayer().setPosition(seekPosition)
        isLiveStreaming.onNext(false)
        resetSeekDiffValue.onNext(true)

        Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ ->
            getSeekPositionDate().onNext(SeekPositionDate(null))
        }
    }

    /**
     * Does nothing for NONE or when the channel or program is missing. isRetry reaches the
     * streaming manager only for replay and instant restart.
     */
    internal fun startProgramOnSeek(
            allowedProgram: AllowedProgram,
            seekPosition: Long,
            serverDateTime: DateTime?,
            isRetry: Boolean = false
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            when (allowedProgram.programType) {
                ProgramType.LIVE -> startLiveProgram(allowedProgram)
                ProgramType.REPLAY -> startReplayProgram(allowedProgram, seekPosition, serverDateTime, isRetry)
                ProgramType.INSTANT_RESTART -> startInstantRestartProgram(allowedProgram, seekPosition, isRetry)
                else -> {}
            }
        }
    }

    private fun startLiveProgram(allowedProgram: AllowedProgram, isRetry: Boolean = false) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
             streamingManager.startChannelAction(
                     channel = allowedProgram.channel!!,
                     program = allowedProgram.program!!,
                     fromBegin = false,
                     fromSeek = true
             )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(true)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun startReplayProgram(
            allowedProgram: AllowedProgram,
            seekPosition: Long,
            serverDateTime: DateTime?,
            isRetry: Boolean = false
    ) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            var timeShiftStart: DateTime? = null
            var timeShiftEnd: DateTime? = null

            // Programs outside the channel's timeshift range need an explicit timeshift window
            if (!allowedProgram.channel!!.isInTimeshiftRange(allowedProgram.program!!.actualStartDate)) {
                if (getPlayer() == customPlayer) {
                    // On the custom player the window reaches 120 s past the channel's timeshift
                    // duration and ends one hour after the program ends. The Chromecast branch
                    // sets only a start, and other players get no custom window.
                    timeShiftStart = DateTime.now().minus((allowedProgram.channel!!.timeshiftDuration + 120) * 1000L)
                    timeShiftEnd = allowedProgram.program!!.actualEndDate.toDateTime().plus(60 * 60 * 1000L)
                } else if (getPlayer() == chromeCastPlayer) {
                    serverDateTime?.let {
                        timeShiftStart = it.minus(allowedProgram.channel!!.timeshiftDuration * 1000L)
                    } ?: run {
                        // With no server time passed in, the streaming manager's server time
                        // anchors the window.
                        timeShiftStart = streamingManager.getServerDateTime().minus(allowedProgram.channel!!.timeshiftDuration * 1000L)
                    }
                }
            }

            // The stream position is counted from the window start, so the gap between window
            // start and program start comes off the seek. Example: program 10:00, window 10:05,
            // seekPosition 600000 ms gives 600000 - 300000 = 300000, sent as 300 s. A window
            // starting at or before the program leaves seekPosition unchanged.
            val seekDiff =
                    if (timeShiftStart != null) {
                        val actualProgramStart = allowedProgram.program!!.actualStartDate.toDateTime()
                        if (timeShiftStart!! > actualProgramStart) {
                            seekPosition - (timeShiftStart!!.millis - actualProgramStart.millis)
                        } else seekPosition
                    } else seekPosition

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (seekDiff / 1000).toInt(),
                    fromSeek = true,
                    customTimeShiftStart = timeShiftStart,
                    customTimeShiftEnd = timeShiftEnd,
                    isRetry = isRetry
            )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun startInstantRestartProgram(allowedProgram: AllowedProgram, seekPosition: Long, isRetry: Boolean = false) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            val instantRestartStartDate = getInstantRestartStartDate(
                    allowedProgram.channel!!,
                    allowedProgram.program!!,
                    DateTime.now()
            )

            val positionOffset = if (instantRestartStartDate > allowedProgram.program!!.actualStartDate.toDateTime()) {
                instantRestartStartDate.millis - allowedProgram.program!!.actualStartDate.toDateTime().millis
            } else 0L

            Timber.e("startInstantRestartProgram ----------------> seekPosition = $seekPosition, seekDiff = $positionOffset")

            // Same offset and clamping as in instantRestartSeek, but seekPosition is already a
            // stream offset in milliseconds.
            val finalPosition = (seekPosition - positionOffset).let {
                if (it >= 0) it else 0L
            }

            streamingManager.startProgramActionWhileSeeking(
                    allowedProgram = allowedProgram,
                    position = (finalPosition / 1000).toInt(),
                    fromSeek = true,
                    isRetry = isRetry
            )
            if (getPlayer() == customPlayer) {
                customPlayer?.stopTimer()
            }
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    fun getMinimumTime(channel: ChannelData, program: ProgramEntry.Epg): DateTime? {
        // Until the device type is known, rights are checked as MobileOtt.
        val type = rightsRepository.getDeviceType().value ?: DeviceType.MobileOtt
        val now = DateTime.now()

        val streamContent = streamingManager.streamContentSubject.value
        val tv = if (streamContent is StreamingContentTypeTv) streamContent else null

        val isReplayTimeShiftAllowed = Util.isWatchingTimeShiftAllowed(
                channel, program, type, context)

        val isInstantRestartAllowed = Util.isInstantRestartAllowed(
                channel, program, type, context,
                tv?.let { it.instantRestart || it.live } ?: false)

        val replayStartDate =
                if (isReplayTimeShiftAllowed) now.minusSeconds(channel.tsDuration) else now
        val instantRestartStartDate =
                if (isInstantRestartAllowed) getInstantRestartStartDate(channel, program, now) else now

        // The earliest reachable date wins. Each option that is not allowed falls back to now, so
        // it never wins over an allowed one.
        val replayShowDate = if (replayStartDate < instantRestartStartDate)
            replayStartDate else instantRestartStartDate

        var fbReplayShowDate: DateTime? = null
        channel.subChannel?.let {
            if (program.fallbackEPG != null) {
                val isFbReplayTimeShiftAllowed = Util.isWatchingTimeShiftAllowed(
                        channel, program, type, context)

                val isFbInstantRestartAllowed = Util.isWatchingTimeShiftAllowed(
                        channel, program, type, context)

                // The fallback replay range uses the sub channel's tsDuration, not the main
                // channel's.
                val fbReplayStartDate =
                        if (isFbReplayTimeShiftAllowed) now.minusSeconds(it.tsDuration) else now

                val fbInstantRestartStartDate =
                        if (isFbInstantRestartAllowed) getInstantRestartStartDate(channel, program, now) else now

                fbReplayShowDate = if (fbReplayStartDate < fbInstantRestartStartDate)
                    fbReplayStartDate else fbInstantRestartStartDate
            }
        }


        // The fallback date is used only when it was computed, is not now and is earlier.
        // Returning null means no past date is reachable, because both options fell back to now.
        return if (fbReplayShowDate != null && fbReplayShowDate != now && fbReplayShowDate < replayShowDate) {
            fbReplayShowDate
        } else if (replayShowDate == now) {
            null
        } else replayShowDate
    }

    fun hasForwardWinding(isSeeking: Boolean = false): Boolean {
        when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                val channel =
                        (streamingManager.streamContentSubject.value as StreamingContentTypeTv).channel

                // While seeking, a replay stop right of false lets the channel setting decide and
                // the ad block is not checked. Outside seeking, an ad block blocks forwarding
                // unless the ad rights allow it.
                if (isSeeking && channel.replayAdRights?.stop == false) {
                    return channel.forwardWinding
                } else if (adManager.isInAdBlock() && channel.replayAdRights?.forwardWinding != true) {
                    return false
                } else {
                    return channel.forwardWinding
                }
            }
            is StreamingContentTypeRecording -> {
                val recording =
                    (streamingManager.streamContentSubject.value as StreamingContentTypeRecording).recording

                // A recording with no channel name allows winding. A name that matches no channel
                // gives false.
                recording.chName?.let { channelName ->
                    val channel = getChannel(channelName)

                    if (isSeeking && channel?.replayAdRights?.stop == false) {
                        return channel?.pvrForwardWinding ?: false
                    } else if (adManager.isInAdBlock() && channel?.pvrAdRights?.forwardWinding != true) {
                        return false
                    } else {
                        return channel?.pvrForwardWinding ?: false
                    }
                }
                return true
            }
            else -> return true
        }
    }

    fun hasBackwardWinding(isSeeking: Boolean = false): Boolean {
        when (streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                val channel =
                        (streamingManager.streamContentSubject.value as StreamingContentTypeTv).channel

                // While seeking, backward winding ignores ad blocks entirely.
                if (isSeeking) {
                    return channel.backwardWinding
                } else if (adManager.isInAdBlock() && channel.replayAdRights?.reverseWinding != true) {
                    return false
                } else {
                    return channel.backwardWinding
                }
            }
            is StreamingContentTypeRecording -> {
                val recording =
                    (streamingManager.streamContentSubject.value as StreamingContentTypeRecording).recording

                recording.chName?.let { channelName ->
                    val channel = getChannel(channelName)

                    if (isSeeking) {
                        return channel?.pvrBackwardWinding ?: false
                    } else if (adManager.isInAdBlock() && channel?.pvrAdRights?.reverseWinding != true) {
                        return false
                    } else {
                        return channel?.pvrBackwardWinding ?: false
                    }
                }
                return true
            }
            else -> return true
        }
    }
}
