/*
 * Checks the behaviour of several view models built from the graph's repositories, against a
 * Server on a local port. Each test starts with demo credentials and TV channels already fetched.
 * View models publish through LiveData, so await idles the Robolectric main looper and polls until
 * a predicate holds, giving up after ten seconds. success narrows this to the first SUCCESS
 * resource and returns its data. Each test triggers a load, waits, and checks what the model
 * derives from the server's data.
 */
package com.obteria.com.vanek_core.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.program.ProgramTime
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.com.vanek_core.viewmodel.tv.MenuViewModel
import com.obteria.tvfellow.MobileApplication
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The rules of the view models the screens rest on, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val server = Server()
    private val app = RuntimeEnvironment.getApplication()
    private val graph get() = MobileApplication.graph

    @Before
    fun login() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        // Loaded up front because several tests read tvChannels.value directly, and the view
        // models use the same repository.
        graph.channelDataRepository().fetchTvChannels(true).blockingGet()
    }

    @After
    fun stop() = server.stop()

    private fun <T> await(live: LiveData<T>, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Values posted to LiveData are delivered through the main looper, which Robolectric
            // runs only when idled, so each pass drains it before reading.
            shadowOf(Looper.getMainLooper()).idle()
            // A null value, or one failing done, keeps the loop going.
            live.value?.takeIf(done)?.let { return it }
            Thread.sleep(20)
        }
        // The last value in the message shows what the model settled on.
        throw AssertionError("timed out, last value ${live.value}")
    }

    /**
     * An ERROR resource is never accepted, so a failed load ends in the timeout.
     */
    private fun <T> success(live: LiveData<Resource<T>>) = await(live) { it.status == Resource.Status.SUCCESS }.data!!

    @Test
    fun searchKeepsAHistoryOfTheFinishedQueries() {
        val vm = SearchViewModel(app, graph.searchRepository(), graph.channelDataRepository(), graph.recordingRepository())
        vm.search("rivers", false)
        val results = success(vm.epgEntries)
        // Each result pairs a channel with an entry, and the channel must be the one the entry
        // names.
        assertTrue(results.isNotEmpty() && results.all { (ch, e) -> e.epg.name!!.contains("Rivers") && ch.systemName == e.channel })
        vm.search("morning", true)
        success(vm.epgEntries)
        vm.getSearchHistory()
        // The second search, made with true, must be absent, leaving only the first query.
        assertEquals(listOf("rivers"), success(vm.searchHistory))
        vm.deleteItemFromSearchHistory("rivers")
        await(vm.searchHistory) { it.data?.isEmpty() == true }
    }

    @Test
    fun recordingOverviewSplitsFinishedScheduledAndSeries() {
        val vm = RecordingViewModel(graph.recordingRepository(), graph.channelDataRepository())
        vm.loadRecordingOverview()
        val o = success(vm.recordingOverviewObject)
        val now = Date()
        // Finished recordings started no later than now and are paired with the channel named by
        // their chName.
        assertTrue(o.singleRecordings.isNotEmpty() && o.singleRecordings.all { (r, ch) -> r.startDate <= now && ch?.systemName == r.chName })
        // Scheduled ones either end after now or belong to a schedule.
        assertTrue(o.scheduledRecordings.isNotEmpty() && o.scheduledRecordings.all { (r, _) -> r.endDate > now || r.schedule != null })
        assertTrue(o.seriesRecordings.isNotEmpty()) // its episodes count once they have started: none late in the day
        // free must be at least 1 and below 180000; a missing value counts as 0 and fails.
        assertTrue((o.space.free ?: 0) in 1 until 180000)
    }

    @Test
    fun channelOrderCountsAsChangedUntilSaved() {
        val vm = ChannelDataViewModel(graph.channelDataRepository(), graph.providerRepository())
        vm.getChannelsForSorting()
        val loaded = success(vm.channelsForSorting)
        // Assigning the reversed list alone is not checked; isChannellistEqual compares it, and
        // hasChannellistChanged is then awaited.
        vm.changedChannels = loaded.reversed()
        vm.isChannellistEqual()
        assertTrue(await(vm.hasChannellistChanged) { true })
        vm.saveChannellist()
        success(vm.channellistSaving)
        // After saving, the flag must turn false within ten seconds.
        assertFalse(await(vm.hasChannellistChanged) { !it })
        graph.channelDataRepository().fetchTvChannels(true).blockingGet()
        // A fresh fetch must return the reversed order, so the new order came back from the
        // server.
        assertEquals(loaded.reversed().map { it.id }, graph.channelDataRepository().tvChannels.value!!.map { it.id })
    }

    @Test
    fun epgMatrixLoadsTheLastChannelToo() {
        val channels = graph.channelDataRepository().tvChannels.value!!
        val vm = EpgMatrixViewModel(app, graph.programRepository(), graph.channelDataRepository(), graph.recordingRepository(), graph.providerRepository())
        // Starting two before the end, e.g. at index 3 of 5 channels, leaves two channels to load;
        // the matrix must end up with exactly two channels that have programmes.
        vm.startLoading(channels.size - 2)
        val matrix = await(vm.matrix) { m -> m.data?.values?.count { it.values.any(List<*>::isNotEmpty) } == 2 }.data!!
        // The last channel's map holds exactly one list, and that list has entries.
        assertTrue(matrix[channels.last().id]!!.values.single().isNotEmpty())
    }

    @Test
    fun programListFollowsTheChosenTime() {
        val first = System.currentTimeMillis()
        val vm = ProgramViewModel(app, graph.programRepository(), graph.channelDataRepository(), graph.recordingRepository(), graph.streamingManager())
        val now = success(vm.epgEntries)
        // running at the load: at the first or at the last look
        assertTrue(now.isNotEmpty() && listOf(first, System.currentTimeMillis()).any { t ->
            now.all { (ch, e) -> e.epg.startDate.time <= t && t < e.epg.endDate.time && e.epg.channel == ch } })
        // Switching to prime time sets the header to 20:15 at once, before the new entries arrive.
        vm.currentProgramSubject.onNext(ProgramTime.PRIME_TIME)
        assertEquals("20:15", vm.headerTitle)
        // !== now waits for a new list object, so the earlier success is not taken again.
        val prime = await(vm.epgEntries) { it.status == Resource.Status.SUCCESS && it.data !== now }.data!!
        // 20:15 today in local time; every prime-time entry must span that instant.
        val at = DateTime.now().withTime(20, 15, 0, 0).millis
        assertTrue(prime.isNotEmpty() && prime.all { (_, e) -> e.epg.startDate.time <= at && at < e.epg.endDate.time })
    }

    @Test
    fun programmesOfAChannelAreKeptByDay() {
        val vm = ProgramPerChannelViewModel(graph.programRepository(), graph.channelDataRepository(), graph.streamingManager(), graph.recordingRepository())
        // Pushing 1 into the channelId subject makes the model publish that channel.
        vm.channelId.onNext(1)
        assertEquals(1, await(vm.channel) { true }.id)
        val day = SimpleDateFormat("yyyy.MM.dd")
        val today = Date()
        // 86 400 000 ms is 24 hours after today.
        val tomorrow = Date(today.time + 86_400_000)
        vm.loadDateForChannel(1, tomorrow)
        // Tomorrow is loaded before today, yet the keys must come out today first: in date order,
        // not load order.
        vm.loadDateForChannel(1, today)
        val days = await(vm.programOfChannel) { r -> r.data?.size == 2 && r.data!!.values.none { it.isEmpty() } }.data!!
        assertEquals(listOf(day.format(today), day.format(tomorrow)), days.keys.toList())
        // Each day's list must contain at least one entry starting on that key's day.
        days.forEach { (key, list) -> assertTrue(list.any { day.format(it.startDate) == key }) }
        // After clearData, loading tomorrow again must yield a map with that single day.
        vm.clearData()
        vm.loadDateForChannel(1, tomorrow)
        assertEquals(listOf(day.format(tomorrow)), await(vm.programOfChannel) { r -> r.data?.size == 1 && r.data!!.values.single().isNotEmpty() }.data!!.keys.toList())
    }

    @Test
    fun directNumberInputAcceptsOneToTheChannelCount() {
        val size = graph.channelDataRepository().tvChannels.value!!.size
        val vm = MenuViewModel(app, graph.rightsRepository(), graph.streamingManager(), graph.providerRepository(), graph.settingsRepository(),
            graph.programRepository(), graph.recordingRepository(), graph.channelDataRepository(), graph.utilRepository())
        // With 5 channels, for example, 1 and 5 are accepted while 0 and 6 are refused.
        assertEquals(listOf(false, true, true, false), listOf(0, 1, size, size + 1).map(vm::checkIfNumberInputIsValid))
        await(vm.logoURL) { true } // the provider parameters it asked for on creation
    }
}
