/*
 * Exercises the repositories built by MobileApplication.graph against a Server started on a local
 * port, under Robolectric. Before each test, the IO scheduler is replaced by a trampoline, the
 * demo account logs in, and the returned credentials go into CustomInterceptor so that later calls
 * are authenticated. After each test, the server stops and the Rx hooks are reset. Tests read
 * results with blockingGet or blockingFirst, and they use eventually to poll effects that land on
 * other threads.
 */
package com.obteria.com.vanek_core.model

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.MobileApplication
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Server

/**
 * The app's repositories, as its graph builds them, against the provider's server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * A fresh Server per test instance; start() in logIn returns the port it listens on, which
     * becomes the domain.
     */
    private val server = Server()
    private lateinit var domain: String
    /**
     * A getter, so every use reads whatever graph MobileApplication holds at that moment.
     */
    private val graph get() = MobileApplication.graph

    @Before
    fun logIn() {
        // Work scheduled on Schedulers.io() now runs on the subscribing thread. It is set before
        // the login so that call is covered too.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        domain = "http://127.0.0.1:${server.start()}"
        // The credentials returned by login, not the typed values, are what the interceptor uses.
        // A null username or password makes the !! throw, failing every test in setup.
        val credentials = graph.userRepository().login(EmailLoginInfo("demo", "demo", "", "test", 2), domain).blockingFirst()
        CustomInterceptor.get().setAuthentication(credentials.username!!, credentials.password!!)
    }

    @After
    fun stop() {
        server.stop()
        // reset() removes the trampoline handler, so the IO scheduler is back to normal after this
        // class.
        RxJavaPlugins.reset()
    }

    /** Waits for what a repository does in the background (its calls answer on OkHttp's threads). */
    private fun <T> eventually(read: () -> T, done: (T) -> Boolean): T {
        // Up to 50 reads 100 ms apart, about five seconds. The first value satisfying done is
        // returned; otherwise one last read comes back unchecked, so the caller's assertion shows
        // it.
        repeat(50) { read().let { if (done(it)) return it }; Thread.sleep(100) }
        return read()
    }

    @Test
    fun wrongPinIsRefusedWithTheServersMessage() {
        // runCatching keeps the thrown failure; Resource.error wraps it so the server's error code
        // can be read, and it must be 401.
        val error = runCatching { graph.userRepository().login(EmailLoginInfo("demo", "nope", "", "test", 2), domain).blockingFirst() }
        assertEquals(401, (Resource.error<Any>(error.exceptionOrNull()).serviceError)?.code)
    }

    @Test
    fun providerDataAndRights() {
        val provider = graph.providerRepository()
        assertTrue(provider.getProviderParams(true).blockingGet().hasMessaging)
        assertFalse(provider.getProviderColors(null).blockingGet().isEmpty())
        assertEquals(true, graph.rightsRepository().loadRights(true).blockingGet().pvr)
    }

    @Test
    fun channelsGuideDetailsAndEpisodes() {
        val channels = graph.channelDataRepository()
        channels.fetchTvChannels(true).blockingGet()
        val tv = channels.tvChannels.value!!
        // fetchTvChannels fills the tvChannels holder, which is read afterwards; the five channels
        // must come in number order 1 to 5.
        assertEquals(listOf("1", "2", "3", "4", "5"), tv.map { it.number })
        assertTrue(channels.radioChannels.value!!.isNotEmpty())

        val programs = graph.programRepository()
        val first = System.currentTimeMillis()
        val now = programs.programNowAsSingle().blockingGet()
        // running at the call: at the first or at the last look
        assertTrue(listOf(first, System.currentTimeMillis()).any { t -> now.all { it.epg.actualStartDate.time <= t && it.epg.actualEndDate.time > t } })
        // The entry for the first TV channel is found by systemName, and it must carry a channel
        // equal to the fetched one.
        assertEquals(tv.first(), now.first { it.channel == tv.first().systemName }.epg.channel)

        val tomorrow = DateTime.now().plusDays(1).withTime(12, 0, 0, 0).toDate()
        // Date is mutable, so the asked instant is kept as a long to check after the call.
        val asked = tomorrow.time
        val day = programs.getProgramForWholeDay(1, tomorrow).blockingFirst()
        assertTrue(day.size > 5 && day.all { it.channel?.id == 1 })
        // the caller's date is left as it was
        assertEquals(asked, tomorrow.time)
        // An entry with a series is needed for the episode lookup below; first throws if the day
        // has none.
        val entry = day.first { it.series != null }
        assertNotEquals(null, programs.getProgramEntryDetails(1, entry.id).blockingGet())
        assertTrue(graph.recordingRepository().getEpisodesFromEpg(1, entry.id).blockingGet() != null)
    }

    @Test
    fun recordingsAreAddedListedAndDeleted() {
        val channels = graph.channelDataRepository()
        channels.fetchTvChannels(true).blockingGet()
        val recordings = graph.recordingRepository()
        val before = recordings.loadRecordingList().blockingGet().size
        val channel = channels.tvChannels.value!!.first()
        val tomorrow = DateTime.now().plusDays(1).withTime(12, 0, 0, 0).toDate()
        // A non-series entry, so the single recording added can be found by its id in the
        // scheduled list.
        val entry = graph.programRepository().getProgramForWholeDay(channel.id, tomorrow).blockingFirst().first { it.series == null }

        recordings.addEventRecording(channel, entry)
        // addEventRecording returns nothing to wait on, so the scheduled list is polled until the
        // entry appears.
        val scheduled = eventually({ recordings.loadRecordingScheduled().blockingGet() }) { list -> list.any { it.id == entry.id } }
        val job = scheduled.first { it.id == entry.id }
        // Deletion goes by the job's jobId, not the programme id that found it.
        recordings.deleteRecording(job.jobId, MessageBoxModel("", ""))
        eventually({ recordings.loadRecordingScheduled().blockingGet() }) { list -> list.none { it.jobId == job.jobId } }
        assertFalse(recordings.loadRecordingScheduled().blockingGet().any { it.jobId == job.jobId })
        // After adding and deleting, the recordings list has the same size as before the test.
        assertEquals(before, recordings.loadRecordingList().blockingGet().size)
        assertTrue(recordings.loadRecordingSeriesList(false).blockingGet().isNotEmpty())
        assertTrue((recordings.loadRecordingSpace().blockingGet().free ?: 0) > 0)
    }

    @Test
    fun settingsRoundTrips() {
        val settings = graph.settingsRepository()
        // Each setter is blocked on before its getter, so the read comes after the write.
        settings.setPrePostFix(SettingsService.PrePostProxyObject(5, 10)).blockingGet()
        assertEquals(10, settings.getPrePostFix().blockingGet().postfix)
        settings.setSDFallback(SettingsService.SDFallbackProxy("ask")).blockingGet()
        assertEquals("ask", settings.getSDFallback().blockingGet().sdFallback)
        settings.setNewPINs(parentalPin = "4321").blockingGet()
        // getParentalControl may emit items with null data; the filter waits for the first one
        // carrying data.
        assertEquals("4321", settings.getParentalControl(true).filter { it.data != null }.blockingFirst().data?.parentalPin)
    }

    @Test
    fun messagesSearchAndLabels() {
        val messages = graph.messagesRepository()
        // Needs a message not yet confirmed; a null confirmed counts as open too.
        val open = messages.messages.blockingGet().first { it.confirmed != true }
        messages.confirmMessage(open.id).blockingGet()
        assertEquals(true, messages.messages.blockingGet().first { it.id == open.id }.confirmed)

        val hits = graph.searchRepository().search("news", true).blockingGet()
        assertTrue(hits.any { it.epg.name == "Midday News" } && hits.none { it.epg.name == "Kids World" })
        // The history holds exactly the one query made above.
        assertEquals(listOf("news"), graph.searchRepository().loadSearchHistory().blockingGet())

        graph.utilRepository().setAppLanguage("en")
        // The label is polled until getLabel returns something other than the key itself, after
        // setAppLanguage has taken effect.
        assertNotEquals(Label.txt_ok, eventually({ getLabel(Label.txt_ok) }) { it != Label.txt_ok })
    }
}
