package com.obteria.tvfellow.epgmatrix

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.EPGDataImpl
import com.obteria.com.vanek_core.model.program.ProgramEntry
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EpgCustomViewTest {

    private val hour = 3600_000L
    // Today 18:00: the window of two hours then starts at 17:30, a quarter of it before.
    private val t = DateTime.now().withTime(18, 0, 0, 0).millis

    private fun epg(id: String, start: Long, minutes: Int) =
        ProgramEntry.Epg(id, Date(start), minutes * 60, name = id, subname = null, year = null, img = null, shortDescription = null)

    private val one = ChannelData(1, name = "One", displayName = "One")
    private val two = ChannelData(2, name = "Two", displayName = "Two")
    private val news = epg("news", t, 60)
    private val film = epg("film", t - 2 * hour, 150)

    private val clicks = mutableListOf<String>()
    private val requests = mutableListOf<Pair<Int, Long>>()

    /** A view 960 px of programme area wide, so two hours make 7500 ms a pixel. */
    private fun view(): EpgCustomView {
        val view = EpgCustomView(RuntimeEnvironment.getApplication())
        view.setEPGClickListener(object : EPGClickListener {
            override fun onEventClicked(channelPosition: Int, epgEvent: ProgramEntry.Epg?) {
                clicks += "event $channelPosition ${epgEvent?.name}"
            }

            override fun onChannelClicked(channelPosition: Int, epgChannel: ChannelData?) {
                clicks += "channel $channelPosition ${epgChannel?.name}"
            }
        })
        view.setListener(object : EpgCustomView.EpgTimeListener {
            override fun timeUpdate(time: Long) {}
            override fun epgViewWasTouched() {}
            override fun requestEpgData(channelId: Int, time: Long) {
                requests += channelId to time
            }
        })
        view.setEpgData(EPGDataImpl(listOf(one, two), listOf(listOf(film), listOf(news))))
        val width = view.channelColumnWidth + view.gap + 960
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.getTopFrom(1) + view.rowHeight, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, view.getTopFrom(1) + view.rowHeight)
        view.scrollToTime(t, 0)
        return view
    }

    private fun tap(view: EpgCustomView, x: Int, y: Int) {
        val time = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        // A second apart, so two taps are no double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun programmesAreLaidOutByTimeInTheWindow() {
        val view = view()
        assertEquals(7500L, view.millisPerPixel)
        assertEquals(t - hour / 2, view.getmTimeLowerBoundary())
        assertEquals(t + 3 * hour / 2, view.getTimeUpperBoundary())

        // 18:00-19:00 starts half an hour (240 px) into the programme area and is an hour (480 px) wide,
        // less the gap; 16:00-18:30 began before the window.
        val left = view.channelColumnWidth + view.gap
        val newsRect = view.getProgramRect(1, news)
        assertEquals(left + 240, newsRect.left - view.scrollX)
        assertEquals(480 - view.gap, newsRect.width())
        assertEquals(view.getTopFrom(1), newsRect.top)
        assertEquals(left - 720, view.getProgramRect(0, film).left - view.scrollX)
        // Each visible channel's data is asked for at the window's time.
        assertEquals(listOf(1 to t - hour / 2, 2 to t - hour / 2), requests.takeLast(2))

        // In landscape four hours fill the width, the left edge stays.
        view.redrawAfterConfigChanged(view.getmTimeLowerBoundary(), true)
        assertEquals(t - hour / 2, view.getmTimeLowerBoundary())
        assertEquals(240 - view.gap, view.getProgramRect(1, news).width())

        // The line at now is only in a window that holds now.
        view.scrollToTime(System.currentTimeMillis(), 0)
        assertTrue(view.isTimelineVisible)
        view.scrollToTime(System.currentTimeMillis() - 24 * hour, 0)
        assertFalse(view.isTimelineVisible)
    }

    @Test
    fun tapsHitTheProgrammeOrChannelUnderThem() {
        val view = view()
        val left = view.channelColumnWidth + view.gap
        val row0 = view.getTopFrom(0) + 5
        val row1 = view.getTopFrom(1) + 5

        tap(view, left + 250, row1)       // 18:01 on channel two
        tap(view, left + 100, row1)       // 17:42 on channel two: nothing runs
        tap(view, left + 100, row0)       // 17:42 on channel one: the film
        tap(view, 10, row1)               // the channel column
        tap(view, left + 250, 5)          // the time bar
        assertEquals(listOf("event 1 news", "event 0 film", "channel 1 Two"), clicks)

        // Rows follow the channel filter: row 0 is then the only channel that matches.
        assertEquals(-1, view.getChannelPosition(view.getTopFrom(0) - view.gap - 1))
        assertEquals(1, view.getChannelPosition(view.getTopFrom(1)))
        assertEquals(-1, view.getChannelPosition(view.getTopFrom(2)))
        view.epgData?.channelFilter = "tw"
        assertEquals(-1, view.getChannelPosition(view.getTopFrom(1)))
        clicks.clear()
        tap(view, left + 250, row0)
        assertEquals(listOf("event 0 news"), clicks)
    }
}
