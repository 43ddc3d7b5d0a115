/*
 * Checks LoginActivity.loginFromCode's parsing rules on their own, then the server's answer to one
 * scanned code through ConnectViewModel. The second test starts its own stubs.backend Server on
 * the port start() returns, and stops it in a finally block.
 */
package com.obteria.tvfellow.login

import android.os.Looper
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.MobileApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class LoginActivityRulesTest {

    @Test
    fun aScannedCodeLogsInOnlyWithContractPinAndAServer() {
        // loginFromCode returns the login and domain as a pair, or null; the !! fails the test on
        // null.
        val (login, domain) = LoginActivity.loginFromCode("""{"contract":"demo","pin":"demo","domain":"127.0.0.1:8080"}""", "Phone")!!
        // The second argument becomes deviceName; "Phone" comes out with deviceType 2.
        assertEquals(listOf("demo", "demo", "Phone", 2), listOf(login.contract, login.pin, login.deviceName, login.deviceType))
        assertEquals("https://127.0.0.1:8080", domain)
        // Without a domain the flavour's server is taken.
        assertEquals(VanekCore.default!!.buildFlavor.domain, LoginActivity.loginFromCode("""{"contract":"demo","pin":"demo"}""", "Phone")!!.second)
        // Each of these must give null: text that is not JSON, a missing pin, an empty contract,
        // and an empty domain, which, unlike a missing one, does not fall back to the flavour's.
        listOf("demo/demo", """{"contract":"demo","domain":"http://127.0.0.1:8080"}""", """{"contract":"","pin":"demo"}""",
            """{"contract":"demo","pin":"demo","domain":""}""").forEach { assertNull(it, LoginActivity.loginFromCode(it, "Phone")) }
    }

    @Test
    fun theServerRefusesAScannedCodeWithAWrongPassword() {
        val server = Server()
        val port = server.start()
        try {
            val vm = ConnectViewModel(RuntimeEnvironment.getApplication(), MobileApplication.graph.userRepository())
            val (login, domain) = LoginActivity.loginFromCode("""{"contract":"demo","pin":"wrong","domain":"http://127.0.0.1:$port"}""", "Phone")!!
            vm.login(login, domain)
            val end = System.currentTimeMillis() + 10000
            // Polls every 20 ms for up to 10 s, idling the main looper each time so values posted
            // to loginLive arrive; it stops once the status is set and no longer LOADING.
            while (vm.loginLive.value?.status.let { it == null || it == Resource.Status.LOADING } && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(Resource.Status.ERROR, vm.loginLive.value?.status)
            // The server refuses the wrong pin with 401, carried in serviceError.
            assertEquals(401, vm.loginLive.value?.serviceError?.code)
        } finally {
            // Stops the server even when an assertion above has failed.
            server.stop()
        }
    }
}
