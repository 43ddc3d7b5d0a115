package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.recording.RecordingSpace

import io.reactivex.Single

import org.joda.time.DateTime

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Network PVR. A jobId names a recording job: a single recording or a series job.
 */
interface RecordingsService {

    /**
     * What getRecordings lists: finished recordings or planned ones.
     */
    enum class ContentType(val content: String) { CONTENT("content"), SCHEDULE("schedule") }

    data class EventRecordingProxy(val chId: Int, val eventId: String)

    data class SeriesRecordingProxy(val chId: Int, val eventId: String)

    data class WatchedSeconds(val watchedSeconds: Int)

    /**
     * A recording of channel chId from start for duration seconds, named title.
     */
    data class ManualRecordingProxy(val chId: Int, val title: String,
            @JsonSerialize(using = JsonSerializer::class) val start: DateTime, val duration: Int)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RecordingJobId(val jobId: Int)

    /**
     * The schedule that records series seriesId on channel chName.
     */
    data class RecordingSeriesSchedule(val chName: String, val seriesId: Int)

    @GET("v2/recordings/{jobId}")
    fun getRecording(@Path("jobId") jobId: Int): Single<Recording>

    @GET("v2/recordings/{jobId}/details")
    fun getRecordingDetails(@Path("jobId") jobId: Int): Single<ProgramEntry.Epg.Details>

    /**
     * content is a ContentType's content.
     */
    @GET("v2/recordings")
    fun getRecordings(@Query("content") content: String): Single<List<Recording>>

    /**
     * The recordings of series job jobId; of one season unless season is null or -1.
     */
    @GET("v2/recordings/series/{jobId}/recordings")
    fun getRecordingsOfSeries(@Path("jobId") jobId: Int,
            @Query("season") season: Int? = null): Single<List<Recording>>

    /**
     * The series jobs (jobId -1: all); splitSeason lists each season as its own entry.
     */
    @GET("v2/recordings/series")
    fun getRecordingsSeries(@Query("jobId") jobId: Int,
            @Query("splitSeason") splitSeason: Boolean): Single<List<RecordingSeries>>

    /**
     * Per channel, which events are recorded or scheduled.
     */
    @GET("v2/recordings/mapping")
    fun getRecordingsMapping(): Single<List<RecordingMapping>>

    @GET("v2/recordings/space")
    fun getRecordingSpace(): Single<RecordingSpace>

    /**
     * The recordings a menu widget of PVR type type shows.
     */
    @GET("v2/recordings/widget/{type}")
    fun getRecordingsForWidgetData(@Path("type") type: Int): Single<List<Recording>>

    @DELETE("v2/recordings/{jobId}")
    fun deleteRecording(@Path("jobId") jobId: Int): Single<Unit>

    @POST("v2/recordings")
    fun addRecording(@Body event: EventRecordingProxy): Single<Unit>

    /**
     * Records every episode of the event's series.
     */
    @POST("v2/recordings/series")
    fun addRecordingsSeries(@Body event: SeriesRecordingProxy): Single<Unit>

    /**
     * Stores how far the user has watched the recording.
     */
    @PUT("v2/recordings/{jobId}/watchtime")
    fun addRecordingWatchtime(@Path("jobId") jobId: Int,
            @Body watchedSeconds: WatchedSeconds): Single<Response<Void>>

    @POST("v2/recordings/manual")
    fun addRecordingManual(@Body recording: ManualRecordingProxy): Single<RecordingJobId>

    @DELETE("v2/recordings/series/{jobId}")
    fun deleteRecordingSeriesJob(@Path("jobId") jobId: Int): Single<Response<Void>>

    @HTTP(method = "DELETE", path = "v2/recordings/series-schedule", hasBody = true)
    fun deleteRecordingSeriesSchedule(@Body schedule: RecordingSeriesSchedule): Single<Response<Void>>

    /**
     * Deletes the recordings of series job jobId; of one season unless season is null.
     */
    @DELETE("v2/recordings/series/{jobId}/recordings")
    fun deleteRecordingsOfSeries(@Path("jobId") jobId: Int,
            @Query("season") season: Int? = null): Single<Response<Void>>
}
