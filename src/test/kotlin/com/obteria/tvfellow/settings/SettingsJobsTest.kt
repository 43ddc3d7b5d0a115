package com.obteria.tvfellow.settings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The Settings tab's pages, reached from the app's start: each shows its value and changes it. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app = AppDriver()
    private val prefs get() = PrefManager.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun stop() = app.stop()

    /** The app started and its Settings tab open. */
    private fun settings(): MainActivity = app.launch().also { app.tab(it, R.id.nav_settings) }

    /** The view of the page on top (the last shown fragment). */
    private fun page(main: MainActivity): View = main.supportFragmentManager.fragments.last { it.isVisible && it !is DialogFragment }.requireView()

    /** The rows the page's list [id] has laid out, top to bottom. */
    private fun rows(main: MainActivity, id: Int): List<View> = page(main).findViewById<RecyclerView>(id).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
    }

    /** Scrolls the settings list, once it is loaded, as a user does until the row [name] is on screen. */
    private fun scrollTo(main: MainActivity, name: String) {
        app.waitFor { (page(main).findViewById<RecyclerView>(R.id.settingsList)?.adapter?.itemCount ?: 0) > 1 }
        val list = page(main).findViewById<RecyclerView>(R.id.settingsList)
        for (i in 0 until list.adapter!!.itemCount) {
            if (app.shows(main, name)) return
            list.scrollToPosition(i)
            app.idle(50)
        }
    }

    private fun open(main: MainActivity, name: String) {
        scrollTo(main, name)
        app.click(main, name)
    }

    /** The value the settings list shows beside the row [name]. */
    private fun valueOf(main: MainActivity, name: String): String? {
        scrollTo(main, name)
        return rows(main, R.id.settingsList).firstOrNull { it.findViewById<TextView>(R.id.settingEntryName)?.text == name }
            ?.findViewById<TextView>(R.id.textValue)?.text?.toString()
    }

    /** Asserts that the settings list shows [value] beside the row [name] (once loaded). */
    private fun assertValue(main: MainActivity, name: String, value: String) {
        app.waitFor { valueOf(main, name) == value }
        assertEquals(value, valueOf(main, name))
    }

    /** Asserts that the one-of-many page on top checks the row [title] (once loaded). */
    private fun assertChosen(main: MainActivity, title: String) {
        app.waitFor { chosen(main) == title }
        assertEquals(title, chosen(main))
    }

    /** The checked row of a one-of-many page. */
    private fun chosen(main: MainActivity): String? = rows(main, R.id.list)
        .firstOrNull { it.findViewById<RadioButton>(R.id.choiceCheck)?.isChecked == true }?.findViewById<TextView>(R.id.choiceName)?.text?.toString()

    private fun back(main: MainActivity) {
        main.onBackPressed()
        app.idle()
    }

    private fun pinDialog(main: MainActivity) = (main.supportFragmentManager.findFragmentByTag("pinDialog") as DialogFragment).dialog!!

    /** Types [pin] into the boxes of the PIN dialog on screen. */
    private fun enterPin(main: MainActivity, pin: String) {
        val boxes = pinDialog(main).findViewById<LinearLayout>(R.id.pinContainer)
        pin.forEachIndexed { i, digit -> (boxes.getChildAt(i) as EditText).setText(digit.toString()) }
        app.idle()
    }

    @Test
    fun mobileNetworkQualityIsShownAndChanged() {
        val main = settings()
        // The switch just on screen, the quality row below it not yet.
        scrollTo(main, "Use mobile network")
        assertFalse(app.shows(main, "Quality on mobile network"))
        open(main, "Use mobile network")
        assertTrue(prefs.isMobileNetworkEnabled)
        // Scrolled on (the rows rebound), the switch keeps the choice and the quality row is enabled.
        assertValue(main, "Quality on mobile network", "Standard")
        assertTrue(prefs.isMobileNetworkEnabled)

        open(main, "Quality on mobile network")
        assertChosen(main, "Standard")
        app.click(main, "Low")
        assertChosen(main, "Low")
        assertEquals(StreamingSettingQuality.LOW, prefs.mobileNetworkQuality)
        back(main)
        assertValue(main, "Quality on mobile network", "Low")
    }

    @Test
    fun informationShowsTheContractAndThePlayerVersion() {
        // An installed app has its native library folder, which the page hands to the player.
        File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "lib").mkdirs()
        val main = settings()
        open(main, "Information")
        assertTrue(app.waitFor { app.textsIn(page(main)).contains("3.37.0 (stand-in)") })
        assertTrue(app.textsIn(page(main)).contains("demo"))
        // the app's version from its manifest
        assertTrue(app.textsIn(page(main)).contains("1.0 | Release"))
    }

    @Test
    fun channelOrderIsSavedAndReadBack() {
        val main = settings()
        open(main, "TV channel order")
        fun shown() = rows(main, R.id.channellistRecyclerView).map { it.findViewById<TextView>(R.id.channelName).text.toString() }
        app.waitFor { shown().isNotEmpty() }
        assertEquals(listOf("Channel One HD", "Channel Two", "Sport Live", "Kids World", "Late Night"), shown())

        // OK without turning the picker leaves the channel in its place.
        app.click(main, "Kids World")
        app.click(main, "OK")
        assertEquals(listOf("Channel One HD", "Channel Two", "Sport Live", "Kids World", "Late Night"), shown())

        // Tapping a channel asks for its new place.
        app.click(main, "Sport Live")
        picker(app.roots(main).last())!!.value = 1
        app.click(main, "OK")
        assertEquals(listOf("Sport Live", "Channel One HD", "Channel Two", "Kids World", "Late Night"), shown())
        page(main).findViewById<View>(R.id.fab).performClick()
        app.waitFor { app.state().order["tv"] != null }
        assertEquals(listOf(3, 1, 2, 4, 5), app.state().order["tv"])

        // The page closed on saving; opened again it reads the saved order.
        open(main, "TV channel order")
        app.waitFor { shown().isNotEmpty() }
        assertEquals(listOf("Sport Live", "Channel One HD", "Channel Two", "Kids World", "Late Night"), shown())
    }

    private fun picker(v: View): NumberPicker? =
        v as? NumberPicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }

    @Test
    fun sdFallbackIsShownAndChanged() {
        val main = settings()
        assertValue(main, "SD fallback", "Ask")
        open(main, "SD fallback")
        assertChosen(main, "Ask")
        app.click(main, "Yes")
        assertTrue(app.waitFor { app.state().settings["sdFallback"] == "yes" })
        assertChosen(main, "Yes")
        back(main)
        assertValue(main, "SD fallback", "Yes")
    }

    @Test
    fun recorderLeadAndTrailTimesAreShownAndSaved() {
        val main = settings()
        open(main, "General")
        val prefix = page(main).findViewById<NumberPicker>(R.id.prefixPicker)
        val postfix = page(main).findViewById<NumberPicker>(R.id.postfixPicker)
        assertTrue(app.waitFor { prefix.isEnabled })
        assertEquals(2 to 5, prefix.value to postfix.value) // the server's times
        val fab = page(main).findViewById<View>(R.id.fab)
        assertFalse(fab.isShown)

        turn(prefix, 4)
        turn(postfix, 10)
        app.idle()
        assertTrue(fab.isShown)
        fab.performClick()
        assertTrue(app.waitFor { app.state().settings["prePostFix"] == mapOf("prefix" to 4, "postfix" to 10) })

        back(main)
        open(main, "General")
        assertTrue(app.waitFor { page(main).findViewById<NumberPicker>(R.id.prefixPicker).value == 4 })
        assertEquals(10, page(main).findViewById<NumberPicker>(R.id.postfixPicker).value)
    }

    /** Sets the picker to [value] as its wheel does when the user turns it (listeners told). */
    private fun turn(picker: NumberPicker, value: Int) {
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, value, true)
    }

    @Test
    fun fskLevelIsChangedBehindTheParentalPin() {
        val main = settings()
        assertValue(main, "Parental control", "FSK 16")
        open(main, "Parental control")
        // The page opens only with the parental PIN.
        assertTrue(app.shows(main, "Parental PIN"))
        assertTrue(main.supportFragmentManager.fragments.none { it is SettingsParentalControlFragment })
        enterPin(main, "1234")
        assertChosen(main, "FSK 16")

        app.click(main, "FSK 12")
        assertTrue(app.waitFor { app.state().parental["fsk"] == 12 })
        assertChosen(main, "FSK 12")
        back(main)
        assertValue(main, "Parental control", "FSK 12")
    }

    @Test
    fun parentalPinChangeRefusesAWrongOldPinAndTakesTheRightOne() {
        val main = settings()
        open(main, "Change parental PIN")
        assertTrue(app.waitFor { app.shows(main, "Current parental PIN") })

        // A wrong old PIN is refused: the error shows and the old PIN is asked for again.
        enterPin(main, "9999")
        assertTrue(pinDialog(main).findViewById<View>(R.id.errorText).isShown)
        assertTrue(app.shows(main, "Current parental PIN"))

        enterPin(main, "1234")
        assertTrue(app.shows(main, "New parental PIN"))
        enterPin(main, "4321")
        assertTrue(app.shows(main, "Repeat new parental PIN"))
        // A repeat that differs from the new PIN is refused with the error shown.
        enterPin(main, "5555")
        assertTrue(pinDialog(main).findViewById<View>(R.id.errorText).isShown)
        assertEquals("1234", app.state().parental["parentalPin"])
        enterPin(main, "4321")
        assertTrue(app.waitFor { app.state().parental["parentalPin"] == "4321" })
        assertTrue(app.waitFor { main.supportFragmentManager.findFragmentByTag("pinDialog") == null })
    }
}
