/*
 * Builds one row of the player drawer's channel list for a FlexibleAdapter. ViewHolder looks up
 * its two text views once, and bindViewHolder fills them from the channel and its current EPG
 * entry. equals and hashCode give the adapter each row's identity. The highlight comes from
 * comparing the row's channel with the streamingContent given at construction.
 */
package com.obteria.tvfellow.player

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A row of the player drawer's channel list: the channel and what runs on it now. The row of the
 * content that plays is marked.
 */
class PlayerProgramEntryView(
    val entry: ProgramEntry?,
    val channel: ChannelData?,
    val deviceType: DeviceType,
    val streamingContent: StreamingContentType?,
) : AbstractFlexibleItem<PlayerProgramEntryView.ViewHolder>() {

    /**
     * Rows are equal when channel id, internal id and entry start date all match. Nulls compare as
     * values, so two rows with no channel and no EPG are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is PlayerProgramEntryView && other.channel?.id == channel?.id &&
            other.channel?.internalId == channel?.internalId && other.entry?.epg?.startDate == entry?.epg?.startDate

    /**
     * Uses only fields that equals also compares, so equal rows always hash alike. A null channel
     * counts as id 0.
     */
    override fun hashCode(): Int = (channel?.id ?: 0) * 31 + (entry?.epg?.startDate?.hashCode() ?: 0)

    override fun getLayoutRes(): Int = R.layout.player_drawer_entry_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder = ViewHolder(view, adapter)

    /** Whether this row's channel is the one that plays (TV by id and internal id, radio by id). */
    val isPlaying: Boolean
        get() = when (val content = streamingContent) {
            is StreamingContentTypeTv -> content.channel.id == channel?.id && content.channel.internalId == channel?.internalId
            is StreamingContentTypeRadio -> content.channel.id == channel?.id
            else -> false
        }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val epg = entry?.epg
        holder.title.text = channel?.name ?: ""
        // Reads as "start - end", two spaces, then the name. A missing name leaves just the times,
        // and no EPG leaves the line empty.
        holder.line.text = if (epg != null) "${epg.getStartTimeFormatted()} - ${epg.getEndTimeFormatted()}  ${epg.name ?: ""}" else ""
        // The playing row gets a translucent white fill (alpha 0x66 of 0xFF). Other rows are set
        // back to transparent, which also clears the fill from a recycled view.
        holder.itemView.setBackgroundColor(if (isPlaying) Color.argb(0x66, 0xFF, 0xFF, 0xFF) else Color.TRANSPARENT)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val title: TextView = view.findViewById(R.id.playerDrawerEntryTitle)
        val line: TextView = view.findViewById(R.id.playerDrawerEntryLine)
    }
}
