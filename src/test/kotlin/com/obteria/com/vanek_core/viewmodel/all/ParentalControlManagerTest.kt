/*
 * Follows the parental control flow through the graph's manager and view model against a Server on
 * a local port. Setup clears the stored failed-attempt count and both reset times, so each run
 * starts unlocked. The test loads the settings and asks checkContent about the adult channel,
 * watching the UI manager's PIN dialog and message subjects with test observers. A locked request
 * opens a dialog and yields nothing, proofed content passes, and three wrong attempts lock input,
 * so the next request shows a message instead.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.os.Looper
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.MobileApplication
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class ParentalControlManagerTest {
    private val server = Server()
    private val graph get() = MobileApplication.graph
    private val prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        prefs.parentalControlPinAttemptsFailed = 0
        prefs.setParentalControlPinFailedReset(null)
        prefs.setParentalControlPinLockedReset(null)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun lockedContentAsksForThePinAndWrongPinsLockItOut() {
        val manager = graph.parentalControlManager()
        val viewModel = graph.parentalControlViewModel()
        manager.loadParentalControlSettings()
        // Negative counts are skipped; the first real count after loading must be zero, matching
        // the cleared preference.
        assertEquals(0, manager.pinFailedAttempts.filter { it >= 0 }.timeout(10, SECONDS).blockingFirst())
        // The server's settings: FSK 16, three tries. Its adult channel is rated 18.
        val channel = graph.channelDataRepository().getTvChannels().blockingGet().first { it.adult }
        // A lambda, so each call makes a fresh object and assertSame can tell the requests apart.
        val content = { StreamingContentTypeTv(channel, null, true, null, null, progress = -1) }
        val dialogs = graph.uiManager().pinDialog.test()

        val locked = content()
        val result = manager.checkContent(locked, null).test()
        assertEquals(ParentalControlManager.PinDialogType.Parental, dialogs.values()[0].type)
        assertSame(locked, dialogs.values()[0].requestedContent)
        // Until a PIN is entered, the check emits nothing.
        result.assertNoValues()

        // The PIN dialog checks against the server's PINs; the right parental PIN grants the
        // rating, then the adult PIN is asked, and content proofed by it passes.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1234", viewModel.getParentalControlObject().value?.data?.parentalPin)
        // With the rating raised to 18, the next dialog is Adult, not Parental.
        manager.setTemporaryParentalRating(18)
        manager.checkContent(content(), null).test()
        assertEquals(ParentalControlManager.PinDialogType.Adult, dialogs.values()[1].type)
        val proofed = content().apply { isAlreadyProofed = true }
        // The proofed object itself comes back as passedContent, and no dialog is added for it.
        assertSame(proofed, manager.checkContent(proofed, null).test().values()[0].passedContent)

        // Wrong PINs are counted and stored; at the server's maximum input is locked, also after
        // the settings are reloaded, and a locked request shows the lock message instead.
        repeat(3) { viewModel.increaseParentalPinAttempts() }
        assertTrue(manager.isPinInputLocked())
        // The sleep gives the count and lock time time to reach the preferences before they are
        // read.
        Thread.sleep(500)
        assertEquals(3, prefs.parentalControlPinAttemptsFailed)
        assertNotNull(prefs.getParentControlPinLockedReset())
        manager.loadParentalControlSettings()
        Thread.sleep(1000)
        assertTrue(manager.isPinInputLocked())
        val messages = graph.uiManager().messageBoxSubject.test()
        manager.checkContent(content(), null).test()
        // One message and still only two dialogs: the locked check showed the message instead of a
        // dialog.
        assertEquals(1, messages.valueCount())
        assertEquals(2, dialogs.valueCount())
    }
}
