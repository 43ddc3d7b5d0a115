/*
 * Covers MainActivity after app.launch(): the replay-activation prompt, whose choice is read back
 * from the server through app.state(); a MessageBoxModel pushed into the UI manager's subject,
 * shown as an AlertDialog; and logout from the settings tab. Logout is followed to the end by
 * building LaunchActivity and ConnectActivity from the intents each started, since Robolectric
 * only records them.
 */
package com.obteria.tvfellow.launch

import android.app.Activity
import android.content.Intent
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.MessageBoxModel.ActionData.Companion.ButtonCharacteristic
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.settings.SettingsFragment
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity after the launch: the replay prompt, message boxes from the core, logout from settings. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    /**
     * A new driver for each test method, stopped in stop().
     */
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    /** The next activity of class [cls] that [from] started (others are passed over). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        var next: Intent
        // Skips started intents until one names [cls]; intents without a component have a null
        // class name and are skipped too.
        do next = app.nextStarted(from) while (next.component?.className != cls.name)
        return next
    }

    @Test
    fun theReplayPromptAfterTheLaunchStoresTheChoiceOnTheServer() {
        val main = app.launch()
        assertTrue(app.waitFor { app.shows(main, "Confirm") })
        // Before any choice the server still holds "NOT_SET" for replayActivation.
        assertEquals("NOT_SET", app.state().rights["replayActivation"])
        // The switch lives in the prompt dialog, so it is found through the latest dialog rather
        // than the activity, and flipped before Confirm.
        ShadowDialog.getLatestDialog().findViewById<Switch>(R.id.replayActivationSwitch).performClick()
        app.click(main, "Confirm")
        // Confirm sends the choice to the server, where it reads "ACTIVATED" once stored.
        assertTrue(app.waitFor { app.state().rights["replayActivation"] == "ACTIVATED" })
        assertFalse(app.shows(main, "Confirm"))
    }

    @Test
    fun aMessageBoxFromTheCoreShowsEachButtonInItsPlace() {
        val main = app.launch()
        var tapped = ""
        // Each action's lambda writes its own text into tapped, so the value shows which button's
        // action ran.
        fun button(text: String, place: ButtonCharacteristic) = MessageBoxModel.ActionData({ tapped = text }, text, buttonCharacteristic = place)
        // The actions are listed in positive, negative, neutral order; the test checks each lands
        // in the slot its characteristic names, not merely in list order.
        MobileApplication.graph.uiManager().messageBoxSubject.onNext(MessageBoxModel("Recording", "Record the series?", useAlertDialog = true,
            actions = listOf(button("Series", ButtonCharacteristic.POSITIV), button("Cancel", ButtonCharacteristic.NEGATIV), button("Episode", ButtonCharacteristic.NEUTRAL))))
        app.idle()
        // The cast fails the test if the box is not an AlertDialog.
        val box = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(app.shows(main, "Record the series?"))
        assertEquals(listOf("Series", "Cancel", "Episode"),
            listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL).map { box.getButton(it).text.toString() })
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        // Only the positive button was clicked, so only "Series" may be written.
        assertEquals("Series", tapped)
        assertFalse(box.isShowing)
    }

    @Test
    fun logoutFromSettingsReturnsToTheLogin() {
        val main = app.launch()
        app.tab(main, NavMenuItem.NavMenuType.SETTINGS.itemId)
        assertTrue(main.supportFragmentManager.fragments.any { it is SettingsFragment && it.isVisible })
        // Clicks the options-menu item with this id, which asks for the logout confirmation
        // answered with "Yes".
        shadowOf(main).clickMenuItem(11334)
        println(app.texts(main))
        app.click(main, "Yes")
        // Logout clears the stored login, so the next launch goes to the connect form.
        assertNull(PrefManager.getInstance(RuntimeEnvironment.getApplication()).userCredentialForDirectLogin)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, started(main, LaunchActivity::class.java)).setup().get()
        val connect = Robolectric.buildActivity(ConnectActivity::class.java, started(launch, ConnectActivity::class.java)).setup().get()
        app.idle()
        println(app.texts(connect))
        assertTrue(app.shows(connect, "Connect"))
    }
}
