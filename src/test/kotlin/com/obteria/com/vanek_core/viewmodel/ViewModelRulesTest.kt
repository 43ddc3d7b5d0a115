package com.obteria.com.vanek_core.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.tvfellow.MobileApplication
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
        graph.channelDataRepository().fetchTvChannels(true).blockingGet()
    }

    @After
    fun stop() = server.stop()

    private fun <T> await(live: LiveData<T>, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.takeIf(done)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out, last value ${live.value}")
    }

    private fun <T> success(live: LiveData<Resource<T>>) = await(live) { it.status == Resource.Status.SUCCESS }.data!!

    @Test
    fun searchKeepsAHistoryOfTheQueriesAskedToBeKept() {
        val vm = SearchViewModel(app, graph.searchRepository(), graph.channelDataRepository(), graph.recordingRepository())
        vm.search("rivers", true)
        val results = success(vm.epgEntries)
        assertTrue(results.isNotEmpty() && results.all { (ch, e) -> e.epg.name!!.contains("Rivers") && ch.systemName == e.channel })
        vm.search("morning", false)
        success(vm.epgEntries)
        vm.getSearchHistory()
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
        assertTrue(o.singleRecordings.isNotEmpty() && o.singleRecordings.all { (r, ch) -> r.startDate <= now && ch?.systemName == r.chName })
        assertTrue(o.scheduledRecordings.isNotEmpty() && o.scheduledRecordings.all { (r, _) -> r.startDate >= now || r.schedule != null })
        assertTrue(o.seriesRecordings.any { (it.count ?: 0) > 0 })
        assertTrue((o.space.free ?: 0) in 1 until 180000)
    }

    @Test
    fun channelOrderCountsAsChangedUntilSaved() {
        val vm = ChannelDataViewModel(graph.channelDataRepository(), graph.providerRepository())
        vm.getChannelsForSorting()
        val loaded = success(vm.channelsForSorting)
        vm.changedChannels = loaded.reversed()
        vm.isChannellistEqual()
        assertTrue(await(vm.hasChannellistChanged) { true })
        vm.saveChannellist()
        success(vm.channellistSaving)
        assertFalse(await(vm.hasChannellistChanged) { !it })
        graph.channelDataRepository().fetchTvChannels(true).blockingGet()
        assertEquals(loaded.reversed().map { it.id }, graph.channelDataRepository().tvChannels.value!!.map { it.id })
    }

    @Test
    fun epgMatrixLoadsTheLastChannelToo() {
        val channels = graph.channelDataRepository().tvChannels.value!!
        val vm = EpgMatrixViewModel(app, graph.programRepository(), graph.channelDataRepository(), graph.recordingRepository(), graph.providerRepository())
        vm.startLoading(channels.size - 2)
        val matrix = await(vm.matrix) { m -> m.data?.values?.count { it.values.any(List<*>::isNotEmpty) } == 2 }.data!!
        assertTrue(matrix[channels.last().id]!!.values.single().isNotEmpty())
    }
}
