package com.obteria.com.vanek_core.model.movie

import androidx.lifecycle.MutableLiveData
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Genre(val id: Int, val name: String) : Serializable

/**
 * A named selection of movies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Subset(val id: Int, val name: String?) : Serializable

/**
 * A movie of the video store; poster is an image name under the VOD image URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Movie(val id: Int, val title: String?, val poster: String? = null,
                 val details: ProgramEntry.Epg.Details? = null) {
    private val onWatchList = MutableLiveData<Boolean>()

    /**
     * Whether the movie is on the user's watchlist, as far as this screen knows; null if unknown.
     */
    fun isOnWatchList() = onWatchList
}
