package com.obteria.com.vanek_core.model.channel

import androidx.core.graphics.ColorUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable
import java.util.Date
import org.joda.time.DateTime

/**
 * A TV or radio channel. subChannel is its SD fallback; durations are in seconds, except
 * livePauseDuration (minutes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelData(
    val id: Int,
    val name: String? = null,
    val displayName: String? = null,
    val systemName: String? = null,
    val number: String? = null,
    val logo: String = "",
    val logoInverted: String? = null,
    val ogcn: String? = null,
    val isTV: Boolean = true,
    val adult: Boolean = false,
    val parentalRating: Int? = null,
    val streaming: Boolean = true,
    val networkStreaming: Boolean = true,
    val pvrStreaming: Boolean? = null,
    var pvr: Boolean = false,
    var seriesPvr: Boolean = false,
    var recordTs: Boolean = false,
    val instantRestart: Boolean? = null,
    val tsDuration: Int = 0,
    val livePauseDuration: Long? = null,
    val pauseSeekForward: Boolean = false,
    val pauseSeekReverse: Boolean = false,
    val forwardWinding: Boolean = true,
    val backwardWinding: Boolean = true,
    val pvrForwardWinding: Boolean? = null,
    val pvrBackwardWinding: Boolean? = null,
    val usesAds: Boolean? = null,
    val skipAds: Boolean? = null,
    val replayAdRights: AdRights? = null,
    val pvrAdRights: AdRights? = null,
    val subChannel: ChannelData? = null
) : Serializable {

    var internalId: Int? = null
    var isSDThoughIsSownAsHD: Boolean = false
    var noEpgAvailable: Boolean? = null

    /**
     * The channel whose subChannel this is; set when the parent is built.
     */
    @JsonIgnore
    var parentChannel: ChannelData? = null

    init {
        subChannel?.parentChannel = this
    }

    /**
     * The replay window: tsDuration seconds back from now.
     */
    val timeshiftDuration: Int get() = tsDuration

    val timeshiftStartDate: DateTime get() = DateTime.now().minusSeconds(timeshiftDuration)

    /**
     * The longer window of this channel and its SD fallback.
     */
    val timehiftDurationIncludingFallback: Int get() = maxOf(timeshiftDuration, subChannel?.timeshiftDuration ?: 0)

    val hasTsIncludingFallback: Boolean get() = timehiftDurationIncludingFallback > 0

    /**
     * True for a time between the start of the replay window and now.
     */
    fun isInTimeshiftRange(date: DateTime): Boolean = date >= timeshiftStartDate && !date.isAfterNow

    fun isInTimeshiftRange(date: Date?): Boolean = date != null && isInTimeshiftRange(DateTime(date))

    /**
     * The logo's file name; the inverted one (for dark backgrounds) when asked for and present.
     */
    fun getChannelLogo(inverted: Boolean = false): String = (if (inverted) logoInverted else null) ?: logo

    /**
     * The logo that fits the given background colour.
     */
    fun getChannelLogo(background: Int): String = getChannelLogo(ColorUtils.calculateLuminance(background) < 0.5)

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    data class AdRights(val stop: Boolean? = null, val forwardWinding: Boolean? = null,
                        val reverseWinding: Boolean? = null) : Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    data class ChannelList(val allChannels: List<ChannelData> = emptyList(),
                           val tvChannels: List<ChannelData> = emptyList(),
                           val radioChannels: List<ChannelData> = emptyList())
}
