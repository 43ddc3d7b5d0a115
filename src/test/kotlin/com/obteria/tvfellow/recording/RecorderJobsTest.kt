/*
 * Launches the app through AppDriver, opens the recorder tab and compares what it shows with the
 * server's state: header counts, list rows, a detail page, a deletion and a manual recording.
 * Every test begins with recorder, which waits until a "Recordings (" header appears. doneAt
 * splits the server's jobs by start time against one instant. Several tests compare against splits
 * taken at more than one moment, since a recording can start while the app is loading.
 */
package com.obteria.tvfellow.recording

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The recorder tab from the app's start against stubs/backend: its lists, a detail, deleting, a manual recording. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class RecorderJobsTest {
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    private fun recorder(): MainActivity = app.launch().also {
        app.tab(it, R.id.nav_pvr)
        app.waitFor { app.shows(it, "Recordings (") }
    }

    /**
     * Orders jobs by the start the server state reports, then reads each job's name from its ev
     * map.
     */
    private fun names(jobs: List<MutableMap<String, Any?>>) = jobs.sortedBy { app.state().start(it) }.map { (it["ev"] as Map<*, *>)["name"] as String }

    /** The server's recordings that had started at [at] (done), and the others. */
    private fun doneAt(at: Long) = app.state().jobs.partition { app.state().start(it) <= at }

    @Test
    fun recorderTabListsTheScheduledSeriesAndSingleRecordings() {
        // Taken before launch, so the check below can also try the server state as it stood at
        // that moment.
        val first = System.currentTimeMillis()
        val main = recorder()
        val state = app.state()
        val texts = app.texts(main)
        // what the server held at the first or at the last look (an episode may start in between)
        assertTrue(listOf(first, System.currentTimeMillis()).map { doneAt(it) }.any { (done, planned) ->
            texts.contains("Recordings (${done.size})") && texts.contains("Series recordings (${state.series.size})") &&
                texts.contains("Scheduled recordings (${planned.size + state.series.size})") &&
                texts.containsAll(names(done).take(2) + names(planned).take(1) + state.series.map { it["name"] as String })
        })
    }

    @Test
    fun theRecordingsHeaderOpensTheFullList() {
        // the recordings done before the list is opened
        val done = names(doneAt(System.currentTimeMillis()).first)
        val main = recorder()
        app.click(main, "Recordings (")
        // A lambda, so each poll looks the fragment up again after the click replaces the
        // container's content.
        val list = { main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? RecordingListFragment }
        assertTrue(app.waitFor { list()?.view?.let { app.textsIn(it).containsAll(done) } == true })
    }

    @Test
    fun tappingARecordingShowsItsDetail() {
        val main = recorder()
        app.click(main, "Rivers of the World")
        app.waitFor { app.shows(main, "From the Black Forest") }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RecordingDetailFragment)
        assertTrue(app.texts(main).containsAll(listOf("Rivers of the World", "The Danube", "From the Black Forest to the Black Sea.")))
    }

    @Test
    fun deletingARecordingRemovesItFromTheServerAndTheList() {
        val main = recorder()
        val list = main.findViewById<RecyclerView>(R.id.listRecyclerView)
        // first throws NoSuchElementException if no laid-out row shows "Evening News".
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            row.findViewById<TextView>(R.id.program_overview_text_name)?.text == "Evening News" }
        // the recordings left after the deletion, at the first or at the last look
        val left = doneAt(System.currentTimeMillis()).first.size - 1
        row.findViewById<View>(R.id.program_overview_context_button).performClick()
        // Runs pending work so the context menu is showing before "Delete" is clicked.
        app.idle()
        app.click(main, "Delete")
        app.click(main, "Yes")
        app.waitFor { app.shows(main, "was deleted") }
        app.click(main, "OK")
        app.waitFor { !app.shows(main, "Evening News") }
        // Checks the server: no job with that name may remain.
        assertFalse(app.state().jobs.any { (it["ev"] as Map<*, *>)["name"] == "Evening News" })
        assertFalse(app.shows(main, "Evening News"))
        // Accepts either the count taken before deleting or the one taken now.
        assertTrue(setOf(left, doneAt(System.currentTimeMillis()).first.size).any { app.shows(main, "Recordings ($it)") })
    }

    @Test
    fun aManualRecordingFromTheRecorderIsAddedOnTheServer() {
        val main = recorder()
        app.menu(main, "Manual recording")
        main.findViewById<EditText>(R.id.titleTextView).setText("My Show")
        // Waits until the channel chooser shows its first channel.
        app.waitFor { app.shows(main, "Channel One HD") }
        app.click(main, "Channel One HD")
        // The chooser opens on "Channel One HD", and "Channel Two" is picked. The server stores
        // that choice as chId 2, checked below.
        app.click(main, "Channel Two")
        // OK in the duration dialog without turning its wheels keeps the duration.
        main.findViewById<View>(R.id.durationValue).performClick()
        app.click(main, "OK")
        main.findViewById<View>(R.id.fab).performClick()
        // The toast confirms the job by its title.
        assertTrue(app.waitFor { ShadowToast.getTextOfLatestToast() == "Manual recording: My Show" })
        val job = app.state().jobs.single { (it["ev"] as Map<*, *>)["name"] == "My Show" }
        assertEquals(2, job["chId"])
        // The duration left untouched reaches the server as 300.
        assertEquals(300, (job["ev"] as Map<*, *>)["dur"])
    }
}
