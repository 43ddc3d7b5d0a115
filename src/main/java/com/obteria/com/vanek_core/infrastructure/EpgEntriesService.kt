package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * One entry per channel: the program running at a time.
 */
interface EpgEntriesService {

    @get:GET("v2/epg-entries/now")
    val epgEntriesNow: Observable<List<ProgramEntry>>

    @get:GET("v2/epg-entries/now")
    val epgEntriesNowAsSingle: Single<List<ProgramEntry>>

    /**
     * The program after the current one.
     */
    @get:GET("v2/epg-entries/next")
    val epgEntriesNext: Observable<List<ProgramEntry>>

    @get:GET("v2/epg-entries/next")
    val epgEntriesNextAsSingle: Single<List<ProgramEntry>>

    /**
     * The program running at date (UTC, yyyy-MM-dd'T'HH:mm'Z').
     */
    @GET("v2/epg-entries")
    fun getEpgEntriesForDate(@Query("date") date: String): Observable<List<ProgramEntry>>

    @GET("v2/epg-entries")
    fun getEpgEntriesForDateAsSingle(@Query("date") date: String): Single<List<ProgramEntry>>
}
