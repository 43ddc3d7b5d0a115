/*
 * Renders one RecordingSeries as a FlexibleAdapter row with its name and episode count, placed in
 * a section under a HeaderItem. Binding falls back to a no-data label for the name and to 0 for
 * the count when the series or its fields are null. Colours come from ColorManager at each bind,
 * and equality and hash follow the wrapped series.
 */
package com.obteria.tvfellow.recording

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A series recording job in the recorder lists: its name and how many episodes it holds. A tap
 * opens its episodes (RecordingOverviewFragment, RecordingListFragment).
 */
class SeriesRecordingEntryView(val entry: RecordingSeries?, private var header: HeaderItem?) :
    AbstractFlexibleItem<SeriesRecordingEntryView.ViewHolder>(),
    ISectionable<SeriesRecordingEntryView.ViewHolder, HeaderItem> {

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.seriesName)
        val count: TextView = view.findViewById(R.id.seriesCount)
    }

    override fun getLayoutRes(): Int = R.layout.recording_series_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder, position: Int, payloads: MutableList<Any>?
    ) {
        // Background and both text colours are reapplied on every bind, so recycled holders show
        // the current ColorManager values.
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        holder.name.setTextColor(ColorManager.cellBackgroundText())
        holder.count.setTextColor(ColorManager.cellBackgroundText())
        // A null series or a null name both show the no-data label from getLabel.
        holder.name.text = entry?.name ?: getLabel(holder.itemView.context, Label.txt_program_no_data)
        // The episode label, a colon and the count, e.g. "<label>: 5"; a null series or count
        // shows 0.
        holder.count.text = "${getLabel(holder.itemView.context, Label.txt_episode)}: ${entry?.count ?: 0}"
    }

    /**
     * Items are the same row when their series objects are equal; hashCode on a null series yields
     * 0 rather than throwing.
     */
    override fun equals(other: Any?): Boolean = other is SeriesRecordingEntryView && other.entry == entry

    override fun hashCode(): Int = entry.hashCode()

    override fun getHeader(): HeaderItem? = header

    /**
     * Lets the adapter move the row under another header; the header field is a var for this.
     */
    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }
}
