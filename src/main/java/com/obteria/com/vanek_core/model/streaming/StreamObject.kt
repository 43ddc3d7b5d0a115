package com.obteria.com.vanek_core.model.streaming

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import java.util.Date

/**
 * What the server answers to a stream request: the stream's URL, the access token the player sends
 * ("Bearer <JWT>"), the start position in seconds, whether it is the SD fallback, the programme or
 * recording it plays and the ad blocks within it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class StreamObject(
    val url: String,
    val accessToken: String? = null,
    var progress: Int? = null,
    val fallback: Boolean? = null,
    val program: ProgramEntry.Epg? = null,
    val recording: Recording? = null,
    val ads: List<AdBlocks> = emptyList()
)

/**
 * A span of the stream that is an ad block.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AdBlocks(val start: Date? = null, val end: Date? = null)
