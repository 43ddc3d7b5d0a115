/*
 * Tests two remote-control rules on their own. swipeKey turns a swipe into an arrow key. sendKey
 * delivers a key to the device it is given rather than to the connected one, which is checked in
 * the local Server's store.
 */
package com.obteria.tvfellow.remote

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.remote.remotecontrol.swipeKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Server
import stubs.backend.objs

/**
 * The remote control's rules: a swipe's longer axis gives the arrow key, and a key goes to the box
 * it is meant for (the remote control's box, or the one turned off), not to the connected device.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteRulesTest {
    private val server = Server()

    @After
    fun stop() = server.stop()

    @Test
    fun swipeGivesTheArrowOfItsLongerAxis() {
        // x 120 is the longer axis and exceeds 50, and it is positive, so the key is Right.
        assertEquals(KEYMAP.Right, swipeKey(120f, 30f, 50f))
        // y -90 is the longer axis, and negative y gives Up.
        assertEquals(KEYMAP.Up, swipeKey(10f, -90f, 50f))
        // The longer axis, 30, stays under 50, so no key results.
        assertNull(swipeKey(30f, 20f, 50f))
    }

    @Test
    fun keyReachesTheGivenBoxThroughTheServer() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        val remoteViewModel = MobileApplication.graph.mobileViewModelFactory().create(RemoteViewModel::class.java)
        // The phone is set as the connected device, so a key reaching the box shows that sendKey
        // follows its device argument.
        remoteViewModel.connectedDevice.onNext(RemoteDevice("demo-phone", "Phone", RemoteDevice.DeviceType.Mobile.type, true))

        remoteViewModel.sendKey(KEYMAP.Power, RemoteDevice("STB-0001", "Living room box", RemoteDevice.DeviceType.STB.type, remoteAllowed = true))

        // box is the store's live map, so later reads see keys added by the server.
        val box = server.store.state("demo", "demo")!!.data["remoteDevices"].objs().first { it["serial"] == "STB-0001" }
        // sendKey completes asynchronously, so this polls up to 50 times, 100 ms apart, taking the
        // store's lock for each read.
        repeat(50) { if (synchronized(server.store) { box["keys"] } == null) Thread.sleep(100) }
        assertEquals(listOf("Power"), synchronized(server.store) { box["keys"] })
    }
}
