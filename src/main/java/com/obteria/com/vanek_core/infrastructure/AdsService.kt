package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import io.reactivex.Single

import org.joda.time.DateTime

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Ads of a program (channel ogcn, program id programId) or of a recording (jobId). Times are sent
 * as ISO-8601 text with offset.
 */
interface AdsService {

    /**
     * url is the VAST tag URL of the ad to play, empty when there is none.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class AdUrl(val url: String = "")

    /**
     * Ad before the program starting at start.
     */
    @GET("v2/ads/preroll/event")
    fun getEventPreRoll(@Query("ogcn") ogcn: String?, @Query("programId") programId: String,
            @Query("start") start: DateTime): Single<AdUrl>

    @GET("v2/ads/preroll/recording/{jobId}")
    fun getRecordingPreRoll(@Path("jobId") jobId: Int): Single<AdUrl>

    /**
     * Ad when winding forward from pos inside an ad block; maxDuration is the seconds left in it.
     */
    @GET("v2/ads/ffwd/event")
    fun getEventFfwdAd(@Query("ogcn") ogcn: String?, @Query("programId") programId: String,
            @Query("maxDuration") maxDuration: Int, @Query("pos") pos: DateTime): Single<AdUrl>

    @GET("v2/ads/ffwd/recording/{jobId}")
    fun getRecordingFfwdAd(@Path("jobId") jobId: Int, @Query("maxDuration") maxDuration: Int,
            @Query("pos") pos: DateTime): Single<AdUrl>

    /**
     * Image ad while paused at pos.
     */
    @GET("v2/ads/pause/event")
    fun getEventPauseAd(@Query("ogcn") ogcn: String?, @Query("programId") programId: String,
            @Query("pos") pos: DateTime): Single<AdUrl>

    @GET("v2/ads/pause/recording/{jobId}")
    fun getRecordingPauseAd(@Path("jobId") jobId: Int, @Query("pos") pos: DateTime): Single<AdUrl>
}
