package com.obteria.tvfellow.recording

import com.obteria.com.vanek_core.model.channel.ChannelData
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * The bounds of a manual recording (ManualRecordingFragment): it ends at most the free recording
 * space after its start, its duration wheels offer no more than that space, and it starts no
 * earlier than the channel's timeshift, SD fallback included, reaches back.
 */
internal object ManualRecordingBounds {

    /**
     * end, or start + free when end lies beyond it. With no space known the free space counts as
     * 0, so the latest end is the start. For example, Mon 20:00 with 30h free allows up to Tue 02:00.
     */
    fun clampEnd(start: DateTime, free: Duration?, end: DateTime): DateTime =
        start.plus(free?.millis ?: 0L).let { latest -> if (end.isAfter(latest)) latest else end }

    /**
     * Highest hour of the duration wheel: the free whole hours, at most cap; cap while no space is
     * known. For example, 10h 20m free allows 10 hours, 30h free is capped at 23.
     */
    fun maxHours(free: Duration?, cap: Int): Int = free?.let { minOf(it.standardHours, cap.toLong()).toInt() } ?: cap

    /**
     * Highest minute at the highest hour: the free minutes over the whole hours, at most cap; cap
     * while no space is known. For example, 10h 20m free gives 20.
     */
    fun maxMinutes(free: Duration?, cap: Int): Int =
        free?.let { minOf(it.standardMinutes - it.standardHours * 60, cap.toLong()).toInt() } ?: cap

    /**
     * Channels with timeshift, or whose SD fallback has it, allow a start that far in the past.
     */
    fun earliestStart(channel: ChannelData, now: DateTime): DateTime =
        if (channel.hasTsIncludingFallback) now.minusSeconds(channel.timehiftDurationIncludingFallback) else now
}
