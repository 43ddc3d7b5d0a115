package com.obteria.tvfellow.adapter

import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset

/**
 * A movie of a list was tapped, or its watchlist button.
 */
interface OnMovieClickListener {
    fun onMovieClick(movie: Movie)

    fun onWatchlistStateChanged(movie: Movie)
}

/**
 * A genre of the video store's start page was tapped.
 */
interface OnGenreClickListener {
    fun onGenreClickListener(genre: Genre)
}

/**
 * A subset of the video store's start page was tapped.
 */
interface OnSubsetClickListener {
    fun onSubsetClick(subset: Subset)
}
