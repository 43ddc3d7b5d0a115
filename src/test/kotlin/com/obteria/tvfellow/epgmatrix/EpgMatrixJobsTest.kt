package com.obteria.tvfellow.epgmatrix

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.R
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV guide tab's grid, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class EpgMatrixJobsTest {
    private val app = AppDriver()
    private val store = app.server.store

    @After
    fun stop() = app.stop()

    /** The app started and its TV guide tab open. */
    private fun guide() = app.launch().also { app.tab(it, R.id.nav_matrix) }

    private fun grid(main: MainActivity) = (main.supportFragmentManager.fragments.single() as EpgMatrixFragment).epgCustomView

    @Test
    fun guideLaysOutTheChannelsAndATapOpensAProgrammesDetail() {
        val main = guide()
        val grid = grid(main)
        val now = System.currentTimeMillis()
        val channels = store.channels.filter { it["isTV"] != false }
        val running = channels.map { ch -> store.events(ch["id"] as Int).first { it.start <= now && now < it.end }.json["name"] }
        // A row per channel of the server, each with the programme running now at the time line.
        assertTrue(app.waitFor { (0 until channels.size).map { grid.getProgramAt(it, now)?.name } == running })
        assertEquals(channels.map { it["displayName"] }, (0 until channels.size).map { grid.epgData!!.getChannelForPosition(it)?.displayName })

        // A tap on the third row at the time line, kept a minute inside its programme
        val third = store.events(channels[2]["id"] as Int).first { it.start <= now && now < it.end }
        val x = (grid.getXFrom(now.coerceIn(third.start + 60_000, third.end - 60_000)) - grid.scrollX).toFloat()
        val y = (grid.getTopFrom(2) + grid.rowHeight / 2 - grid.scrollY).toFloat()
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertTrue(app.waitFor { main.supportFragmentManager.fragments.single() is ProgramDetailFragment })
        assertTrue(app.waitFor { app.shows(main, running[2] as String) })
    }

    @Test
    fun guideFilterLeavesTheMatchingChannelsRows() {
        val main = guide()
        val grid = grid(main)
        val now = System.currentTimeMillis()
        assertTrue(app.waitFor { grid.getProgramAt(3, now) != null })
        main.findViewById<EditText>(R.id.searchFilterEditText).setText("kid")
        // One row left: Kids World's, with its programme running now at the time line.
        val kids = store.events(4).first { it.start <= now && now < it.end }.json["name"]
        assertTrue(app.waitFor { grid.epgData?.getChannelCount() == 1 && grid.getProgramAt(0, now)?.name == kids })
    }
}
