package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository

/**
 * The movie the detail page shows, set by the list it was chosen in.
 */
class MovieDetailViewModel(movieRepository: MovieRepository) : ViewModel() {
    private val movie = MutableLiveData<Movie>()

    fun getMovieLiveData(): LiveData<Movie> = movie

    fun setMovie(movie: Movie) = this.movie.postValue(movie)
}
