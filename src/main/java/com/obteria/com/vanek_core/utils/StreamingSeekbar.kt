package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import org.joda.time.DateTime

/**
 * Where playback is: the playable window (minDate..maxDate), the position, the live edge and how
 * far it is buffered. The corrected values place a date on the content's seek bar, 0..1.
 */
data class StreamingSeekbar(val minDate: DateTime, val maxDate: DateTime, val positionDate: DateTime, val livePosition: DateTime,
                            val bufferDate: DateTime) {

    fun correctedPosition(content: StreamingContentType, date: DateTime? = null) = fraction(content, date ?: positionDate)

    fun correctedMinPosition(content: StreamingContentType) = fraction(content, minDate)

    fun correctedMaxPosition(content: StreamingContentType) = fraction(content, maxDate)

    fun correctedLivePosition(content: StreamingContentType) = fraction(content, livePosition)

    /** NaN when the content has no span. */
    private fun fraction(content: StreamingContentType, date: DateTime): Float {
        val start = content.startDateForSeekbar.millis
        return ((date.millis - start).toFloat() / (content.endDateForSeekbar.millis - start)).coerceIn(0f, 1f)
    }

    companion object {
        val min = DateTime(0L).let { StreamingSeekbar(it, it, it, it, it) }
    }
}
