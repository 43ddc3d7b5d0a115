package com.obteria.tvfellow.ui_extension

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseActivity
import org.joda.time.DateTime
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
 * The foundation's dialogs against the provider's server stand-in: the PIN dialog checks through
 * the parental-control settings and the ParentalControlManager, the action sheet offers what the
 * rights and the recording state allow.
 */
@RunWith(RobolectricTestRunner::class)
class FoundationDialogsTest {
    class Host : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppThemeNormalDark)
            super.onCreate(savedInstanceState)
        }
    }

    private val server = Server()
    private val graph get() = MobileApplication.graph
    private lateinit var activity: Host

    @Before
    fun start() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            parentalControlPinAttemptsFailed = 0
            setParentalControlPinFailedReset(null)
            setParentalControlPinLockedReset(null)
        }
        activity = Robolectric.buildActivity(Host::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun <T> eventually(read: () -> T, done: (T) -> Boolean): T {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); read().let { if (done(it)) return it }; Thread.sleep(100) }
        return read()
    }

    @Test
    fun pinDialogAcceptsTheRightPinAndRefusesAWrongOne() {
        val manager = graph.parentalControlManager()
        manager.loadParentalControlSettings()
        eventually({ graph.settingsRepository().getParentalControl().value?.data }) { it != null }
        eventually({ manager.pinFailedAttempts.value }) { it == 0 }

        val dialog = PinCodeDialog.newInstance(PinDialogType.Parental)
        val results = dialog.resultSubject.test()
        dialog.show(activity.supportFragmentManager, "pin")
        shadowOf(Looper.getMainLooper()).idle()
        val boxes = dialog.dialog!!.findViewById<LinearLayout>(R.id.pinContainer)
        fun enter(pin: String) {
            pin.forEachIndexed { i, digit -> (boxes.getChildAt(i) as EditText).setText(digit.toString()) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(4, boxes.childCount) // the server's parental PIN has four digits

        // A wrong PIN is refused: no answer, the error shows, the manager counts a failed try.
        enter("9999")
        results.assertNoValues()
        assertEquals(1, manager.pinFailedAttempts.value)
        assertEquals(View.VISIBLE, dialog.dialog!!.findViewById<View>(R.id.errorText).visibility)

        // The server's parental PIN is accepted and resets the count.
        enter("1234")
        results.assertValue(true)
        assertEquals(0, manager.pinFailedAttempts.value)
    }

    @Test
    fun actionSheetOffersWhatRightsAndRecordingStateAllow() {
        val channels = graph.channelDataRepository()
        channels.fetchTvChannels(true).blockingGet()
        val tv = channels.tvChannels.value!!
        val recordings = graph.recordingRepository().loadRecordingList().blockingGet()
        val watched = recordings.first { it.watchedSeconds > 0 }
        val scheduled = graph.recordingRepository().loadRecordingScheduled().blockingGet().first()
        fun channelOf(chName: String?) = tv.first { it.systemName == chName }
        fun offered(dialog: ProgramContextActionDialog) = dialog.binding.run {
            mapOf("watch" to textViewWatch, "resume" to textViewResume, "channel" to textViewWatchChannel,
                "record" to textViewRecord, "series" to textViewSeriesRecord, "delete" to textViewDelete,
                "details" to textViewDetails, "noPermissions" to channelNoPermissionsText)
                .filterValues { it.visibility == View.VISIBLE }.keys
        }

        // A partly watched recording can be watched, resumed, deleted and opened.
        val sheet = ProgramContextActionDialog(activity, channelOf(watched.chName), recording = watched, deviceType = DeviceType.TvOtt)
        assertEquals(setOf("watch", "resume", "delete", "details"), offered(sheet))
        // A scheduled recording is not there to watch yet: it can only be deleted (cancelled) and opened.
        assertEquals(setOf("delete", "details", "noPermissions"),
            offered(ProgramContextActionDialog(activity, channelOf(scheduled.chName), recording = scheduled, deviceType = DeviceType.MobileOtt)))

        // A programme of tomorrow can be recorded (and its series too), not watched yet; its channel can.
        val channel = tv.first()
        val tomorrow = DateTime.now().plusDays(1).withTime(12, 0, 0, 0).toDate()
        val entry = graph.programRepository().getProgramForWholeDay(channel.id, tomorrow).blockingFirst().first { it.series != null }
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }
        val program = com.obteria.com.vanek_core.model.program.ProgramEntry(channel.systemName ?: "", entry)
        val offeredForProgram = offered(ProgramContextActionDialog(activity, channel, program, now.epg, null, DeviceType.TvOtt))
        assertEquals(setOf("channel", "record", "series", "details"), offeredForProgram)

        // Without Google Play services (as here) the Cast code is left out.
        assertFalse(activity.isCastApiAvailable(activity))

        // A tap reaches the listener.
        var deleted = false
        sheet.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            override fun watchClicked(view: View) {}
            override fun watchChannelClicked(view: View) {}
            override fun resumeClicked(view: View) {}
            override fun detailsClicked(view: View) {}
            override fun deleteClicked(view: View) { deleted = true }
            override fun recordClicked(view: View) {}
            override fun seriesRecordClicked(view: View) {}
        })
        sheet.binding.textViewDelete.performClick()
        assertTrue(deleted)
    }
}
