/*
 * Wraps one channel as a draggable FlexibleAdapter item and binds it into a channel_order_item
 * row: a 1-based number, a name and a drag handle, all coloured from ColorManager. The view holder
 * finds the three text views once and registers one of them as the drag handle. Equality and hash
 * follow the channel id.
 */
package com.obteria.tvfellow.channellist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One channel in SettingsChannelOrderFragment's list: its place in the order (1-based), its name
 * and a handle to drag it by. Items are the same when they hold the same channel.
 */
class ChannelItemView(val channelData: ChannelData?) : AbstractFlexibleItem<ChannelItemView.ViewHolder>() {

    init {
        // Set for every instance, so any row in the list can be reordered.
        isDraggable = true
    }

    /**
     * Only ids are compared, so two items wrapping different ChannelData objects with the same id
     * are equal, and two items without channelData are equal too.
     */
    override fun equals(other: Any?): Boolean = other is ChannelItemView && other.channelData?.id == channelData?.id

    /**
     * Consistent with equals: equal ids give equal hashes, and a missing channel hashes to 0.
     */
    override fun hashCode(): Int = channelData?.id ?: 0

    override fun getLayoutRes(): Int = R.layout.channel_order_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Colours are read on every bind rather than kept in the holder, so a rebind picks up the
        // current scheme.
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        listOf(holder.positionText, holder.name, holder.dragHandle).forEach { it.setTextColor(ColorManager.cellBackgroundText()) }
        // Taken from the position at bind time (position 0 shows 1), so a moved row shows its new
        // place only once it is bound again.
        holder.positionText.text = (position + 1).toString()
        // displayName is preferred; with both names missing the text is set to null.
        holder.name.text = channelData?.displayName ?: channelData?.name
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val positionText: TextView = view.findViewById(R.id.channelPosition)
        val name: TextView = view.findViewById(R.id.channelName)
        val dragHandle: TextView = view.findViewById(R.id.dragHandle)

        init {
            // Registers the handle with FlexibleViewHolder, which uses it to start the drag.
            setDragHandleView(dragHandle)
        }
    }
}
