package com.obteria.tvfellow.ui_extension

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/** The spinner row a list shows (as scrollable header or footer) while it loads more. */
class ProgressItem : AbstractFlexibleItem<ProgressItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.progress_layout

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>?) {
        holder.progressBar.visibility = View.VISIBLE
    }

    // Only one loading row at a time: all ProgressItems are equal.
    override fun equals(other: Any?): Boolean = other is ProgressItem

    override fun hashCode(): Int = ProgressItem::class.hashCode()

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    }
}
