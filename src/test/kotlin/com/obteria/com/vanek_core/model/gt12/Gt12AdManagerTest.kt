/*
 * Drives Gt12AdManager against a Server on a local port, for pre-roll and pause ads. Setup points
 * CustomInterceptor at the server and sets the demo login. It then builds a manager from the
 * graph's ads service plus a VastService wrapper that records each fetched VAST body in
 * vastServed. Callbacks push their Boolean into results, and the tests block on both queues with
 * ten-second polls, because answers arrive on other threads. Channels and programmes come from the
 * server's store, converted to the app's models with Jackson.
 */
package com.obteria.com.vanek_core.model.gt12

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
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
import stubs.backend.Server
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class Gt12AdManagerTest {
    private val server = Server()
    private val mapper = jacksonObjectMapper()
    /**
     * Filled only by the wrapping VastService; while it is empty, no VAST document has been
     * fetched.
     */
    private val vastServed = LinkedBlockingQueue<String>()
    private val results = LinkedBlockingQueue<Boolean>()
    private var port = 0
    private lateinit var manager: Gt12AdManager

    @Before
    fun start() {
        port = server.start()
        CustomInterceptor.get().setInterceptor("http://127.0.0.1:$port")
        CustomInterceptor.get().setAuthentication("demo", "demo")
        // The graph's services, the VAST one noting the documents it fetched.
        val graphManager = MobileApplication.graph.gt12AdManager()
        // A new manager instead of the graph's, so the recording VastService is used while the ads
        // service stays the graph's.
        manager = Gt12AdManager(RuntimeEnvironment.getApplication(), graphManager.adsService, object : VastService {
            override fun getVastXml(url: String) =
                graphManager.vastService.getVastXml(url).doOnSuccess { vastServed += it.body().orEmpty() }
        })
    }

    @After
    fun stop() = server.stop()

    /**
     * The store's channel entry is a pair whose first part is converted to ChannelData; !! fails
     * the test for an unknown id.
     */
    private fun channel(id: Int) = mapper.convertValue(server.store.channel(id)!!.first, ChannelData::class.java)

    /**
     * The channel's first stored event, converted to an Epg.
     */
    private fun programme(channelId: Int) =
        mapper.convertValue(server.store.events(channelId).first().json, ProgramEntry.Epg::class.java)

    @Test
    fun preRollIsRequestedOnlyForProgrammesWhoseAdEndpointHasOne() {
        // Channel 1 shows ads, channel 4 none: the ad endpoint answers an ad URL only for the first.
        val withAds = programme(1)
        val url = manager.adsService.getEventPreRoll("OGCN-0001", withAds.id.toString(), DateTime()).blockingGet().url
        assertEquals("http://127.0.0.1:$port/dri/v2/ads/vast/preroll", url)
        // A programme without an ad gets an empty url rather than an error.
        assertEquals("", manager.adsService.getEventPreRoll("OGCN-0004", programme(4).id.toString(), DateTime()).blockingGet().url)

        // With the ad, the manager fetches its VAST (a linear HLS spot) to hand to IMA.
        manager.showPreRollAds(channel(1), StreamObject("", program = withAds), Date()) { played, _ -> results += played }
        // poll returns null after ten seconds without a fetch, and the !! turns that into a
        // failure.
        assertTrue(vastServed.poll(10, SECONDS)!!.contains("<MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\""))

        manager.showPreRollAds(channel(4), StreamObject("", program = programme(4)), Date()) { played, _ -> results += played }
        // The callback reports false for the programme without an ad.
        assertEquals(false, results.poll(10, SECONDS))
        // Checked after the false result arrived: the one earlier body was already polled out, so
        // no VAST was fetched for this channel.
        assertTrue(vastServed.isEmpty())
    }

    @Test
    fun pauseAdShowsTheServedImageAndLinkAndTracksItsClose() {
        manager.showPauseAd(channel(1), StreamObject("", program = programme(1)), Date()) { shown, _ -> results += shown }
        assertEquals(true, results.poll(10, SECONDS))
        // The manager publishes what it shows as ad's value; the cast fails if it is another kind.
        val ad = manager.ad.value as PauseAd
        assertEquals("http://127.0.0.1:$port/dri/v2/images/local/pause_ad.png", ad.url)
        assertEquals("https://shop.example/sale", ad.ctaLink)
        assertFalse(ad.showSkipButton)

        manager.hidePauseAd()
        assertTrue(manager.ad.value is HideAd)
        val expected = setOf("pause1:impression", "pause1:creativeView", "pause1:close")
        // Tracking reaches the server on other threads, so the tracked set is polled for up to ten
        // seconds, copied under the store's lock.
        repeat(100) { if (synchronized(server.store) { server.store.tracked.toSet() } != expected) Thread.sleep(100) }
        // Set equality ignores order and repeats, so each of the three events must be tracked at
        // least once and nothing else.
        assertEquals(expected, synchronized(server.store) { server.store.tracked.toSet() })
    }
}
