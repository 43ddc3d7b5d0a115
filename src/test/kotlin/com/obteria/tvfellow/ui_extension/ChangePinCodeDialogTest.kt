package com.obteria.tvfellow.ui_extension

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

/**
 * ChangePinCodeDialog against the provider's server stand-in (parental PIN 1234, three tries):
 * a wrong old PIN is counted and the tries left are shown; at the maximum the dialog closes and
 * the lock message is sent.
 */
@RunWith(RobolectricTestRunner::class)
class ChangePinCodeDialogTest {
    class Host : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppThemeNormalDark)
            super.onCreate(savedInstanceState)
        }
    }

    private val server = Server()
    private val graph get() = MobileApplication.graph

    @Before
    fun start() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            parentalControlPinAttemptsFailed = 0
            setParentalControlPinFailedReset(null)
            setParentalControlPinLockedReset(null)
        }
    }

    @After
    fun stop() = server.stop()

    private fun <T> eventually(read: () -> T, done: (T) -> Boolean): T {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); read().let { if (done(it)) return it }; Thread.sleep(100) }
        return read()
    }

    @Test
    fun wrongOldPinsAreCountedAndLockTheInputAtTheMaximum() {
        val manager = graph.parentalControlManager()
        manager.loadParentalControlSettings()
        eventually({ manager.pinFailedAttempts.value }) { it == 0 }
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val messages = graph.uiManager().messageBoxSubject.test()

        val dialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN)
        dialog.show(activity.supportFragmentManager, "pinDialog")
        // The boxes are laid out for the stored PIN once the settings are there (the old-PIN prompt shows).
        eventually({ dialog.dialog?.findViewById<TextView>(R.id.firstMessageText)?.text }) { !it.isNullOrEmpty() }
        val boxes = dialog.dialog!!.findViewById<LinearLayout>(R.id.pinContainer)
        assertEquals(4, boxes.childCount)
        val errorText = dialog.dialog!!.findViewById<TextView>(R.id.errorText)
        fun enter(pin: String) {
            pin.forEachIndexed { i, digit -> (boxes.getChildAt(i) as EditText).setText(digit.toString()) }
            shadowOf(Looper.getMainLooper()).idle()
        }

        // A wrong old PIN is refused and counted; the server's text says how many tries are left.
        enter("9999")
        assertEquals(1, manager.pinFailedAttempts.value)
        assertEquals(View.VISIBLE, errorText.visibility)
        val left = "2 tries left. Then input is blocked for 5 minutes."
        assertEquals(left, eventually({ errorText.text.toString() }) { it == left })
        messages.assertNoValues()

        // The third wrong PIN reaches the server's maximum: input is locked, the lock message goes
        // out and the dialog closes.
        enter("8888")
        enter("7777")
        assertTrue(manager.isPinInputLocked())
        assertEquals(1, eventually({ messages.valueCount() }) { it > 0 })
        assertFalse(eventually({ dialog.isAdded }) { !it })
    }
}
