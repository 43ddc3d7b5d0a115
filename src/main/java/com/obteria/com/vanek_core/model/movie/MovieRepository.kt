/*
 * Passes video-store requests unchanged to MovieService: genres and subsets to browse, their
 * movies, and the user's watchlist with add and delete by movie id.
 */
package com.obteria.com.vanek_core.model.movie

import com.obteria.com.vanek_core.infrastructure.MovieService

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class MovieRepository @Inject constructor(private val apiService: MovieService) {

    fun loadGenres(): Single<List<Genre>> = apiService.getGenres()

    fun loadSubsets(): Single<List<Subset>> = apiService.getSubsets()

    /**
     * Only genreId is passed, so the request filters by genre alone; the subset overload below
     * does the same with subsetId.
     */
    fun loadMovies(genre: Genre): Single<List<Movie>> = apiService.getMovies(genreId = genre.id)

    fun loadMovies(subset: Subset): Single<List<Movie>> = apiService.getMovies(subsetId = subset.id)

    fun loadWatchlist(): Single<List<Movie>> = apiService.getWatchlist()

    fun addMovieToWatchlist(movie: Movie): Single<Response<Void>> = apiService.addToWatchlist(movie.id)

    fun deleteMovieFromWatchlist(movie: Movie): Single<Response<Void>> = apiService.deleteFromWatchlist(movie.id)
}
