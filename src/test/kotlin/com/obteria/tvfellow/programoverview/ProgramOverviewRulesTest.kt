/*
 * Drives ProgramViewModel through ProgramOverviewFragment's time toolbar and checks that each
 * choice loads a channel list whose programmes fit the chosen time. Before each test, login starts
 * the local Server, points CustomInterceptor at its port with demo credentials and fetches the TV
 * channels. After each test, stop shuts the server down. nextList runs the main looper until
 * epgEntries holds a new successful list, so each check sees the load that followed the last
 * choice. runningAt tests one instant against every entry's start and end.
 */
package com.obteria.tvfellow.programoverview

import android.os.Looper
import android.view.View
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramTime
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ProgramOverviewFragmentBindingImpl
import org.joda.time.DateTime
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

/**
 * The rules the channels tab rests on, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramOverviewRulesTest {
    /**
     * Each test gets its own instance of this class, so each gets a fresh Server; its port is
     * known only once login calls start.
     */
    private val server = Server()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads MobileApplication.graph as it stands at that moment.
     */
    private val graph get() = MobileApplication.graph

    @Before
    fun login() {
        // start returns the port the server listens on, and requests then go to that port on the
        // loopback address.
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        // blockingGet waits for the fetch to finish, so the view model below starts with the
        // channels already loaded.
        graph.channelDataRepository().fetchTvChannels(true).blockingGet()
    }

    @After
    fun stop() = server.stop()

    /** The next list the view model loads after [last]. */
    private fun nextList(vm: ProgramViewModel, last: Any?): List<Pair<ChannelData, ProgramEntry>> {
        // Polls for up to ten seconds. Each round runs the main looper's pending tasks, checks
        // epgEntries, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The check uses identity (!==) rather than equality. The list passed in as last is
            // skipped, while a reload that gives an equal but new list still counts.
            vm.epgEntries.value?.takeIf { it.status == Resource.Status.SUCCESS && it.data !== last }?.let { return it.data!! }
            Thread.sleep(20)
        }
        throw AssertionError("timed out, last value ${vm.epgEntries.value}")
    }

    /**
     * An empty list fails, so a load with no entries cannot pass through all on no elements. The
     * end is exclusive: a programme ending exactly at at does not count.
     */
    private fun runningAt(list: List<Pair<ChannelData, ProgramEntry>>, at: Long) =
        list.isNotEmpty() && list.all { (_, e) -> e.epg.startDate.time <= at && at < e.epg.endDate.time }

    @Test
    fun timeToolbarChoicesListWhatRunsAtTheirTime() {
        val vm = ProgramViewModel(app, graph.programRepository(), graph.channelDataRepository(), graph.recordingRepository(), graph.streamingManager())
        val fragment = ProgramOverviewFragment()
        fragment.programViewModel = vm
        // The binding is inflated through DataBindingUtil, which has no mapper in this build yet: an
        // empty one stands in (the toolbar's hide() is skipped for its missing include).
        ProgramOverviewFragment::class.java.getDeclaredField("binding").apply { isAccessible = true }
            .set(fragment, emptyBinding())
        // Simulates a toolbar tap by passing a bare View that carries the menu item's id.
        fun choose(id: Int) = fragment.onFloatingActionToolbarClicked(View(app).apply { this.id = id })

        var list = nextList(vm, null)
        // Each triple holds the toolbar id, the ProgramTime it must select and the instant its
        // programmes must span. Prime time is checked at 20:15 today and late time at 22:00 today,
        // both in DateTime's default zone.
        for ((id, time, at) in listOf(
            Triple(R.id.primetTime, ProgramTime.PRIME_TIME, DateTime.now().withTime(20, 15, 0, 0).millis),
            Triple(R.id.lateTime, ProgramTime.LATE_TIME, DateTime.now().withTime(22, 0, 0, 0).millis),
            Triple(R.id.now, ProgramTime.NOW, System.currentTimeMillis())
        )) {
            choose(id)
            // Checked right after the click, before the looper runs again.
            assertEquals(time, vm.currentProgramSubject.value)
            // Passing the previous list makes nextList wait for the reload this choice triggers.
            list = nextList(vm, list)
            // now: at the first or at the last look
            assertTrue("$time", runningAt(list, at) || time == ProgramTime.NOW && runningAt(list, System.currentTimeMillis()))
        }
        choose(R.id.later)
        list = nextList(vm, list)
        // Later has no single instant to check. Instead, every entry must start after a point one
        // minute before this check.
        assertTrue(list.isNotEmpty() && list.all { (_, e) -> e.epg.startDate.time > System.currentTimeMillis() - 60000 })

        // "Other": the date and time the pickers give (tomorrow 09:30 here) become otherTime.
        val other = DateTime.now().plusDays(1).withTime(9, 30, 0, 0)
        // otherTime is set before OTHER is emitted, so the reload triggered by the subject finds
        // the new time already in place.
        vm.otherTime = other.millis
        vm.currentProgramSubject.onNext(ProgramTime.OTHER)
        assertTrue(runningAt(nextList(vm, list), other.millis))
        // The header shows otherTime in the pattern dd.MM.yyyy HH:mm.
        assertEquals(other.toString("dd.MM.yyyy HH:mm"), vm.headerTitle)
    }

    private fun emptyBinding(): Any {
        // Reads Unsafe's singleton through reflection. allocateInstance then creates the binding
        // without running any constructor, so all its fields stay null or zero.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        return unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, ProgramOverviewFragmentBindingImpl::class.java)
    }
}
