package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import io.reactivex.Single
import org.joda.time.DateTime

/**
 * What is to be played: TV, a recording, radio or nothing. loadStream asks the server for the
 * stream; progress is the start position in seconds (-1: live). The flags tell how the request
 * came (auto-started, already past the PIN check, a retry) and how it is to be started. The
 * seek bar spans startDateForSeekbar to endDateForSeekbar; recordings count from DateTime(0).
 */
abstract class StreamingContentType(open val loadStream: Single<StreamObject>?,
                                    var isAutoStarted: Boolean,
                                    var progress: Int,
                                    var shouldBeStarted: Boolean,
                                    var doNotDisturbUserFlow: Boolean,
                                    var isAlreadyProofed: Boolean = false,
                                    var withOutLoadingPlaylist: Boolean = false,
                                    var isRetry: Boolean = false) {

    abstract fun accessStream(): Single<Resource<StreamObject>>?

    abstract val parentalRating: Int

    abstract val isAdult: Boolean

    abstract val channelData: ChannelData?

    /** In milliseconds. */
    abstract val duration: Long

    open val isLiveStreaming: Boolean get() = false

    open val startDateForSeekbar: DateTime get() = DateTime(0L)

    open val endDateForSeekbar: DateTime get() = startDateForSeekbar.plus(duration)

    fun isNowInTimeRangeOfContent() = DateTime.now().let { !it.isBefore(startDateForSeekbar) && it.isBefore(endDateForSeekbar) }
}

/**
 * Nothing plays: the stream was stopped.
 */
object StreamingContentTypeOff : StreamingContentType(null, false, 0, false, false) {
    override fun accessStream(): Single<Resource<StreamObject>>? = null
    override val parentalRating get() = -1
    override val isAdult get() = false
    override val channelData: ChannelData? get() = null
    override val duration get() = 0L
}
