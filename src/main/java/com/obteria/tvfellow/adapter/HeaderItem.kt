package com.obteria.tvfellow.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A section header (layout header_title_item): its title, and either a delete button
 * (showDeleteButton: a series' season in RecordingListFragment) or, once setShowMoreButton was
 * called (RecordingOverviewFragment's sections that open their full list), a "more" arrow when
 * there is more to show. A tap on the delete button reaches the adapter's item-click listener with
 * the button as view. tag carries what the caller needs back (a season number, a date).
 */
class HeaderItem(
    val id: String,
    title: String?,
    @LayoutRes private val resLayout: Int = R.layout.header_title_item,
    private val showDeleteButton: Boolean = false
) : AbstractHeaderItem<HeaderItem.ViewHolder>() {

    private var titleText: String? = title
    private var showMoreButton: Boolean? = null
    var tag: Any? = null

    fun getTitle(): String? = titleText

    fun setTitle(title: String?) {
        titleText = title
    }

    fun setShowMoreButton(show: Boolean) {
        showMoreButton = show
    }

    override fun getLayoutRes(): Int = resLayout

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>?) {
        holder.title.text = titleText
        holder.title.setTextColor(ColorManager.windowBackgroundText())
        holder.deleteButton.visibility = if (showDeleteButton && showMoreButton == null) View.VISIBLE else View.GONE
        holder.deleteButton.setColorFilter(ColorManager.windowBackgroundText())
        holder.moreButton.visibility = if (showMoreButton == true) View.VISIBLE else View.GONE
        holder.moreButton.setColorFilter(ColorManager.windowBackgroundText())
    }

    override fun equals(other: Any?): Boolean = other is HeaderItem && other.id == id

    override fun hashCode(): Int = id.hashCode()

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val title: TextView = view.findViewById(R.id.headerTitle)
        val deleteButton: ImageButton = view.findViewById(R.id.headerDeleteButton)
        val moreButton: ImageView = view.findViewById(R.id.headerMoreButton)

        init {
            deleteButton.setOnClickListener(this)
        }
    }
}
