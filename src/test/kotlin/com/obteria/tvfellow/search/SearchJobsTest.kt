/*
 * Launches the app, searches for "Crime" in the search tab and checks four things: the result
 * count against the server's programmes, one shown match, the saved search history, and what the
 * emptied field shows.
 */
package com.obteria.tvfellow.search

import android.widget.EditText
import com.obteria.tvfellow.AppDriver
import com.obteria.tvfellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.tsMillis

/** The search tab, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class SearchJobsTest {
    private val app = AppDriver()
    /**
     * The same store the app's server answers from.
     */
    private val store = app.server.store

    @After
    fun stop() = app.stop()

    @Test
    fun searchListsTheMatchesKeepsTheQueryAndAnEmptiedFieldShowsTheHistory() {
        // Taken before launch, so the count can also be matched against this earlier moment.
        val first = System.currentTimeMillis()
        val main = app.launch()
        app.tab(main, R.id.nav_search)
        main.findViewById<EditText>(R.id.editTextSearch).setText("Crime")

        // The programmes whose texts match, as far back as their channel's replay reaches at the first or the last look
        fun matches(at: Long) = store.channels.flatMap { store.events(it["id"] as Int) }.filter { e ->
            listOf("name", "subname", "shortDesc").any { (e.json[it] as String?)?.contains("crime", true) == true } &&
                e.end > at - tsMillis(e.ch)
        }
        // Passes if the shown count matches either moment.
        assertTrue(app.waitFor { listOf(first, System.currentTimeMillis()).any { app.shows(main, "${matches(it).size} results") } })
        assertTrue(app.shows(main, "Crime Scene"))
        // The single query is saved as the only history entry.
        assertEquals(listOf("Crime"), app.state().history)

        app.click(main, "Clear")
        // Once the field is cleared, the match disappears while "Crime" still appears, as the
        // history entry.
        assertTrue(app.waitFor { !app.shows(main, "Crime Scene") && app.texts(main).contains("Crime") })
        assertFalse(app.shows(main, "results"))
    }
}
