package com.obteria.tvfellow.epgmatrix

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

/**
 * Taps in EpgCustomView's grid: a programme cell, or a channel in the channel column. channelPosition
 * is the row (see EPGDataImpl.getChannelForPosition).
 */
interface EPGClickListener {
    fun onEventClicked(channelPosition: Int, epgEvent: ProgramEntry.Epg?)

    fun onChannelClicked(channelPosition: Int, epgChannel: ChannelData?)
}
