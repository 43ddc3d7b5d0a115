package com.obteria.tvfellow.player

import androidx.compose.runtime.mutableStateOf
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.MobileApplication
import java.util.concurrent.TimeUnit.SECONDS
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Server

/** The rules of the player's gestures: the double-tap seek's bounds and the channel a swipe selects. */
@RunWith(RobolectricTestRunner::class)
class PlayerGestureRulesTest {
    private val server = Server()
    private val graph get() = MobileApplication.graph

    @Before
    fun start() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun doubleTapSeekStepsAndClampsAtStartAndEnd() {
        val vm = graph.mobileViewModelFactory().create(PlayerViewModel::class.java)
        val manager = graph.streamingManager()
        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }.epg
        val past = graph.programRepository().prevProgramEntry(channel.id, now.id).blockingGet()
        val before = manager.streamContentSubject.value
        manager.startProgramAction(channel, past, 10)
        manager.streamContentSubject.filter { it is StreamingContentTypeTv && it !== before }.timeout(10, SECONDS).blockingFirst()
        val start = DateTime(past.actualStartDate)
        val end = DateTime(past.actualEndDate)
        fun positionAt(position: DateTime) {
            vm.seekPositionDate.onNext(com.obteria.com.vanek_core.viewmodel.all.SeekPositionDate(null))
            vm.streamSeekBarData.onNext(StreamingSeekbar(start, end, position, DateTime.now(), position))
        }
        val rewinding = mutableStateOf(true)
        val winding = mutableStateOf(true)

        // Within the programme a step moves by its seconds and winding goes on.
        positionAt(start.plusMinutes(10))
        rewindStep(-15, vm, manager, rewinding)
        assertEquals(start.plusMinutes(10).minusSeconds(15), vm.seekPositionDate.value!!.seekDatePosition)
        assertTrue(rewinding.value)
        forwardStep(15, vm, manager, winding)
        assertEquals(start.plusMinutes(10), vm.seekPositionDate.value!!.seekDatePosition)
        assertTrue(winding.value)

        // A rewind past the start stops at the start for seeking, a wind past the end at the end.
        positionAt(start.plusSeconds(10))
        rewindStep(-15, vm, manager, rewinding)
        assertEquals(vm.startDateForSeeking, vm.seekPositionDate.value!!.seekDatePosition)
        assertFalse(rewinding.value)
        positionAt(end.minusSeconds(10))
        forwardStep(15, vm, manager, winding)
        assertEquals(vm.getEndDateForSeeking(), vm.seekPositionDate.value!!.seekDatePosition)
        assertFalse(winding.value)
    }

    @Test
    fun swipeDirectionSelectsNextOrPreviousChannelAndWraps() {
        // To the left: the next channel, from the last one the first.
        assertEquals(3, channelIndexAfterSwipe(2, 5, toLeft = true))
        assertEquals(0, channelIndexAfterSwipe(4, 5, toLeft = true))
        // To the right: the previous channel, from the first one the last.
        assertEquals(1, channelIndexAfterSwipe(2, 5, toLeft = false))
        assertEquals(4, channelIndexAfterSwipe(0, 5, toLeft = false))
        // An unknown channel (-1) goes to either end.
        assertEquals(0, channelIndexAfterSwipe(-1, 5, toLeft = true))
        assertEquals(4, channelIndexAfterSwipe(-1, 5, toLeft = false))
    }
}
