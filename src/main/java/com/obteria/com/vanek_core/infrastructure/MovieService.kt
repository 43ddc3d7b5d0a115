/*
 * Retrofit calls for movies: the lists of genres and subsets, the movie list, and the user's
 * watchlist, which PUT and DELETE change by movie id.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MovieService {

    @GET("v2/movies/genres")
    fun getGenres(): Single<List<Genre>>

    @GET("v2/movies/subsets")
    fun getSubsets(): Single<List<Subset>>

    /**
     * The movies of a genre or of a subset; a null id sets no filter.
     */
    @GET("v2/movies")
    fun getMovies(@Query("genre") genreId: Int? = null,
            @Query("subset") subsetId: Int? = null): Single<List<Movie>>

    @GET("v2/movies/watchlist")
    fun getWatchlist(): Single<List<Movie>>

    /**
     * Response<Void> gives the status code with no body to parse, and a non-2xx code does not fail
     * the Single.
     */
    @PUT("v2/movies/watchlist/{id}")
    fun addToWatchlist(@Path("id") id: Int): Single<Response<Void>>

    @DELETE("v2/movies/watchlist/{id}")
    fun deleteFromWatchlist(@Path("id") id: Int): Single<Response<Void>>
}
