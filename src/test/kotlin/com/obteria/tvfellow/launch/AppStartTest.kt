package com.obteria.tvfellow.launch

import android.content.Intent
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

/** The app from its launcher: a stored login loads the provider's data and opens MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = Server()

    @After
    fun stop() = server.stop()

    @Test
    fun storedLoginStartsMainActivityWithTheTabsTheRightsAllow() {
        val domain = "http://127.0.0.1:${server.start()}"
        CustomInterceptor.get().setInterceptor(domain)
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            this.domain = domain
            userCredentialForDirectLogin = UserCredentials("demo", "demo")
        }
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        var next: Intent? = null
        val end = System.currentTimeMillis() + 20000
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(launch).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        repeat(40) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        // demo's rights allow the TV guide, search and the recorder beside channels and settings
        assertEquals(5, tabs.size())
    }
}
