/*
 * Runs program searches and manages the user's search history through SearchService, with no
 * caching of its own.
 */
package com.obteria.com.vanek_core.model.search

import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class SearchRepository @Inject constructor(private val apiService: SearchService) {

    /**
     * addToHistory tells the server whether to store query in the history.
     */
    fun search(query: String, addToHistory: Boolean): Single<List<ProgramEntry>> =
        apiService.search(query, addToHistory)

    /**
     * The queries of the user's search history.
     */
    fun loadSearchHistory(): Single<List<String>> = apiService.getSearchHistory().map { it.map { item -> item.value } }

    /**
     * Removes one history entry by its query text, as loadSearchHistory returns it.
     */
    fun deleteItemFromSearchHistory(value: String): Single<Response<Void>> = apiService.deleteSearchHistoryItem(value)

    fun deleteSearchHistory(): Single<Response<Void>> = apiService.deleteSearchHistory()
}
