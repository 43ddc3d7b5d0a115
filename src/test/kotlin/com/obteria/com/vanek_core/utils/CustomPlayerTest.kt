/*
 * Tests CustomPlayer, built from the graph's streaming manager and ad manager, against a Server on
 * a local port. Setup subscribes to each Completable the player offers and records its failure
 * message in errors. It also creates the lib folder and sets the player up on a
 * VoSurfacePlayerView. playChannel starts the first TV channel through the streaming manager and
 * passes the content to the player. playLicensed swaps in a LicensedPlayer first and then sends
 * the callbacks of a successful open, so later reactions show in the fake's state. Teardown stops
 * the player, its timer and the server.
 */
package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.ui.VoSurfacePlayerView
import com.obteria.tvfellow.MobileApplication
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.*
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE.*
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.Server

@RunWith(RobolectricTestRunner::class)
class CustomPlayerTest {
    private val server = Server()
    private val context = RuntimeEnvironment.getApplication()
    private val player = CustomPlayer(MobileApplication.graph.streamingManager(), MobileApplication.graph.gt12AdManager())
    /**
     * Messages of failed open Completables, in the order they failed.
     */
    private val errors = LinkedBlockingQueue<String>()

    @Before
    fun start() {
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:${server.start()}")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        // The app subscribes each open's Completable; its failure is the error it shows.
        player.getPlayerCompletable().subscribe { it.subscribe({}, { e -> errors.add(e.message!!) }) }
        // An installed app has its native library folder.
        File(context.applicationInfo.dataDir, "lib").mkdirs()
        // Runs after the lib folder exists; both trailing arguments are left null.
        player.setup(context, VoSurfacePlayerView(context), null, null)
    }

    @After
    fun stop() {
        player.stop()
        player.stopTimer()
        player.dispose()
        server.stop()
    }

    /** Asks StreamingManager for the first channel and starts its stream on player. */
    private fun playChannel() {
        val manager = MobileApplication.graph.streamingManager()
        manager.startChannelAction(MobileApplication.graph.channelDataRepository().getTvChannels().blockingGet()[0])
        // startChannelAction answers through streamContentSubject. Only TV content is taken, and
        // the timeout fails the test after ten seconds without one.
        val content = manager.streamContentSubject.filter { it is StreamingContentTypeTv }.timeout(10, SECONDS).blockingFirst()
        // The content's access stream is fetched here and passed in; the !! requires the content
        // to offer one.
        player.startPlayback(content, content.accessStream()!!.blockingGet(), false)
    }

    /**
     * Feeds an event to the player as the library's callback would, with param zero unless given
     * and no object.
     */
    private fun send(id: VO_OSMP_CB_EVENT_ID, param: Int = 0) = player.onVOEvent(id, param, 0, null)

    /** Behind the licence check: a licensed player opened the channel and plays it. */
    private fun playLicensed() = LicensedPlayer().also {
        // Set before playback starts, so the stream is opened on the fake, whose open() records
        // the url and enters the opened state.
        player.voPlayer = it
        playChannel()
        // The callbacks of a successful open, in order: open finished without error, state
        // changed, buffering stopped, render started.
        send(VO_OSMP_CB_OPEN_FINISHED, VO_OSMP_ERR_NONE.value)
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        send(VO_OSMP_CB_BUFFERING_STOP)
        send(VO_OSMP_CB_VIDEO_RENDER_START)
    }

    private fun state(fake: LicensedPlayer, expected: VO_OSMP_STATE, playing: Boolean) {
        // A state-changed event comes first, so isPlaying is read after the player has been told
        // of the fake's new state.
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        assertEquals(expected, fake.state)
        assertEquals(playing, player.isPlaying().blockingFirst())
    }

    @Test
    fun channelStreamEndsInTheInvalidLicenceError() {
        playChannel()
        // Without a licensed player the open fails, and the recorded message must equal the
        // localized invalid-licence text.
        assertEquals(getLabel(context, Label.txt_streaming_error_invalid_license), errors.poll(10, SECONDS))
    }

    @Test
    fun licensedPlayerPlaysReportsPositionsPausesAndResumes() {
        val fake = playLicensed()
        state(fake, VO_OSMP_STATE_PLAYING, true)
        // The first seekbar value other than StreamingSeekbar.min, waited for up to ten seconds.
        val seekbar = player.streamingSeekbar.filter { it != StreamingSeekbar.min }.timeout(10, SECONDS).blockingFirst()
        // The fake's window is 60 000 ms with the position at its end, so the position lies 60 000
        // ms after the window start.
        assertEquals(60_000L, seekbar.positionDate.millis - seekbar.minDate.millis)
        // getUTCPosition is now − 60 000 + 60 000, so the position date is within five seconds of
        // the current time.
        assertTrue(Math.abs(seekbar.positionDate.millis - System.currentTimeMillis()) < 5_000)
        player.pause()
        state(fake, VO_OSMP_STATE_PAUSED, false)
        player.play()
        state(fake, VO_OSMP_STATE_PLAYING, true)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun tracksAreListedAndSelected() {
        val fake = playLicensed()
        var assets = player.getPlayerAssets().value!!.data!!
        assertEquals(listOf(-1, 0, 1), assets.videos.map { it.index })
        // The fake builds bitrates as (index + 1) followed by 000000, so track 1 reads 2000000
        // bps; it sits third, after the −1 entry.
        assertEquals("2000000 bps", assets.videos[2].bitrate)
        assertEquals(listOf("de", "en"), assets.audio.map { it.language })
        assertEquals(listOf(-1, 0), assets.subtitles.map { it.index })
        // Before any choice the fake's selection is −1 for all three kinds, and the −1 subtitle
        // entry shows as selected.
        assertTrue(assets.subtitles[0].isSelected)

        player.assetSelection.selectVideo(1)
        player.assetSelection.selectAudio(1)
        player.assetSelection.selectSubtitle(0)
        player.assetSelection.commitSelection()
        assertTrue(fake.subtitles)
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        assets = player.getPlayerAssets().value!!.data!!
        // The select calls take track indices: video 1 and subtitle 0 sit one place later in the
        // lists that start with −1, while audio 1 is at position 1.
        assertTrue(assets.videos[2].isSelected && assets.audio[1].isSelected && assets.subtitles[1].isSelected)
        assertFalse(assets.subtitles[0].isSelected)
    }

    @Test
    fun sleepTimerSuspendsPlayback() {
        val fake = playLicensed()
        val clock = TestScheduler()
        // Timers on the computation scheduler now run on clock, so minutes pass only through
        // advanceTimeBy; finally restores the real scheduler for the other tests.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // With option 2, the fake still plays after four minutes but is suspended after five,
            // so that option's timer fires in between.
            player.selectSleeptimer(2)
            assertEquals(2, player.getPlayerAssets().value!!.data!!.sleeptimerOptions!!.single { it.isSelectedIndex }.id)
            clock.advanceTimeBy(4, MINUTES)
            assertEquals(VO_OSMP_STATE_PLAYING, fake.state)
            clock.advanceTimeBy(1, MINUTES)
            state(fake, VO_OSMP_STATE_SUSPENDED, false)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
