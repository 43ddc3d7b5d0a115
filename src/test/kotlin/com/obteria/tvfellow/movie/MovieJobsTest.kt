/*
 * Covers the movie screens opened from the options menu: a genre lists its movies and a movie
 * opens its detail, and the watchlist button adds and removes a movie. Each step is checked on the
 * screen, through the fragment in the container, and through the server's watchlist in
 * app.state().
 */
package com.obteria.tvfellow.movie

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

/** The movie screens, opened from the channels' toolbar, against stubs/backend: genres, movies, detail, watchlist. */
@RunWith(RobolectricTestRunner::class)
class MovieJobsTest {
    private val app = AppDriver()

    @After
    fun stop() = app.stop()

    /**
     * The fragment currently in the main container, used to tell the overview from the detail
     * screen.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Opens Movies from the options menu and waits for "Top rated"; that wait is not asserted, so
     * a failure shows up in the test's later checks.
     */
    private fun movies(): MainActivity = app.launch().also {
        app.menu(it, "Movies")
        app.waitFor { app.shows(it, "Top rated") }
    }

    @Test
    fun moviesListGenresAndTheirMoviesAndAMovieOpensItsDetail() {
        val main = movies()
        assertTrue(shown(main) is MovieOverviewFragment)
        assertTrue(app.texts(main).containsAll(listOf("Drama", "Comedy", "Documentary", "New", "Top rated")))
        app.click(main, "Drama")
        app.waitFor { app.shows(main, "The Long Road") }
        // "Wrong Number" is under Comedy, so it must not appear in the Drama list.
        assertFalse(app.shows(main, "Wrong Number"))
        app.click(main, "The Long Road")
        assertTrue(app.waitFor { app.shows(main, "A father and son cross the country.") })
        assertTrue(shown(main) is MovieDetailFragment)
    }

    @Test
    fun aMovieIsAddedToTheWatchlistAndRemovedFromIt() {
        val main = movies()
        app.click(main, "Comedy")
        app.waitFor { app.shows(main, "Wrong Number") }
        app.click(main, "Add")
        assertTrue(app.waitFor { app.shows(main, "Remove") })
        // The server's watchlist then holds only id 2, the movie just added.
        assertEquals(setOf(2), app.state().watchlist)
        app.menu(main, "Watchlist")
        app.waitFor { app.shows(main, "Wrong Number") }
        assertTrue(app.texts(main).containsAll(listOf("Watchlist", "Wrong Number", "Remove")))
        app.click(main, "Remove")
        assertTrue(app.waitFor { app.shows(main, "Add") })
        // Remove leaves the server's watchlist empty.
        assertEquals(emptySet<Int>(), app.state().watchlist)
    }
}
