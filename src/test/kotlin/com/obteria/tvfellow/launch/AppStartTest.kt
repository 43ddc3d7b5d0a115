package com.obteria.tvfellow.launch

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app from its launcher: a stored login loads the provider's data and opens MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    @Test
    fun storedLoginStartsMainActivityWithTheTabsTheRightsAllow() {
        val main = app.launch()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        // demo's rights allow the TV guide, search and the recorder beside channels and settings
        assertEquals(5, tabs.size())
    }
}
