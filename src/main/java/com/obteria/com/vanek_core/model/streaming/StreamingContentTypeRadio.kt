/*
 * Adapts a radio channel and its optional EPG entry to StreamingContentType: rating, duration and
 * seekbar range come from program and fall back to fixed values when it is null, while the adult
 * flag and channel data come from channel, and the stream is always reported as live.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Single
import org.joda.time.DateTime

/**
 * A radio channel, always live; program is what runs on it.
 */
class StreamingContentTypeRadio(var channel: ChannelData,
                                var program: ProgramEntry.Epg?,
                                override val loadStream: Single<StreamObject>?,
                                autoStarted: Boolean = false,
                                shouldBeStarted: Boolean = true) : StreamingContentType(loadStream, autoStarted, -1, shouldBeStarted, false) {

    /**
     * Sets progress to -1 on each emitted StreamObject itself, then wraps it as a success
     * Resource; a null loadStream gives null.
     */
    override fun accessStream() = loadStream?.map { Resource.success(it.also { it.progress = -1 }) }

    override val parentalRating get() = program?.parentalRating ?: -1

    override val isAdult get() = channel.adult

    override val channelData: ChannelData? get() = channel

    /**
     * The EPG duration is taken as seconds and returned in milliseconds, e.g. 1800 becomes
     * 1800000; 0 without a program.
     */
    override val duration get() = program?.duration?.toLong()?.times(1000) ?: 0

    override val isLiveStreaming get() = true

    /**
     * Without a program both seekbar ends fall back to the epoch, DateTime(0L).
     */
    override val startDateForSeekbar get() = program?.actualStartDate?.toDateTime() ?: DateTime(0L)

    override val endDateForSeekbar get() = program?.actualEndDate?.toDateTime() ?: DateTime(0L)
}
