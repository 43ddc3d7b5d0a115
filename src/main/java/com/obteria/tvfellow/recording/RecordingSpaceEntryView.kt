/*
 * Renders one RecordingSpace as a FlexibleAdapter row inside a section, turning its free seconds
 * into hours and minutes at bind time. The header can be swapped by the adapter through setHeader,
 * which is why it is a var. Colours are read from ColorManager on each bind, and equality follows
 * the wrapped space.
 */
package com.obteria.tvfellow.recording

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The recorder overview's consumption section: the recording time left, e.g. "50h 0min"
 * (RecordingSpace.free is in seconds; none known shows 0).
 */
class RecordingSpaceEntryView(val space: RecordingSpace?, private var header: HeaderItem?) :
    AbstractFlexibleItem<RecordingSpaceEntryView.ViewHolder>(),
    ISectionable<RecordingSpaceEntryView.ViewHolder, HeaderItem> {

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val free: TextView = view.findViewById(R.id.spaceFreeText)
    }

    override fun getLayoutRes(): Int = R.layout.recording_space_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder, position: Int, payloads: MutableList<Any>?
    ) {
        // Seconds are truncated to whole minutes; e.g. 180059 s gives 3000 min, shown as "50h
        // 0min".
        val minutes = (space?.free ?: 0L) / 60
        // Colours are fetched at every bind, so a rebind picks up the current ColorManager values.
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        holder.free.setTextColor(ColorManager.cellBackgroundText())
        holder.free.text = "${minutes / 60}h ${minutes % 60}min"
    }

    /**
     * Equal when the wrapped spaces are equal; a null space hashes to 0 through Kotlin's nullable
     * hashCode.
     */
    override fun equals(other: Any?): Boolean = other is RecordingSpaceEntryView && other.space == space

    override fun hashCode(): Int = space.hashCode()

    /**
     * ISectionable accessors: the adapter reads and replaces the section header through these.
     */
    override fun getHeader(): HeaderItem? = header

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }
}
