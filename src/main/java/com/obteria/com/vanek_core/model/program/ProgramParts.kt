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

    fun setChannels(channels: List<ChannelData>) {
        channelList = channels
    }

    fun setData(channels: List<ChannelData>, epgDataList: List<List<ProgramEntry.Epg>>) {
        channelList = channels
        programLists = epgDataList
    }
}
