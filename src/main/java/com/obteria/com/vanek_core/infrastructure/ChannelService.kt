package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Event ids are the decimal text of the unsigned program id. Times are UTC, yyyy-MM-dd'T'HH:mm'Z'.
 */
interface ChannelService {

    /**
     * The user's channels. The answer always holds all three lists; type ("tv", "radio" or
     * "all") names the one the caller reads. A null cacheControl drops the header.
     */
    @GET("v2/channels")
    fun getChannelsCached(@Header(value = "Cache-Control") cacheControl: String?,
            @Query("type") type: String = "tv"): Single<ChannelData.ChannelList>

    /**
     * Same as getChannelsCached, always skipping the cache.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/channels")
    fun getChannels(@Query("type") type: String): Single<ChannelData.ChannelList>

    @GET("v2/channels/{id}")
    fun getChannel(@Path("id") id: Int): Observable<ChannelData>

    @GET("v2/channels/{channelId}/epg-entries/{eventId}")
    fun getChannelEpgEntryOverview(@Path("channelId") channelId: Int,
            @Path("eventId") eventId: String): Single<ProgramEntry.Epg>

    /**
     * The program after eventId on the channel.
     */
    @GET("v2/channels/{channelId}/epg-entries/{eventId}/next")
    fun getChannelEpgEntryNext(@Path("channelId") channelId: Int,
            @Path("eventId") eventId: String): Single<ProgramEntry.Epg>

    /**
     * The program before eventId on the channel.
     */
    @GET("v2/channels/{channelId}/epg-entries/{eventId}/prev")
    fun getChannelEpgEntryPrev(@Path("channelId") channelId: Int,
            @Path("eventId") eventId: String): Single<ProgramEntry.Epg>

    /**
     * The channel's programs that overlap start..end.
     */
    @GET("v2/channels/{channelId}/epg-entries")
    fun getChannelEpgEntries(@Path("channelId") channelId: Int, @Query("start") start: String,
            @Query("end") end: String): Observable<List<ProgramEntry.Epg>>

    @GET("v2/channels/{channelId}/epg-entries")
    fun getChannelEpgEntriesAsSingle(@Path("channelId") channelId: Int, @Query("start") start: String,
            @Query("end") end: String): Single<List<ProgramEntry.Epg>>

    @GET("v2/channels/{channelId}/epg-entries/{eventId}/details")
    fun getChannelEpgEntryDetails(@Path("channelId") channelId: Int,
            @Path("eventId") eventId: String): Single<ProgramEntry.Epg.Details>

    /**
     * The other episodes of the program's series.
     */
    @GET("v2/channels/{channelId}/epg-entries/{eventId}/episodes")
    fun getChannelEpgEntryEpisodes(@Path("channelId") channelId: Int,
            @Path("eventId") eventId: String): Single<ProgramEntry.EpisodesProxy>
}
