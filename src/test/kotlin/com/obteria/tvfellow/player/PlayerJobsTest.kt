package com.obteria.tvfellow.player

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.MessageBoxModel.ActionData.Companion.ButtonCharacteristic
import org.robolectric.shadows.ShadowDialog
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.tvfellow.MobileApplication
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import stubs.backend.obj
import stubs.backend.objs
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.LicensedPlayer
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.R
import com.obteria.tvfellow.programoverview.ProgramEntryView
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.*
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE.*
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.io.File
import java.time.ZoneOffset
import java.util.TimeZone
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer

/** Robolectric leaves startActivityIfNeeded unrecorded; here it starts the activity as startActivityForResult does. */
@Implements(Activity::class)
class ShadowStartIfNeeded : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    fun startActivityIfNeeded(intent: Intent, requestCode: Int): Boolean {
        activity.startActivityForResult(intent, requestCode)
        return true
    }
}

/** The player's jobs from the app's start: the licence refusal, then a licensed player's playback and controls. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowStartIfNeeded::class])
class PlayerJobsTest {
    // made at first use, so that a test can lay the server's days in a zone of its own first
    private val app by lazy { AppDriver() }
    private val zone = TimeZone.getDefault()

    @Before
    fun start() {
        // An installed app has its native library folder.
        File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "lib").mkdirs()
    }

    @After
    fun stop() {
        app.stop()
        TimeZone.setDefault(zone)
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone))
    }

    /** From the channels tab: the row of channel [channelId], its context menu's "Watch", the player activity it starts. */
    private fun watch(channelId: Int): PlayerActivityKotlinPiPTest {
        val main = app.launch()
        tapWatch(main, channelId)
        return opened(main)
    }

    private fun tapWatch(main: Activity, channelId: Int) {
        val list = main.findViewById<RecyclerView>(R.id.programListRecyclerView)
        val adapter = list.adapter as FlexibleAdapter<*>
        val row = (0 until adapter.itemCount).first { (adapter.getItem(it) as? ProgramEntryView)?.channel?.id == channelId }
        list.scrollToPosition(row)
        app.idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.program_overview_context_button).performClick()
        app.idle()
        app.click(main, "Watch")
    }

    /** The player activity that [main] started. */
    private fun opened(main: Activity): PlayerActivityKotlinPiPTest {
        val player = Robolectric.buildActivity(PlayerActivityKotlinPiPTest::class.java, app.nextStarted(main)).setup().get()
        app.idle(1500)
        return player
    }

    @Test
    fun watchOnTheRunningProgrammeOfAChannelWithoutInstantRestartPlaysItLive() {
        // Sport Live allows live streaming, not instant restart
        val player = watch(3)
        assertTrue(app.waitFor { app.shows(player, "The player licence is invalid.") })
        assertTrue(player.content().live)
    }

    private fun PlayerActivityKotlinPiPTest.customPlayer() = playerViewModel.iPlayer.value as CustomPlayer

    private fun PlayerActivityKotlinPiPTest.send(id: VO_OSMP_CB_EVENT_ID, param: Int = 0) { customPlayer().onVOEvent(id, param, 0, null); app.idle(300) }

    /** Behind the licence check: the refusal's retry opens the stream on a licensed player, which plays it. */
    private fun PlayerActivityKotlinPiPTest.playLicensed(): LicensedPlayer {
        app.waitFor { app.shows(this, "Try again") }
        val fake = LicensedPlayer()
        customPlayer().voPlayer = fake
        app.click(this, "Try again")
        app.waitFor { fake.opened.isNotEmpty() }
        send(VO_OSMP_CB_OPEN_FINISHED, VO_OSMP_ERR_NONE.value)
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        send(VO_OSMP_CB_BUFFERING_STOP)
        send(VO_OSMP_CB_VIDEO_RENDER_START)
        return fake
    }

    @Test
    fun watchingAChannelOpensThePlayerWhichShowsTheLicenceRefusalWithItsRetry() {
        val player = watch(2)
        assertTrue(app.waitFor { app.shows(player, "The player licence is invalid.") })
        assertTrue(app.shows(player, "Try again"))
    }

    private fun PlayerActivityKotlinPiPTest.compose() = findViewById<ComposeView>(R.id.compose_view)

    /** A finger on the video: down at [x0],[y] (fractions of the player's size), moved to [x1], lifted. */
    private fun PlayerActivityKotlinPiPTest.touch(x0: Float, x1: Float, y: Float = 0.5f) {
        val view = compose()
        val w = view.width.toFloat(); val h = view.height.toFloat()
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y * h, 0))
        for (i in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w, y * h, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1 * w, y * h, 0))
        app.idle(800)
    }

    /** The player screen's Compose nodes (merged). */
    private fun PlayerActivityKotlinPiPTest.nodes() = (compose().getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    /** Compose nodes that can be tapped, with their bounds. */
    private fun PlayerActivityKotlinPiPTest.clickables() = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun SemanticsNode.tap() { config[SemanticsActions.OnClick].action!!.invoke(); app.idle() }

    private fun PlayerActivityKotlinPiPTest.described(text: String) =
        clickables().first { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text) }

    /** The button left (-1) or right (+1) of play/pause in the centre row. */
    private fun PlayerActivityKotlinPiPTest.besidePlayPause(side: Int): SemanticsNode {
        val nodes = clickables()
        return nodes[nodes.indexOfFirst { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Toggle Play/Pause") } + side]
    }

    /** Taps the Compose node whose text is exactly [text]. */
    private fun PlayerActivityKotlinPiPTest.tapExactly(text: String) {
        var node: SemanticsNode? = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.tap()
    }

    private fun PlayerActivityKotlinPiPTest.content() = streamManager.streamContentSubject.value as StreamingContentTypeTv

    /** What a licensed player reports once it has opened a stream: opened, playing, buffered, rendering. */
    private fun PlayerActivityKotlinPiPTest.played() {
        send(VO_OSMP_CB_OPEN_FINISHED, VO_OSMP_ERR_NONE.value)
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        send(VO_OSMP_CB_BUFFERING_STOP)
        send(VO_OSMP_CB_VIDEO_RENDER_START)
    }

    /** A tap on the video when the controls are hidden brings them up. */
    private fun PlayerActivityKotlinPiPTest.showControls() {
        if (!app.shows(this, "Lock")) touch(0.5f, 0.5f)
        app.waitFor { app.shows(this, "Lock") }
    }

    /** The licensed player opens the next stream the app asks for and plays it. */
    private fun PlayerActivityKotlinPiPTest.opensNext(fake: LicensedPlayer, action: () -> Unit) {
        val before = fake.opened.size
        action()
        assertTrue(app.waitFor { fake.opened.size > before })
        played()
    }

    @Test
    fun overlayShowsChannelAndProgrammeAndPlayPauseAndRestartAndLiveAct() {
        val player = watch(2)
        val fake = player.playLicensed()
        player.showControls()
        // Channel Two is second in the list; its running programme is shown
        val now = player.content().program!!
        assertTrue(app.texts(player).containsAll(listOf("2", now.name)))

        player.described("Toggle Play/Pause").tap()
        player.send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        assertEquals(VO_OSMP_STATE_PAUSED, fake.state)
        assertEquals(true, player.playerViewModel.isPlayerPaused.value)
        player.showControls()
        player.described("Toggle Play/Pause").tap()
        player.send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        assertEquals(VO_OSMP_STATE_PLAYING, fake.state)

        // Restart plays the programme from its start, Live TV goes back to now
        player.showControls()
        player.opensNext(fake) { app.click(player, "Watch") }
        assertTrue(player.content().instantRestart && !player.content().live)
        player.showControls()
        player.opensNext(fake) { app.click(player, "Live TV") }
        assertTrue(player.content().live)
        // the programme running now: the first one, or the one after it where it has ended since
        val at = System.currentTimeMillis()
        val running = app.server.store.events(2).first { it.start <= at && at < it.end }.id
        assertTrue(player.content().program!!.id.toString() in listOf(now.id.toString(), running))
    }

    @Test
    fun previousAndNextProgrammeAndASwipeToTheNextChannelSwitchTheStream() {
        val player = watch(2)
        val fake = player.playLicensed()
        player.showControls()
        val now = player.content().program!!
        player.opensNext(fake) { player.besidePlayPause(-1).tap() }
        assertTrue(player.content().program!!.actualEndDate.time <= now.actualStartDate.time)
        player.showControls()
        player.opensNext(fake) { player.besidePlayPause(+1).tap() }
        assertEquals(now.id, player.content().program!!.id)
        // a swipe to the left, over more than half the width, plays the next channel
        val channel = player.content().channel
        // the new stream's buffering spinner animates without end: frames come only as the clock moves on
        ShadowChoreographer.setPaused(true)
        player.opensNext(fake) { player.touch(0.8f, 0.1f) }
        val channels = player.playerViewModel.channels.value!!
        assertEquals(channels.indexOf(channel) + 1, channels.indexOf(player.content().channel))
    }

    @Test
    fun assetSelectionListsTheTracksAndAppliesAChoiceAndSetsTheSleepTimer() {
        val player = watch(2)
        val fake = player.playLicensed()
        player.showControls()
        player.tapExactly("Settings")
        assertTrue(app.texts(player).containsAll(listOf("Video", "Audio", "Subtitles", "Sleep timer")))
        // The rows' lazy list is not laid out under Robolectric: a row's tap is what selectAsset does
        val assets = player.playerViewModel.playerAssets.value!!.data!!
        assertEquals(listOf("Auto", "2000000 bps"), assets.videos.map { assetSelectionText(it) }.let { listOf(it[0], it[2]) })
        assertEquals(listOf("de", "en"), assets.audio.map { assetSelectionText(it) })
        selectAsset(assets.audio[1], player.playerViewModel)
        assertEquals(1, fake.selection.audioIndex)
        val sleep = assets.sleeptimerOptions!!.first { it.label == "30 minutes" }
        selectAsset(sleep, player.playerViewModel)
        app.idle()
        assertTrue(player.playerViewModel.playerAssets.value!!.data!!.sleeptimerOptions!!.single { it.isSelectedIndex }.label == "30 minutes")
    }

    @Test
    fun backEntersPictureInPicture() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val player = watch(2)
        player.playLicensed()
        player.onBackPressedDispatcher.onBackPressed()
        app.idle()
        assertTrue(player.isInPictureInPictureMode)
        assertFalse(player.isFinishing)
    }

    @Test
    fun aMessageBoxInThePlayerShowsEachButtonInItsPlace() {
        watch(2)
        fun button(text: String, place: ButtonCharacteristic) = MessageBoxModel.ActionData({}, text, buttonCharacteristic = place)
        MobileApplication.graph.uiManager().messageBoxSubject.onNext(MessageBoxModel("Recording", "Record the series?", useAlertDialog = true,
            actions = listOf(button("Series", ButtonCharacteristic.POSITIV), button("Cancel", ButtonCharacteristic.NEGATIV))))
        // The player shows it at once; the main activity below only on its next frame.
        val box = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Series", "Cancel"), listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { box.getButton(it).text.toString() })
    }

    /** An IMA object of interface [cls] answering by method name; other calls get their type's default. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> ima(cls: Class<T>, answers: Map<String, (Array<Any?>?) -> Any?>): T =
        java.lang.reflect.Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, m, args ->
            answers[m.name]?.invoke(args) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0f; java.lang.Double.TYPE -> 0.0; else -> null
            }
        } as T

    private val adManager get() = MobileApplication.graph.gt12AdManager()

    /** IMA's loader hands the ad manager a loaded AdsManager (one spot of 15 s, skippable after 5 s, 2 s of it played); the result sends its events. */
    private fun imaLoaded(): (AdEvent.AdEventType) -> Unit {
        val events = mutableListOf<AdEvent.AdEventListener>()
        val pod = ima(AdPodInfo::class.java, mapOf("getMaxDuration" to { _ -> 15.0 }))
        val spot = ima(Ad::class.java, mapOf("getAdPodInfo" to { _ -> pod }, "getDescription" to { _ -> "" }, "getDuration" to { _ -> 15.0 }, "getSkipTimeOffset" to { _ -> 5.0 }))
        val ads = ima(AdsManager::class.java, mapOf("addAdEventListener" to { a -> events.add(a!![0] as AdEvent.AdEventListener) }, "getCurrentAd" to { _ -> spot },
            "getAdProgress" to { _ -> VideoProgressUpdate(2000, 15000) }))
        val loaded = Gt12AdManager::class.java.getDeclaredField("adsLoadedListener").apply { isAccessible = true }.get(adManager) as AdsLoader.AdsLoadedListener
        loaded.onAdsManagerLoaded(ima(AdsManagerLoadedEvent::class.java, mapOf("getAdsManager" to { _ -> ads })))
        return { type -> events.forEach { it.onAdEvent(ima(AdEvent::class.java, mapOf("getType" to { _ -> type }, "getAd" to { _ -> spot }))) }; app.idle() }
    }

    /** Channel One (ads, not skippable) from the channels tab: its pre-roll, [whileShown] while it shows, then its end. */
    private fun channelOnePreRoll(whileShown: PlayerActivityKotlinPiPTest.() -> Unit): PlayerActivityKotlinPiPTest {
        val player = watch(1)
        val ad = imaLoaded()
        ad(AdEvent.AdEventType.LOADED)
        player.whileShown()
        ad(AdEvent.AdEventType.ALL_ADS_COMPLETED)
        return player
    }

    /** Channel One after its pre-roll: a licensed player plays the programme. */
    private fun channelOneLicensed(): Pair<PlayerActivityKotlinPiPTest, LicensedPlayer> {
        val fake = LicensedPlayer()
        val player = channelOnePreRoll { customPlayer().voPlayer = fake }
        assertTrue(app.waitFor { fake.opened.isNotEmpty() })
        player.played()
        return player to fake
    }

    @Test
    fun preRollShowsItsAdButtonsAndItsEndStartsTheProgramme() {
        val player = channelOnePreRoll {
            assertTrue(app.texts(this).containsAll(listOf("Ad", "Programme starts in 15 s")))
            assertFalse(app.shows(this, "The player licence is invalid."))
        }
        // The pre-roll has no skip of its own (only fast-forward ads do): its end starts the programme
        assertTrue(app.waitFor { app.shows(player, "The player licence is invalid.") })
        assertFalse(app.shows(player, "Programme starts in"))
    }

    @Test
    fun pausingAfterThePreRollShowsTheServersPauseAdAndPlayRemovesIt() {
        val (player, _) = channelOneLicensed()
        player.showControls()
        val before = player.clickables().map { it.id }
        player.described("Toggle Play/Pause").tap()
        player.send(VO_OSMP_CB_PLAYER_STATE_CHANGED)
        assertTrue(app.waitFor { app.server.store.tracked.containsAll(listOf("pause1:impression", "pause1:creativeView")) })
        // PauseAdView: the ad's image is on screen, a tap on it opens the ad's link
        val ad = { player.clickables().filter { it.id !in before } }
        ad().first().tap()
        assertEquals("https://shop.example/sale", shadowOf(player).nextStartedActivity.dataString)
        player.showControls()
        player.described("Toggle Play/Pause").tap()
        assertTrue(ad().isEmpty())
        assertTrue("pause1:close" in app.server.store.tracked)
    }

    @Test
    fun windingForwardInAnAdBlockPlaysTheBlocksAdsFirstThenTheStreamAfterIt() {
        // In a zone where it is noon now, Channel One plays one programme all day, with a minute of ads that ended 30 s ago
        val utc = System.currentTimeMillis() / 1000 % 86400
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(((86400 - utc) % 86400 - 43200).toInt())))
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        app.server.store.seed["programmes"].obj()["1"] = listOf(mapOf("min" to 24 * 60, "name" to "All Day"))
        val now = System.currentTimeMillis()
        val programme = app.server.store.events(1).single { it.start <= now && now < it.end }
        val blockStart = now - 90_000
        app.server.store.seed["ads"].obj()["blocks"] = listOf(listOf(((blockStart - programme.start) / 1000).toInt(), 60))
        // Its replay rights let winding go on into and inside a block
        app.server.store.seed["channels"].objs().single { it["id"] == 1 }["replayAdRights"] = mapOf("stop" to false, "forwardWinding" to true, "reverseWinding" to true)
        val (player, fake) = channelOneLicensed()
        // The restart's window is the programme so far; the position is 5 s into the block
        fake.window = System.currentTimeMillis() - programme.start
        fake.at = blockStart + 5_000 - programme.start
        val asked = mutableListOf<String>()
        Gt12AdManager::class.java.getDeclaredField("imaAdsLoader").apply { isAccessible = true }
            .set(adManager, ima(AdsLoader::class.java, mapOf("requestAds" to { a -> asked.add((a!![0] as AdsRequest).adsResponse) })))
        // The seek bar (1e8 steps over the programme) to 5 s before now
        player.showControls()
        player.nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }.config[SemanticsActions.SetProgress]
            .action!!((System.currentTimeMillis() - 5_000 - programme.start).toFloat() / (programme.end - programme.start) * 1e8f)
        // The block's ads from the server, played with the ad button's countdown while the stream waits
        assertTrue(app.waitFor { asked.isNotEmpty() })
        assertTrue(asked.single().contains("City Cars"))
        val ad = imaLoaded()
        ad(AdEvent.AdEventType.LOADED)
        ad(AdEvent.AdEventType.AD_PROGRESS)
        assertTrue(app.shows(player, "Skip in 3 s"))
        assertEquals(VO_OSMP_STATE_PAUSED, fake.state)
        ad(AdEvent.AdEventType.ALL_ADS_COMPLETED)
        assertEquals(VO_OSMP_STATE_PLAYING, fake.state)
        assertTrue(fake.utcPosition > blockStart + 60_000)
        assertFalse(app.shows(player, "Skip in"))
    }

    @Test
    fun aRadioChannelPlaysInTheMiniPlayerAndPausesThere() {
        val main = app.launch()
        shadowOf(main).clickMenuItem((0 until shadowOf(main).optionsMenu.size()).map { shadowOf(main).optionsMenu.getItem(it) }.single { it.title == "Radio" }.itemId)
        app.waitFor { app.shows(main, "Radio Pop") }
        app.click(main, "Radio Pop")
        val mini = { main.supportFragmentManager.findFragmentById(R.id.mini_player_fragment_container) as? RadioPlayerFragment }
        assertTrue(app.waitFor { mini()?.isVisible == true })
        val radio = MobileApplication.graph.streamingManager().streamContentSubject.value as StreamingContentTypeRadio
        assertTrue(app.waitFor { app.textsIn(mini()!!.requireView()).contains(radio.program!!.name) })

        // Behind the licence check: the mini player's play starts the channel again on a licensed player
        val custom = MobileApplication.graph.streamingManager().iPlayerSubject.value as CustomPlayer
        app.waitFor { custom.voPlayer == null }
        val fake = LicensedPlayer()
        custom.voPlayer = fake
        fun tapPlayPause() = app.semantics(main).first { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Stop/Play") }.tap()
        tapPlayPause()
        assertTrue(app.waitFor { fake.opened.isNotEmpty() })
        listOf(VO_OSMP_CB_OPEN_FINISHED, VO_OSMP_CB_PLAYER_STATE_CHANGED, VO_OSMP_CB_BUFFERING_STOP, VO_OSMP_CB_AUDIO_RENDER_START)
            .forEach { custom.onVOEvent(it, if (it == VO_OSMP_CB_OPEN_FINISHED) VO_OSMP_ERR_NONE.value else 0, 0, null); app.idle(300) }
        assertEquals(VO_OSMP_STATE_PLAYING, fake.state)
        tapPlayPause()
        assertEquals(VO_OSMP_STATE_PAUSED, fake.state)
        assertTrue(mini()!!.isVisible)
        // The play icon shows now, and tapping it starts the channel again.
        val opens = fake.opened.size
        tapPlayPause()
        assertTrue(app.waitFor { fake.opened.size > opens })
    }

    @Test
    fun aLockedProgrammeAsksForThePinAndPlaysAfterTheRightOne() {
        // Every programme of Channel Two is rated 18, above demo's FSK 16
        app.server.store.seed["programmes"].obj()["2"].objs().forEach { it["pRat"] = 18 }
        val main = app.launch()
        tapWatch(main, 2)
        val pin = { main.supportFragmentManager.findFragmentByTag("pinDialog") as? DialogFragment }
        assertTrue(app.waitFor { pin()?.dialog?.isShowing == true })
        assertNull(shadowOf(main).nextStartedActivity)
        val boxes = pin()!!.dialog!!.findViewById<LinearLayout>(R.id.pinContainer)
        "1234".forEachIndexed { i, digit -> (boxes.getChildAt(i) as EditText).setText(digit.toString()) }
        // The stream opens: the player reaches the licence check
        val player = opened(main)
        assertTrue(app.waitFor { app.shows(player, "The player licence is invalid.") })
    }

    /** Channel [id] plays its programme [name] all day, every day: yesterday's, played by the previous-programme button, lies in the past at any hour. */
    private fun allDay(id: Int, name: String) =
        app.server.store.seed["programmes"].obj()[id.toString()].objs().run { retainAll { it["name"] == name }; single()["min"] = 24 * 60 }

    /** The licensed player plays yesterday's programme from its start to now, [at] ms into it; the programme's start. */
    private fun PlayerActivityKotlinPiPTest.yesterday(fake: LicensedPlayer, at: Long): Long {
        val start = content().program!!.actualStartDate.time
        fake.window = System.currentTimeMillis() - start
        fake.at = at
        return start
    }

    /** Two taps on the video at [x] (a fraction of the player's width; the touch area leaves 40 dp at either side), quick enough to be a double tap. */
    private fun PlayerActivityKotlinPiPTest.doubleTap(x: Float) {
        val view = compose()
        val t = SystemClock.uptimeMillis()
        listOf(0L, 50L, 150L, 200L).forEachIndexed { i, dt ->
            view.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 150, t + dt, if (i % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, x * view.width, view.height / 2f, 0))
        }
        app.idle(300)
    }

    @Test
    fun aTimeShiftedAdBlockOnChannelTwoShowsAdAndSkipWhichMovesToTheBlocksEnd() {
        // Its series programme, which the seed's series job records
        allDay(2, "Detective Stories")
        val player = watch(2)
        val fake = player.playLicensed()
        player.showControls()
        player.opensNext(fake) { player.besidePlayPause(-1).tap() }
        // 11 min in: inside stubs/backend's block 10:00-12:00
        val start = player.yesterday(fake, 11 * 60_000L)
        assertTrue(app.waitFor { app.texts(player).containsAll(listOf("Ad", "Skip")) })
        app.click(player, "Skip")
        assertTrue(app.waitFor { !app.texts(player).contains("Skip") })
        assertFalse(app.texts(player).contains("Ad"))
        assertTrue(fake.utcPosition - (start + 12 * 60_000L) in 0L..20_000L)
    }

    @Test
    fun onChannelOneWindingForwardStopsAtTheNextAdBlockAndInsideItOnlyBackwardIsAllowed() {
        allDay(1, "Midday News")
        val (player, fake) = channelOneLicensed()
        val asked = mutableListOf<AdsRequest>()
        Gt12AdManager::class.java.getDeclaredField("imaAdsLoader").apply { isAccessible = true }
            .set(adManager, ima(AdsLoader::class.java, mapOf("requestAds" to { a -> asked.add(a!![0] as AdsRequest) })))
        player.showControls()
        player.opensNext(fake) {
            player.besidePlayPause(-1).tap()
            // The programme's pre-roll, played to its end
            assertTrue(app.waitFor { asked.isNotEmpty() })
            imaLoaded().let { it(AdEvent.AdEventType.LOADED); it(AdEvent.AdEventType.ALL_ADS_COMPLETED) }
        }
        // 10 s before stubs/backend's block 10:00-12:00: the forward limit is the block's start, 15 s forward are refused
        val start = player.yesterday(fake, 10 * 60_000L - 10_000)
        val vm = player.playerViewModel
        assertTrue(app.waitFor { vm.streamSeekBarData.value!!.positionDate.millis > start + 9 * 60_000L })
        assertEquals(start + 10 * 60_000L, vm.getEndDateForSeeking()!!.millis)
        // In the right third of the touch area
        player.doubleTap(0.83f)
        assertFalse(app.shows(player, "15s"))
        // Inside the block: replayAdRights allow backward winding only
        fake.at = 11 * 60_000L
        assertTrue(app.waitFor { !vm.hasForwardWinding() })
        assertTrue(vm.hasBackwardWinding())
    }
}
