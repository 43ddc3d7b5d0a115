/*
 * Loads a movie list for a genre, a subset or the watchlist, and flags each movie with whether it
 * is on the watchlist. Every list load goes through show, which pairs the list request with a
 * watchlist request and posts loading, then one success or error, into movies. Genres load once at
 * construction into a plain list, and their errors are only logged. Each watchlist change returns
 * a fresh LiveData that carries the movie and whether the server accepted the change.
 */
package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.movie.Subset

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

import timber.log.Timber

/**
 * A grid of movies: of a genre, of a subset, or the watchlist; each movie knows whether it is on
 * the watchlist.
 */
class MovieViewModel(private val movieRepository: MovieRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val movies = MutableLiveData<Resource<List<Movie>>>()
    val genres = MutableLiveData<List<Genre>>()

    init {
        compositeDisposable += movieRepository.loadGenres().subscribeOn(Schedulers.io())
            .subscribe({ genres.postValue(it) }, { Timber.e(it) })
    }

    private fun show(single: Single<List<Movie>>) {
        movies.postValue(Resource.loading())
        // zipWith waits for both the list and the watchlist, so a failure of either posts an error
        // for the whole load. A movie with id 7 is flagged true only when some watchlist entry
        // also has id 7. onEach returns the same list, so the flags are set on the very objects
        // that are posted.
        compositeDisposable += single.zipWith(movieRepository.loadWatchlist()) { list, watchlist ->
            list.onEach { movie -> movie.isOnWatchList().postValue(watchlist.any { it.id == movie.id }) }
        }.subscribeOn(Schedulers.io())
            .subscribe({ movies.postValue(Resource.success(it)) }, { movies.postValue(Resource.error(it)) })
    }

    fun loadMovies(genre: Genre) = show(movieRepository.loadMovies(genre))

    fun loadMovies(subset: Subset) = show(movieRepository.loadMovies(subset))

    fun loadWatchlist() = show(movieRepository.loadWatchlist())

    /**
     * The result is (movie, whether the server took the change).
     */
    private fun change(movie: Movie, single: Single<Response<Void>>): LiveData<Pair<Movie?, Boolean>?> {
        val result = MutableLiveData<Pair<Movie?, Boolean>?>()
        // A thrown error and a response the server rejected both post false for the movie.
        compositeDisposable += single.subscribeOn(Schedulers.io())
            .subscribe({ result.postValue(Pair(movie, it.isSuccessful)) }, { result.postValue(Pair(movie, false)) })
        return result
    }

    fun addMovieToWatchlist(movie: Movie) = change(movie, movieRepository.addMovieToWatchlist(movie))

    fun deleteMovieFromWatchlist(movie: Movie) = change(movie, movieRepository.deleteMovieFromWatchlist(movie))

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
