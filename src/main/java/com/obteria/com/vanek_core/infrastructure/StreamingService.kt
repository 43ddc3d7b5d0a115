package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.streaming.StreamObject

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Stream objects carry the stream URL and a fresh access token, so they always skip the cache.
 */
interface StreamingService {

    /**
     * The stream of program programId on the channel; keepSessionAlive keeps the stream running
     * past the program's end.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/streaming/channels/{channelId}/epg-entries/{programId}")
    fun getTvStreamObject(@Path("channelId") channelId: Int, @Path("programId") programId: String,
            @Query("keepSessionAlive") keepSessionAlive: Boolean): Single<StreamObject>

    /**
     * The stream of the running program programId from its start.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/streaming/channels/{channelId}/epg-entries/{programId}/instant-restart")
    fun getTvStreamObjectInstantRestart(@Path("channelId") channelId: Int,
            @Path("programId") programId: String): Single<StreamObject>

    /**
     * The stream of recording jobId.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/streaming/recordings/{jobId}")
    fun getRecordingStreamObject(@Path("jobId") jobId: Int): Single<StreamObject>
}
