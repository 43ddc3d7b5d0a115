/*
 * Checks the streaming manager directly against a local backend Server. Starting a channel or a
 * past programme must publish a StreamingContentTypeTv on streamContentSubject, and its
 * accessStream must yield the server's stream. Stopping must publish StreamingContentTypeOff.
 * After each change, streamContentSubjectOldValue is checked to hold the content published before
 * it.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.tvfellow.MobileApplication
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class StreamingManagerTest {
    private val server = Server()

    @Before
    fun start() {
        // Sends the app's requests to this test's server port and sets the demo login before each
        // test.
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun channelRequestBecomesLiveContentWithTheServersStream() {
        val channel = MobileApplication.graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val manager = MobileApplication.graph.streamingManager()
        manager.startChannelAction(channel)
        // Blocks until the first Tv content arrives, and fails after 10 seconds.
        val content = manager.streamContentSubject.filter { it is StreamingContentTypeTv }.timeout(10, SECONDS).blockingFirst() as StreamingContentTypeTv
        assertTrue(content.live && content.program!!.isActualProgram())
        assertEquals(channel.id, manager.channel?.id)
        // Nothing played before this start, so the previous value is still Off.
        assertEquals(StreamingContentTypeOff, manager.streamContentSubjectOldValue.value)

        val stream = content.accessStream()!!.blockingGet().data!!
        assertTrue(stream.url.endsWith("/index.m3u8"))
        assertTrue(stream.accessToken!!.startsWith("Bearer "))
        // Live streams report progress -1, unlike the replay below, whose progress is the 60
        // passed in.
        assertEquals(-1, stream.progress)
    }

    @Test
    fun pastProgramIsReplayedWithItsSuccessorAndStopEndsStreaming() {
        val graph = MobileApplication.graph
        val channel = graph.channelDataRepository().getTvChannels().blockingGet()[0]
        val now = graph.programRepository().programNowAsSingle().blockingGet().first { it.channel == channel.systemName }.epg
        val past = graph.programRepository().prevProgramEntry(channel.id, now.id).blockingGet()
        val manager = graph.streamingManager()
        manager.startProgramAction(channel, past, 60)
        val content = manager.streamContentSubject.filter { it is StreamingContentTypeTv }.timeout(10, SECONDS).blockingFirst() as StreamingContentTypeTv
        assertTrue(!content.live && !content.instantRestart)
        // The replayed past programme carries the programme running now as its successor.
        assertEquals(listOf(past.id, now.id), listOf(content.program?.id, content.nextProgram?.id))
        assertEquals(60, content.accessStream()!!.blockingGet().data!!.progress)

        manager.stopStreaming()
        assertEquals(StreamingContentTypeOff, manager.streamContentSubject.value)
        // Stopping moves the replay into the old-value subject.
        assertEquals(content, manager.streamContentSubjectOldValue.value)
    }
}
