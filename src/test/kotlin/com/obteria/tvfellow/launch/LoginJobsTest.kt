/*
 * Drives the login screens under Robolectric, where a started activity is only recorded, so each
 * test builds the next activity itself from the intent the previous one started. The form path
 * runs LaunchActivity, ConnectActivity, LaunchActivity again and MainActivity; the scan path adds
 * LoginActivity, whose result is handed back to ConnectActivity by hand. The stored login in
 * PrefManager decides where LaunchActivity goes: @Before clears it, and the launch-error tests set
 * it again together with app.stop() before building LaunchActivity.
 */
package com.obteria.tvfellow.launch

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** Logging in from the app's start: the connect form, a scanned code, and a launch that fails and is retried. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own driver, and
     * stop() ends it after each one.
     */
    private val app = AppDriver()
    /**
     * The PrefManager singleton of the test application; its userCredentialForDirectLogin is what
     * the tests set, clear and check to see whether a login was stored.
     */
    private val prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun noStoredLogin() {
        // Runs before each test body, so a test that needs a stored login sets it afterwards and
        // overrides this.
        prefs.userCredentialForDirectLogin = null
    }

    @After
    fun stop() = app.stop()

    /** LaunchActivity without a stored login: the connect form. */
    private fun connectForm(): ConnectActivity {
        // setup() takes LaunchActivity through create, start and resume; the intent it started is
        // then used to build ConnectActivity.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        return Robolectric.buildActivity(ConnectActivity::class.java, started(launch, ConnectActivity::class.java)).setup().get().also { app.idle() }
    }

    /** The next activity of class [cls] that [from] started (others, like the permission request, are passed over). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        // Pulls started intents one by one until one names [cls]; an intent without a component
        // has a null class name and is skipped as well.
        var next: Intent
        do next = app.nextStarted(from) while (next.component?.className != cls.name)
        return next
    }

    /** Ten taps on the logo (the form's first clickable node) show the domain field. */
    private fun showDomain(connect: Activity) {
        // Takes the first node with a click action in semantics order, so the logo must stay the
        // form's first clickable node.
        val logo = app.semantics(connect).first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        // Calls the click action itself ten times instead of sending touches; the action must not
        // be null.
        repeat(10) { logo.config[SemanticsActions.OnClick].action!!.invoke() }
        app.idle()
        // The failure message carries the logo's config and the screen's texts for diagnosis.
        assertTrue("no domain field after ten taps on ${logo.config}: ${app.texts(connect)}",
            app.semantics(connect).any { it.config.getOrNull(SemanticsProperties.TestTag) == "domainTextField" })
    }

    private fun fill(connect: Activity, pin: String) {
        // The domain field exists only after the ten taps, so showDomain must come before the
        // fields are entered.
        showDomain(connect)
        app.enter(connect, "domainTextField", app.domain)
        app.enter(connect, "emailTextField", "demo")
        app.enter(connect, "passwordTextField", pin)
        app.click(connect, "Connect")
    }

    /** The launch that [from] started, run on to MainActivity. */
    private fun launchToMain(from: Activity): MainActivity {
        // The launch that ConnectActivity started after Connect runs with the new login and starts
        // MainActivity, which is then built and idled for 1500.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, started(from, LaunchActivity::class.java)).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, started(launch, MainActivity::class.java)).setup().get().also { app.idle(1500) }
    }

    @Test
    fun theConnectFormLogsInWithTheDomainShownByTenLogoTaps() {
        val connect = connectForm()
        println(app.texts(connect))
        // Before the taps the form shows no "Domain" label.
        assertFalse(app.shows(connect, "Domain"))
        fill(connect, "demo")
        println(app.texts(connect))
        // Connect stores the entered domain in prefs before the launch is built.
        assertEquals(app.domain, prefs.domain)
        val main = launchToMain(connect)
        assertTrue(app.texts(main).toString(), main.findViewById<android.view.View>(com.obteria.tvfellow.R.id.bottom_navigation).isShown)
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndStaysOnTheForm() {
        val connect = connectForm()
        fill(connect, "wrong")
        // The wrong pin is only refused by the server, so the error is awaited rather than checked
        // at once.
        assertTrue(app.waitFor { app.shows(connect, "Error") })
        println(app.texts(connect))
        assertFalse(connect.isFinishing)
        // generateSequence drains nextStartedActivity until it returns null; no intent in the
        // whole queue may name LaunchActivity.
        assertTrue(generateSequence { shadowOf(connect).nextStartedActivity }.none { it.component?.className == LaunchActivity::class.java.name })
        assertNull(prefs.userCredentialForDirectLogin)
    }

    @Test
    fun aFailedLaunchOffersRetryThatReachesMainActivityOnceTheServerAnswers() {
        // A stored login makes LaunchActivity log in at once; app.stop() beforehand means the
        // launch runs before app.server.start is called.
        prefs.userCredentialForDirectLogin = UserCredentials("demo", "demo")
        app.stop()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Before any label arrived from the server, the labels show as their keys.
        val (retry, delete, exit) = listOf(Label.txt_try_again, Label.txt_login_button_delete_connection, Label.txt_menu_exit).map { getLabel(it) }
        assertTrue(app.waitFor { app.shows(launch, retry) })
        assertTrue(app.shows(launch, delete) && app.shows(launch, exit))
        app.server.start(URI(app.domain).port)
        app.click(launch, retry)
        // Retry is expected to start MainActivity, which is then built from that intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, started(launch, MainActivity::class.java)).setup().get()
        app.idle(1500)
        assertTrue(main.findViewById<android.view.View>(com.obteria.tvfellow.R.id.bottom_navigation).isShown)
    }

    @Test
    fun leavingTheAppAtALaunchErrorAndComingBackLaunchesAgain() {
        prefs.userCredentialForDirectLogin = UserCredentials("demo", "demo")
        app.stop()
        // The controller is kept so the activity's lifecycle can be driven after it shows the
        // error.
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertTrue(app.waitFor { app.shows(controller.get(), getLabel(Label.txt_try_again)) })
        app.server.start(URI(app.domain).port)
        // Pausing and resuming stands for leaving the app and coming back; no tap on retry
        // follows, so the resume alone must start the launch again.
        controller.pause().resume()
        assertTrue(app.waitFor { shadowOf(controller.get()).nextStartedActivity?.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun aScannedCodeLogsInAndOneWithAWrongPasswordIsRefused() {
        val connect = connectForm()
        // Taps the button whose text is this single character, which starts LoginActivity.
        app.click(connect, "\uf029")
        // The request intent is kept, because receiveResult must be given the same intent that
        // started LoginActivity.
        val request = started(connect, LoginActivity::class.java)
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        // Feeds a QR result straight to the activity's barcodeResult callback, carrying contract,
        // pin and the test server's domain as JSON; the raw bytes and result points are null.
        fun scan(pin: String) = login.barcodeResult(BarcodeResult(Result("""{"contract":"demo","pin":"$pin","domain":"${app.domain}"}""",
            null, null, BarcodeFormat.QR_CODE), null))
        scan("wrong")
        assertTrue(app.waitFor { app.shows(login, "Error") })
        println(app.texts(login))
        assertFalse(login.isFinishing)
        assertNull(prefs.userCredentialForDirectLogin)
        // OK closes the error so the second scan runs on the same activity.
        app.click(login, "OK")
        scan("demo")
        assertTrue(app.waitFor { login.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // Robolectric does not deliver the result by itself, so ConnectActivity gets RESULT_OK by
        // hand, and that is what starts the launch.
        shadowOf(connect).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(launchToMain(connect).findViewById<android.view.View>(com.obteria.tvfellow.R.id.bottom_navigation).isShown)
    }
}
