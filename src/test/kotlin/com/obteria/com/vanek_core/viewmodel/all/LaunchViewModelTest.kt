/*
 * Runs the launch view model's direct login against a Server on a local port. The domain is set
 * both in the interceptor and in PrefManager, and stored credentials are set for each test. launch
 * polls the launch LiveData for up to fifteen seconds, idling the main looper, and returns its
 * resource. The tests then check either the loaded data or the 401 error.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.os.Looper
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.MobileApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class LaunchViewModelTest {
    private val server = Server()

    @Before
    fun start() {
        val domain = "http://127.0.0.1:${server.start()}"
        CustomInterceptor.get().setInterceptor(domain)
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).domain = domain
    }

    @After
    fun stop() = server.stop()

    private fun launch(password: String): Resource<MobileLaunchObject> {
        // The stored credentials are what the launch logs in with; only the password differs
        // between the two tests.
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).userCredentialForDirectLogin = UserCredentials("demo", password)
        val vm = MobileApplication.graph.launchViewModel()
        vm.launchApplication(null)
        val end = System.currentTimeMillis() + 15000
        while (vm.launchObjectMobile.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The !! fails the test if fifteen seconds pass with no value.
        return vm.launchObjectMobile.value!!
    }

    @Test
    fun storedLoginLaunchesWithTheServersData() {
        val launch = launch("demo").data!!
        assertEquals("logo.png", launch.params.logo)
        assertEquals("#FF1E3A5F", launch.providerColors.primary)
        assertEquals(true, launch.rights.radio)
        assertTrue(launch.recordingMapping.isNotEmpty())
    }

    @Test
    fun serverErrorYieldsTheErrorResource() {
        val launch = launch("wrong")
        assertEquals(Resource.Status.ERROR, launch.status)
        // The server's refusal appears as serviceError code 401 inside the ERROR resource.
        assertEquals(401, launch.serviceError?.code)
    }
}
