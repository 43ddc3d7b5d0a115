/*
 * Checks ManualRecordingBounds' helpers on fixed times. clampEnd limits an end to the start plus
 * the free space, maxHours and maxMinutes cap the duration wheels, and earliestStart moves the
 * start back by a channel's timeshift.
 */
package com.obteria.tvfellow.recording

import com.obteria.com.vanek_core.model.channel.ChannelData
import org.joda.time.DateTime
import org.joda.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test

class ManualRecordingBoundsTest {
    /**
     * A fixed start keeps the expected values exact and independent of the clock.
     */
    private val start = DateTime(2026, 3, 2, 20, 0)

    @Test
    fun theEndIsClampedToTheFreeSpaceAfterTheStart() {
        val free = Duration.standardHours(30)
        // An end 31 hours out with 30 hours free is cut back to 30 hours. An end 2 hours out fits
        // in the space and is kept.
        assertEquals(start.plusHours(30), ManualRecordingBounds.clampEnd(start, free, start.plusHours(31)))
        assertEquals(start.plusHours(2), ManualRecordingBounds.clampEnd(start, free, start.plusHours(2)))
        // No space known yet: nothing past the start.
        assertEquals(start, ManualRecordingBounds.clampEnd(start, null, start.plusMinutes(5)))
    }

    @Test
    fun theDurationWheelsOfferNoMoreThanTheFreeSpace() {
        // 620 free minutes split into 10 hours and 20 minutes, both below the caps of 23 and 59.
        val free = Duration.standardMinutes(10 * 60 + 20)
        assertEquals(10 to 20, ManualRecordingBounds.maxHours(free, 23) to ManualRecordingBounds.maxMinutes(free, 59))
        // 30 free hours exceed the wheel's 23, so the cap wins.
        assertEquals(23, ManualRecordingBounds.maxHours(Duration.standardHours(30), 23))
        assertEquals(23 to 59, ManualRecordingBounds.maxHours(null, 23) to ManualRecordingBounds.maxMinutes(null, 59))
    }

    @Test
    fun theStartReachesBackAsFarAsTheTimeshiftWithItsFallback() {
        // tsDuration 7200 moves the start back two hours, and 3600 moves it back one, so the value
        // counts seconds.
        assertEquals(start.minusHours(2), ManualRecordingBounds.earliestStart(ChannelData(1, tsDuration = 7200), start))
        // Only the SD fallback has timeshift: its window counts.
        val fallbackOnly = ChannelData(2, subChannel = ChannelData(3, tsDuration = 3600))
        assertEquals(start.minusHours(1), ManualRecordingBounds.earliestStart(fallbackOnly, start))
        // With neither timeshift nor fallback, the start itself is the earliest.
        assertEquals(start, ManualRecordingBounds.earliestStart(ChannelData(4), start))
    }
}
