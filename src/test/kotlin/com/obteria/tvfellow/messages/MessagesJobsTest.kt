/*
 * Covers the inbox from the app's start: the unread count on the settings tab's badge, the list
 * under Settings' Messages, and opening one message. Opening it must mark it confirmed in the
 * server's data and lower the badge by one.
 */
package com.obteria.tvfellow.messages

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.objs

/** The inbox from the app's start against stubs/backend: Settings' Messages, reading one, the unread badge. */
@RunWith(RobolectricTestRunner::class)
class MessagesJobsTest {
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    @Test
    fun theInboxListsTheMessagesAndOpeningOneConfirmsItAndCountsTheBadgeDown() {
        val main = app.launch()
        // Reads the badge afresh on each call, so waitFor sees later changes; null when the tab
        // has no badge.
        val badge = { main.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.nav_settings)?.number }
        // The seed starts with two unread messages.
        assertTrue(app.waitFor { badge() == 2 })
        app.tab(main, R.id.nav_settings)
        app.click(main, "Messages")
        // The result is not asserted; the next line checks the whole list.
        app.waitFor { app.shows(main, "Maintenance") }
        assertTrue(app.texts(main).containsAll(listOf("Welcome", "New channels", "Maintenance")))
        app.click(main, "New channels")
        assertTrue(app.waitFor { badge() == 1 })
        assertTrue(app.shows(main, "Kids World is now part of your package."))
        // Message 2 is the one opened, so the server marks it confirmed.
        assertEquals(true, app.state().data["messages"].objs().first { it["id"] == 2 }["confirmed"])
    }
}
