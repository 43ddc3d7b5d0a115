package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.movie.MovieRepository

/**
 * The movies of a subset; no screen uses it yet.
 */
class MovieSubsetViewModel(movieRepository: MovieRepository) : ViewModel()
