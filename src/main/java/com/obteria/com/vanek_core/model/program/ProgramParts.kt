package com.obteria.com.vanek_core.model.program

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.channel.ChannelData

/**
 * A message from the provider to the user (its title and text); confirmed is false until the user
 * has read it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Message(val id: Int, val confirmed: Boolean? = null, val title: String? = null, val text: String? = null)

/**
 * The times of day the program overview can show.
 */
enum class ProgramTime { NOW, LATER, PRIME_TIME, LATE_TIME, OTHER }

/**
 * The TV guide grid's data: programLists[i] holds the programs of channelList[i]. channelFilter is
 * the text the user filters the channels by.
 */
class EPGDataImpl(channels: List<ChannelData>, epgDataList: List<List<ProgramEntry.Epg>>) {
    var channelList = channels
        private set
    var programLists = epgDataList
        private set
    var channelFilter: String? = null
        set(value) {
            field = value
            shown = null
        }

    /**
     * The indices into channelList of the channels the grid shows: all of them for an empty filter,
     * else those whose display name holds the filter, ignoring case (as the channel lists filter).
     */
    private var shown: List<Int>? = null

    private fun shownIndices(): List<Int> = shown ?: channelList.indices.filter { i ->
        channelFilter.isNullOrEmpty() || channelList[i].displayName?.contains(channelFilter!!, true) == true
    }.also { shown = it }

    fun setChannels(channels: List<ChannelData>) {
        channelList = channels
        shown = null
    }

    fun setData(channels: List<ChannelData>, epgDataList: List<List<ProgramEntry.Epg>>) {
        channelList = channels
        programLists = epgDataList
        shown = null
    }

    /** The number of rows the grid shows. */
    fun getChannelCount(): Int = shownIndices().size

    /** The channel of the grid's row at position, null outside the rows. */
    fun getChannelForPosition(position: Int): ChannelData? = shownIndices().getOrNull(position)?.let { channelList[it] }

    /** The programs of the grid's row at position, in time order (empty while not loaded). */
    fun getEventsForPosition(position: Int): List<ProgramEntry.Epg> =
        shownIndices().getOrNull(position)?.let { programLists.getOrNull(it) } ?: emptyList()
}
