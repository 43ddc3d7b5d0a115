/*
 * Shows one SearchService.HistoryItem through a data-binding layout. The holder wires the delete
 * button to itself and sets colours once at creation, so a bind only writes the query text.
 * Equality and hash follow the wrapped history item.
 */
package com.obteria.tvfellow.search

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.SearchHistoryItemBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One earlier query of the search history: a tap searches it again, its delete button removes it
 * (both reach the adapter's click listener, the button with its own id).
 */
class SearchHistoryItemView(val historyItem: SearchService.HistoryItem?) : AbstractFlexibleItem<SearchHistoryItemView.ViewHolder>() {

    /**
     * Rows match when their history items are equal; a null item hashes to 0.
     */
    override fun equals(other: Any?): Boolean = other is SearchHistoryItemView && other.historyItem == historyItem

    override fun hashCode(): Int = historyItem?.hashCode() ?: 0

    override fun getLayoutRes(): Int = R.layout.search_history_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(DataBindingUtil.bind(view)!!, view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>) {
        // A null history item leaves the text empty.
        holder.binding.historyText.text = historyItem?.value
    }

    class ViewHolder(val binding: SearchHistoryItemBinding, view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * Runs once per holder, so the listener and colours do not depend on the bound item and
         * are not reset on rebind.
         */
        init {
            binding.deleteButton.setOnClickListener(this)
            binding.historyText.setTextColor(ColorManager.windowBackgroundText())
            binding.deleteButton.setColorFilter(ColorManager.windowBackgroundText())
        }
    }
}
