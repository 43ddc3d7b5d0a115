package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchService {

    /**
     * A query the user searched for before.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class HistoryItem(val value: String)

    /**
     * Programs whose text matches query; addToHistory also stores query in the search history.
     */
    @GET("v2/search")
    fun search(@Query("query") query: String,
            @Query("addToHistory") addToHistory: Boolean): Single<List<ProgramEntry>>

    @GET("v2/search/history")
    fun getSearchHistory(): Single<List<HistoryItem>>

    @DELETE("v2/search/history")
    fun deleteSearchHistory(): Single<Response<Void>>

    @DELETE("v2/search/history/{value}")
    fun deleteSearchHistoryItem(@Path("value") value: String): Single<Response<Void>>
}
