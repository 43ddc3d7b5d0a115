package com.obteria.com.vanek_core.model.streaming

import org.joda.time.DateTime

/**
 * How playback goes, as sent to the server: position, download rates of the last audio and video
 * segments, the playing bitrate, pause and WLAN state.
 */
class StreamingStatus(val position: DateTime, val audioStatsInfo: SegmentStatistics?, val videoStatsInfo: SegmentStatistics?,
                      val bandwidth: Int, val isPaused: Boolean, val wifiStatistics: WifiStatistics) {
    fun toJSON() = StreamingStatusJson(position.toString(), audioStatsInfo?.bitsPerSecond ?: 0, videoStatsInfo?.bitsPerSecond ?: 0,
        bandwidth, isPaused, wifiStatistics)
}

data class StreamingStatusJson(val position: String, val audioBitsPerSecond: Long, val videoBitsPerSecond: Long, val bandwidth: Int,
                               val paused: Boolean, val wifi: WifiStatistics)

/**
 * Signal strength in dBm, link speed in bits per second.
 */
data class WifiStatistics(val signalStrength: Int, val downStreamSpeed: Int)

/**
 * Download rate over the last segments of one stream.
 */
class SegmentStatistics {
    private val segments = ArrayDeque<Pair<Long, Int>>()

    /** bits downloaded in timeMs. */
    @Synchronized
    fun segmentReceived(url: String, bits: Long, timeMs: Int) {
        segments.addLast(bits to timeMs)
        if (segments.size > 10) segments.removeFirst()
    }

    val bitsPerSecond: Long
        @Synchronized get() = segments.sumOf { it.second.toLong() }.let { if (it == 0L) 0 else segments.sumOf { s -> s.first } * 1000 / it }
}
