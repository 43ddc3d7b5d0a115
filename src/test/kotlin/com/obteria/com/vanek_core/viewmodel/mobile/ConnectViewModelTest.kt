/*
 * Drives ConnectViewModel's login form against a local backend Server and checks the outcome in
 * its loginLive and in PrefManager. connect fills every field, clicks connect and idles the main
 * looper until the login leaves LOADING, so each test reads a settled Resource.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.os.Looper
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.MobileApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class ConnectViewModelTest {
    private val server = Server()
    /**
     * Started when JUnit builds the instance, which happens once per test; the form's domain uses
     * this port.
     */
    private val port = server.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun connect(password: String): Pair<ConnectViewModel, Resource<UserCredentials>> {
        val vm = ConnectViewModel(app, MobileApplication.graph.userRepository())
        vm.contractId.value = "demo"
        vm.pin.value = password
        vm.domain.value = "http://127.0.0.1:$port"
        vm.saveCredentials.value = true
        vm.connectButtonClicked()
        val end = System.currentTimeMillis() + 10000
        // Polls every 20 ms for at most 10 seconds, and a null status counts as not done yet; if
        // time runs out with no value, the !! below fails the test.
        while (vm.loginLive.value?.status.let { it == null || it == Resource.Status.LOADING } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return vm to vm.loginLive.value!!
    }

    @Test
    fun loginStoresTheCredentialsAndTheUser() {
        val (_, result) = connect("demo")
        assertEquals(UserCredentials("demo", "demo"), result.data)
        val prefs = PrefManager.getInstance(app)
        assertEquals(UserCredentials("demo", "demo"), prefs.userForDirectLogin)
        assertEquals("http://127.0.0.1:$port", prefs.domain)
        assertEquals("demo", prefs.contractId)
        // A new form starts filled with the saved login.
        assertEquals("demo", ConnectViewModel(app, MobileApplication.graph.userRepository()).pin.value)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val (_, result) = connect("wrong")
        assertEquals(Resource.Status.ERROR, result.status)
        assertEquals(401, result.serviceError?.code)
        // Passes whether nothing was stored or an earlier login was kept, as long as the refused
        // password was not saved.
        assertEquals(null, PrefManager.getInstance(app).userForDirectLogin?.takeIf { it.password == "wrong" })
    }
}
