/*
 * Shows one static explanatory text row under the mobile-quality options. All its content comes
 * from a string resource and ColorManager at bind time, so every instance is interchangeable.
 */
package com.obteria.tvfellow.settings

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
 * The footer under the mobile-quality choices: what the choice means (it applies to streaming over
 * the mobile network only).
 */
class MobileQualityDescriptionFooter : AbstractFlexibleItem<MobileQualityDescriptionFooter.ViewHolder>() {

    /**
     * Every instance is equal and shares the class hash, so the adapter keeps a single footer when
     * the list is refreshed.
     */
    override fun equals(other: Any?): Boolean = other is MobileQualityDescriptionFooter

    override fun hashCode(): Int = javaClass.hashCode()

    override fun getLayoutRes(): Int = R.layout.mobile_quality_description_footer

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Text colour follows the window background, not the cell colours used by the choice rows.
        holder.description.setTextColor(ColorManager.windowBackgroundText())
        // The text is resolved from the string resource at bind time, so it follows the current
        // locale.
        holder.description.setText(R.string.settings_mobile_quality_description)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val description: TextView = view.findViewById(R.id.qualityDescription)
    }
}
