package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.io.Serializable
import java.util.Date

/**
 * A recorded or scheduled program (network PVR job jobId). parentId is the series job it belongs
 * to, schedule is set for a series schedule rather than a single recording, and watchedSeconds
 * is how far the user has watched it. The program fields have the JSON names of Epg.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class Recording(
    val jobId: Int,
    val parentId: Int = -1,
    val chName: String? = null,
    val schedule: String? = null,
    var watchedSeconds: Int = 0,
    val isNew: Boolean? = null,
    @JsonProperty("id") _id: String? = null,
    @JsonProperty("start") startDate: Date = Date(),
    @JsonProperty("dur") duration: Int = 0,
    @JsonProperty("pRat") parentalRating: Int? = -1,
    name: String? = null,
    subname: String? = null,
    @JsonProperty("img") img: String? = null,
    @JsonProperty("shortDesc") shortDescription: String? = null,
    series: ProgramEntry.Epg.Series? = null,
    rights: Int? = null,
    details: ProgramEntry.Epg.Details? = null
) : ProgramEntry.Epg(_id, startDate, duration, null, null, parentalRating, name, subname, null, img,
    shortDescription, series, rights, details) {

    /**
     * Set when the recording was loaded as part of a series job.
     */
    var partOfSeriesRecording = false
    val isPartOfSeriesRecording get() = partOfSeriesRecording
}

/**
 * Which events of channel chName are recorded: eventIds maps an event id to its job id, and
 * seriesIdsMapping maps a series id to its series job. Programs that start after timestamp belong
 * to an active series job even before they are listed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingMapping(val chName: String?, val eventIds: MutableMap<ULong, Int>?,
                            val seriesIdsMapping: Map<Int?, SeriesMapping>?, val timestamp: Date = Date())

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class SeriesMapping(val active: Boolean = false, val eventIds: Map<ULong, Int> = emptyMap())

/**
 * True when the mapping of channel chName still lists the event of rec, alone or in a series.
 */
fun List<RecordingMapping>.containsEntry(chName: String, rec: Recording): Boolean = any { m ->
    m.chName == chName && (m.eventIds?.containsKey(rec.id) == true ||
        m.seriesIdsMapping?.get(rec.series?.id)?.eventIds?.containsKey(rec.id) == true)
}

/**
 * A series recording job with count recorded episodes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingSeries(val jobId: Int, val name: String? = null, val count: Int? = null) : Serializable

/**
 * The recording time left to the user, in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingSpace(val free: Long? = null)
