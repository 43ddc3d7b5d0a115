package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry

/**
 * What the player's side panel shows: the channel and programme playing, and the channel's
 * position in the user's list.
 */
class PlayerSiblingViewModel(private val channelDataRepository: ChannelDataRepository) : ViewModel() {
    val channel = MutableLiveData<ChannelData>()
    val programEntry = MutableLiveData<ProgramEntry.Epg>()

    /**
     * 1-based position of the channel in the TV (or radio) list, 0 when it is not there.
     */
    val channelSorter = MutableLiveData<Int>()

    fun findChannelSorter(id: Int, isTv: Boolean = true) {
        val channels = if (isTv) channelDataRepository.tvChannels else channelDataRepository.radioChannels
        channelSorter.postValue((channels.value?.indexOfFirst { it.id == id } ?: -1) + 1)
    }
}
