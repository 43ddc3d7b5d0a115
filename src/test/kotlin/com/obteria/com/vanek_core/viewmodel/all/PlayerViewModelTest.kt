/*
 * Exercises PlayerViewModel and the shared streaming manager under Robolectric against a local
 * backend Server started before each test. Every test reads a channel and its programmes from the
 * app graph's repositories, starts playback through startTv, and checks either the
 * StreamingContentTypeTv that streamContentSubject emits or the seeking window the view model
 * derives from a StreamingSeekbar pushed into streamSeekBarData. Values the view model fills in
 * the background reach its LiveData only once the main looper is idled. So the tests poll that
 * looper before they read previousProgram, program or channel.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.os.Looper.getMainLooper
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.tvfellow.MobileApplication
import java.util.concurrent.TimeUnit.SECONDS
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    private val server = Server()
    /**
     * A getter, so each use reads MobileApplication.graph afresh rather than keeping the graph
     * seen when the test instance was built.
     */
    private val graph get() = MobileApplication.graph

    @Before
    fun start() {
        // Points the app's HTTP calls at the port the server just bound and sets the demo login;
        // both must be in place before any repository call in a test.
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
    }

    @After
    fun stop() = server.stop()

    private fun startTv(start: () -> Unit): StreamingContentTypeTv {
        val subject = graph.streamingManager().streamContentSubject
        // Remembered so that a Tv value the subject already holds is not taken as the result of
        // start.
        val before = subject.value
        start()
        // Waits at most 10 seconds for a Tv content that is not the earlier instance (compared by
        // identity, not equality), and fails with a timeout otherwise.
        return subject.filter { it is StreamingContentTypeTv && it !== before }.timeout(10, SECONDS).blockingFirst() as StreamingContentTypeTv
    }

    @Test
    fun seekingStartsTheAllowedProgramAsItsType() {
        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }.epg
        val manager = graph.streamingManager()
        // The INSTANT_RESTART type gives restart content that is not live and carries the progress
        // of 90 passed in.
        val restart = startTv { manager.startProgramActionWhileSeeking(PlayerViewModel.AllowedProgram(channel, now, false, PlayerViewModel.ProgramType.INSTANT_RESTART), 90, true) }
        assertTrue(restart.instantRestart && !restart.live && restart.doNotDisturbUserFlow)
        assertEquals(90, restart.progress)

        val live = startTv { manager.startProgramActionWhileSeeking(PlayerViewModel.AllowedProgram(channel, now, false, PlayerViewModel.ProgramType.LIVE), 0, false, isRetry = true) }
        assertTrue(live.live && !live.instantRestart && live.isRetry)
        assertTrue(live.accessStream()!!.blockingGet().data!!.url.endsWith("/index.m3u8"))
    }

    @Test
    fun seekingWindowFollowsTheSeekbarAndTheProgram() {
        val vm = graph.mobileViewModelFactory().create(PlayerViewModel::class.java)
        // Before any seekbar data arrives there is no start date, and forward seeking is refused.
        assertNull(vm.getStartDateForSeeking())
        assertFalse(vm.isForwardSeekingPossible(10))

        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }.epg
        val past = graph.programRepository().prevProgramEntry(channel.id, now.id).blockingGet()
        startTv { graph.streamingManager().startProgramAction(channel, past, 60) }
        val start = DateTime(past.actualStartDate)
        val end = DateTime(past.actualEndDate)
        vm.streamSeekBarData.onNext(StreamingSeekbar(start, end.plusHours(1), start.plusMinutes(1), DateTime.now(), start.plusMinutes(2)))

        // The end is the program's, earlier than the seekbar's maximum; the start is never before the program's.
        assertEquals(end, vm.getEndDateForSeeking())
        assertTrue(vm.getStartDateForSeeking()!! >= start)
        assertTrue(vm.isForwardSeekingPossible(60))
        // A step forward of the programme's whole length, its end minus its start in seconds, is
        // refused, while 60 seconds fits.
        assertFalse(vm.isForwardSeekingPossible(((end.millis - start.millis) / 1000).toInt()))
    }

    @Test
    fun previousProgrammeIsLoadedForTheContentAndStartedAsReplay() {
        val vm = graph.mobileViewModelFactory().create(PlayerViewModel::class.java)
        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val live = startTv { graph.streamingManager().startChannelAction(channel) }
        val prev = graph.programRepository().prevProgramEntry(channel.id, live.program!!.id).blockingGet()
        vm.startStreamContent.onNext(live)
        // The neighbours load in the background and are posted to the main thread.
        for (i in 1..50) {
            // Up to 50 rounds of idling plus a 100 ms sleep, about five seconds, before the
            // assertion reads whatever value is there.
            shadowOf(getMainLooper()).idle()
            if (vm.previousProgram.value != null) break
            Thread.sleep(100)
        }
        assertEquals(prev.id, vm.previousProgram.value?.id)

        // With the previous programme loaded, previousTvProgram starts it as replay, not live.
        val replay = startTv { vm.previousTvProgram() }
        assertEquals(prev.id, replay.program?.id)
        assertFalse(replay.live)
    }

    @Test
    fun backwardSeekingRestartAndBackToLive() {
        val vm = graph.mobileViewModelFactory().create(PlayerViewModel::class.java)
        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }.epg
        val past = graph.programRepository().prevProgramEntry(channel.id, now.id).blockingGet()
        val replay = startTv { graph.streamingManager().startProgramAction(channel, past, 600) }
        val start = DateTime(past.actualStartDate)
        vm.streamSeekBarData.onNext(StreamingSeekbar(start, DateTime(past.actualEndDate), start.plusMinutes(10), DateTime.now(), start.plusMinutes(11)))
        // Back within the programme, not before its start.
        assertTrue(vm.isBackwardSeekingPossible(60))
        // From a position 10 to 11 minutes into the programme, one minute back stays inside it and
        // eleven minutes does not.
        assertFalse(vm.isBackwardSeekingPossible(11 * 60))

        vm.startStreamContent.onNext(replay)
        // Waits until program and channel are both set from the replay content before restart and
        // liveTv are called.
        for (i in 1..50) {
            shadowOf(getMainLooper()).idle()
            if (vm.program.value != null && vm.channel.value != null) break
            Thread.sleep(100)
        }
        val restarted = startTv { vm.restart() }
        assertEquals(past.id, restarted.program?.id)
        // Restart plays the same programme again from progress 0.
        assertEquals(0, restarted.progress)

        val live = startTv { vm.liveTv() }
        assertTrue(live.live)
        // Going back to live switches to the programme running now, not the replayed one.
        assertEquals(now.id, live.program?.id)
    }
}
