/*
 * Shows a fixed footer row below the search history list, tinted with the accent colour at bind
 * time. It carries no data of its own, so every instance is treated as the same item, and it holds
 * no click code itself.
 */
package com.obteria.tvfellow.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The footer under the search history; a tap clears the whole history.
 */
class SearchHistoryFooter : AbstractFlexibleItem<SearchHistoryFooter.ViewHolder>() {

    /**
     * All footers are equal and share the class hash, so the adapter sees any new instance as the
     * same single row.
     */
    override fun equals(other: Any?): Boolean = other is SearchHistoryFooter

    override fun hashCode(): Int = javaClass.hashCode()

    override fun getLayoutRes(): Int = R.layout.search_history_footer

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>) {
        // The accent colour is read on every bind, so a rebind reflects the current ColorManager
        // value.
        holder.text.setTextColor(ColorManager.accent())
    }

    /**
     * Plain FlexibleViewHolder; the tap is handled wherever the adapter sends item clicks.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val text: TextView = view.findViewById(R.id.searchHistoryFooterText)
    }
}
