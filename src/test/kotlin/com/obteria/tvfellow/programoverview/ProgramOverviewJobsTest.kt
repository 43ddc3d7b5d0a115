/*
 * Robolectric tests that start the whole app through AppDriver against a stub backend and compare
 * what the screens list with what the backend's store says runs at a given instant. The clock
 * keeps moving between launch and assertion, so expected programmes are checked against the
 * instant captured before launch or the current time, whichever matches. Each test launches the
 * main activity and polls with app.waitFor. It then clicks through to the channel pager, the
 * programme detail or the radio list. The driver is stopped after every test.
 */
package com.obteria.tvfellow.programoverview

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.Event
import java.io.File

/** The channels tab, a channel's days, the programme detail and the radio list, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ProgramOverviewJobsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own driver and backend store.
     */
    private val app = AppDriver()
    private val store = app.server.store

    @After
    fun stop() = app.stop()

    /**
     * A channel counts as TV unless its "isTV" is exactly false, so a missing flag still counts;
     * order follows the store, as the on-screen list is compared in order.
     */
    private fun tvChannels() = store.channels.filter { it["isTV"] != false }.map { it["id"] as Int }

    /** The server's programme of channel [ch] running at [at]. */
    private fun runningOn(ch: Int, at: Long): Event = store.events(ch).first { it.start <= at && at < it.end }

    /**
     * One expected name per TV channel; runningOn throws if a channel has no event covering the
     * instant.
     */
    private fun running(at: Long) = tvChannels().map { runningOn(it, at).json["name"] }

    /** The programme names in the rows of the list [rv] shows. */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).mapNotNull {
        // mapNotNull drops children without a name view, and only laid-out children are read, so
        // this yields the visible rows only.
        rv.getChildAt(it).findViewById<TextView>(R.id.program_overview_text_name)?.text?.toString()
    }

    /**
     * single() throws unless exactly one ProgramOverviewFragment is attached.
     */
    private fun channelList(main: FragmentActivity) =
        rows(main.supportFragmentManager.fragments.single { it is ProgramOverviewFragment }.requireView().findViewById(R.id.programListRecyclerView))

    /** Waits for the channels tab's list; the instant, [first] or now, whose running programmes it shows. */
    private fun listedAt(main: FragmentActivity, first: Long): Long? {
        var at: Long? = null
        // The launch instant matches if the list was built before a programme boundary passed, the
        // current time if it was built after; at stays null if waitFor gives up.
        app.waitFor { at = listOf(first, System.currentTimeMillis()).firstOrNull { channelList(main) == running(it) }; at != null }
        return at
    }

    /** The channel page [ch] of the shown pager. */
    private fun page(main: FragmentActivity, ch: Int) = main.supportFragmentManager.fragments.filterIsInstance<ChannelProgramPagerFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<ProgramPerChannelFragment>().first { it.getChannel()?.id == ch }

    /** The row of programme [id] on the channel page, once it is laid out. */
    private fun row(page: ProgramPerChannelFragment, id: String): View? {
        // Gives -1 when there is no adapter or no ProgramEntryView carries the id; other item
        // types never match.
        val at = (page.getAdapter()?.currentItems as List<Any?>?)?.indexOfFirst { (it as? ProgramEntryView)?.entry?.epg?.id?.toString() == id } ?: -1
        // The view holder is null until the row is bound, so callers poll this.
        return if (at < 0) null else page.getProgramList()?.findViewHolderForAdapterPosition(at)?.itemView
    }

    @Test
    fun channelsTabListsWhatRunsNowAndAtPrimeTime() {
        val first = System.currentTimeMillis()
        val main = app.launch()
        assertNotNull(listedAt(main, first))

        main.findViewById<View>(R.id.fabtoolbar_fab).performClick()
        main.findViewById<View>(R.id.primetTime).performClick()
        // 20:15:00 today in the default time zone.
        val primeTime = DateTime.now().withTime(20, 15, 0, 0).millis
        assertTrue(app.waitFor { channelList(main) == running(primeTime) })
    }

    @Test
    fun channelFilterLeavesTheMatchingChannelsAndAnEmptiedOneAll() {
        val first = System.currentTimeMillis()
        val main = app.launch()
        val now = listedAt(main, first)!!
        val filter = main.findViewById<EditText>(R.id.editTextSearchFilter)
        filter.setText("channel")
        // The filter text is expected to leave exactly channels 1 and 2, in that order, with names
        // taken at the instant the list was first matched.
        assertTrue(app.waitFor { channelList(main) == listOf(1, 2).map { runningOn(it, now).json["name"] } })
        filter.setText("")
        assertTrue(app.waitFor { channelList(main) == running(now) })
    }

    @Test
    fun tappingAChannelOpensItsDay() {
        val first = System.currentTimeMillis()
        val main = app.launch()
        val now = listedAt(main, first)!!
        // Taps the second TV channel's programme, which the following lines expect to open channel
        // 2 on pager page 1.
        app.click(main, running(now)[1] as String)

        val page = page(main, 2)
        assertTrue(app.waitFor { page.getAdapter()?.itemCount ?: 0 > 0 })
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // The page holds the channel's whole day and shows the programme running now (at the tap or at the last look).
        val listed = (page.getAdapter()!!.currentItems as List<Any?>).filterIsInstance<ProgramEntryView>().map { it.entry!!.epg.id.toString() }
        // containsAll lets the page hold entries beyond that calendar day; either instant's day
        // and running programme is accepted.
        assertTrue(listOf(now, System.currentTimeMillis()).any { at ->
            val midnight = DateTime(at).withTimeAtStartOfDay()
            listed.containsAll(store.events(2).filter { it.start >= midnight.millis && it.start < midnight.plusDays(1).millis }.map { it.id }) &&
                rows(page.getProgramList()!!).contains(runningOn(2, at).json["name"])
        })
    }

    @Test
    fun detailShowsTheProgrammeAndRecordMakesARecording() {
        val first = System.currentTimeMillis()
        val main = app.launch()
        val now = listedAt(main, first)!!
        app.click(main, runningOn(4, now).json["name"] as String)
        val page = page(main, 4)
        // The next programme of Kids World that is no episode of a series
        val next = store.events(4).first { it.start > now && it.seriesId == null }
        assertTrue(app.waitFor { row(page, next.id) != null })
        row(page, next.id)!!.performClick()
        // Lets the transition to the detail screen finish before fragments are inspected.
        app.idle(1500)

        // The detail fragment is expected to be the only fragment left in the activity's manager.
        assertTrue(main.supportFragmentManager.fragments.single() is ProgramDetailFragment)
        assertTrue(app.shows(main, next.json["name"] as String))
        // The description is the event's details "desc" when present, otherwise its "shortDesc".
        assertTrue(app.shows(main, (next.tpl["details"] as Map<*, *>?)?.get("desc") as String? ?: next.json["shortDesc"] as String))

        app.click(main, "Record")
        // The recording appears as a backend job whose "ev" map carries the event id; the button
        // then changes to "Delete".
        assertTrue(app.waitFor { app.state().jobs.any { (it["ev"] as Map<*, *>)["id"] == next.id } })
        assertTrue(app.waitFor { app.shows(main, "Delete") })
    }

    @Test
    fun radioListStartsARadioChannel() {
        // An installed app has its native library folder, where the player looks for its libraries.
        File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "lib").mkdirs()
        val first = System.currentTimeMillis()
        val main = app.launch()
        // single() fails unless exactly one options-menu item is titled "Radio".
        val radio = (0 until shadowOf(main).optionsMenu.size()).map { shadowOf(main).optionsMenu.getItem(it) }.single { it.title == "Radio" }
        shadowOf(main).clickMenuItem(radio.itemId)
        assertTrue(app.waitFor { app.shows(main, "Radio Pop") })
        assertTrue(listOf(first, System.currentTimeMillis()).any { app.shows(main, runningOn(201, it).json["name"] as String) })

        app.click(main, "Radio Pop")
        val content = MobileApplication.graph.streamingManager().streamContentSubject
        // Polls the streaming manager's subject until it holds radio content for channel 201.
        assertTrue(app.waitFor { (content.value as? StreamingContentTypeRadio)?.channel?.id == 201 })
        // The channel's stream comes from the server.
        assertTrue(content.value!!.loadStream!!.blockingGet().url.startsWith("${app.domain}/dri/v2/streams/"))
    }
}
