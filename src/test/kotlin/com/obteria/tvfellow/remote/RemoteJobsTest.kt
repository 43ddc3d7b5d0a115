package com.obteria.tvfellow.remote

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.player.RemotePlayerFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.objs

/** Remote devices from the options menu: the device list, connecting a box, its remote control, turning it off. */
@RunWith(RobolectricTestRunner::class)
class RemoteJobsTest {
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    /** The options menu's devices item, as the user opens the device list. */
    private fun devices(main: MainActivity) {
        shadowOf(main).clickMenuItem(R.id.remoteDevicesItem)
        app.idle(1500)
    }

    /** The device list's row of the device named [name]. */
    private fun row(main: MainActivity, name: String): View {
        val list = main.findViewById<RecyclerView>(R.id.programListRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.deviceName).text == name }
    }

    /** Taps the context button of [name]'s row: the sheet of its actions. */
    private fun actions(main: MainActivity, name: String) {
        row(main, name).findViewById<View>(R.id.context_button).performClick()
        app.idle()
    }

    private fun keys(serial: String) = synchronized(app.server.store) {
        app.state().data["remoteDevices"].objs().first { it["serial"] == serial }["keys"]
    }

    @Test
    fun deviceListShowsThisPhoneAndTheServersBoxes() {
        val main = app.launch()
        devices(main)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RemoteDevicesFragment)
        val texts = app.texts(main)
        assertTrue(texts.containsAll(listOf("Living room box", "Bedroom box", "STB", "Mobile")))
        // this phone (its model under Robolectric) is the connected device at first
        assertEquals("Connected", row(main, "robolectric").findViewById<TextView>(R.id.connectedIndicator).takeIf { it.isShown }?.text)
    }

    @Test
    fun connectingABoxShowsTheRemoteMiniPlayerForThePlayingChannel() {
        val first = System.currentTimeMillis()
        val main = app.launch()
        // the first channel's running programme plays on this phone
        main.findViewById<View>(R.id.program_overview_context_button).performClick()
        app.idle()
        app.click(main, "Watch")
        devices(main)

        row(main, "Living room box").performClick()
        app.idle(1500)

        assertEquals("STB-0001", ViewModelProvider(main, MobileApplication.graph.mobileViewModelFactory())[RemoteViewModel::class.java].connectedDevice.value?.serial)
        assertTrue(row(main, "Living room box").findViewById<View>(R.id.connectedIndicator).isShown)
        val miniPlayer = main.supportFragmentManager.findFragmentById(R.id.mini_player_fragment_container)
        assertTrue(miniPlayer is RemotePlayerFragment)
        // the mini player names the box and the programme playing on the first channel (name | subname),
        // the one running at the first or at the last look
        val shown = app.textsIn(miniPlayer!!.requireView())
        val running = listOf(first, System.currentTimeMillis()).map { at -> app.server.store.events(1).first { it.start <= at && at < it.end }.json }
            .map { listOf("1", "Living room box", listOfNotNull(it["name"], it["subname"]).joinToString(" | ")) }
        assertTrue("$shown", shown in running)
    }

    @Test
    fun remoteControlKeysReachTheBox() {
        val main = app.launch()
        devices(main)
        actions(main, "Living room box")
        app.click(main, "Remote control")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RemoteControlFragment)

        // a key at a time, as a thumb presses them (each goes out on its own request)
        listOf(R.id.digit7, R.id.arrowUp, R.id.okButton, R.id.channelDown, R.id.volumeUp).forEachIndexed { i, key ->
            main.findViewById<View>(key).performClick()
            assertTrue(app.waitFor { (keys("STB-0001") as List<*>?)?.size == i + 1 })
        }
        assertEquals(listOf("Digit7", "Up", "Ok", "ChannelDown", "VolumeUp"), keys("STB-0001"))
    }

    @Test
    fun turnOffSendsThePowerKey() {
        val main = app.launch()
        devices(main)
        actions(main, "Living room box")
        app.click(main, "Turn off")

        assertTrue(app.waitFor { keys("STB-0001") != null })
        assertEquals(listOf("Power"), keys("STB-0001"))
    }

    @Test
    fun aBoxWithoutRemoteOffersNeitherRemoteControlNorTurnOff() {
        val main = app.launch()
        devices(main)
        actions(main, "Bedroom box")

        val texts = app.texts(main)
        assertTrue(texts.contains("Connect"))
        assertFalse(texts.contains("Remote control"))
        assertFalse(texts.contains("Turn off"))
    }
}
