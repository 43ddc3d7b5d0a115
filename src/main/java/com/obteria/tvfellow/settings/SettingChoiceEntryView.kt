/*
 * A generic FlexibleAdapter row for one option of a settings page, carrying the option's value,
 * its title and whether it is checked. Bind draws the title and a radio button tinted with the
 * accent colour. Identity rests on the value alone, so a rebuilt list with new titles or checks
 * maps onto the same rows.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One row of a one-of-many settings page (the SD fallback, the FSK level): its title and whether it
 * is the chosen one; value is what choosing it sets.
 */
class SettingChoiceEntryView<T>(val value: T, val title: String, val selected: Boolean) :
    AbstractFlexibleItem<SettingChoiceEntryView.ViewHolder>() {

    /**
     * Only value counts; title and selected are ignored, so two rows with the same value are the
     * same item. The star projection is needed because T is erased at runtime.
     */
    override fun equals(other: Any?): Boolean = other is SettingChoiceEntryView<*> && other.value == value

    /**
     * A null value hashes to 0, consistent with equals treating two null values as equal.
     */
    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun getLayoutRes(): Int = R.layout.setting_choice_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        holder.name.setTextColor(ColorManager.cellBackgroundText())
        holder.name.text = title
        // The radio button tint is set per bind from the accent colour, so it follows ColorManager
        // on rebind.
        holder.check.buttonTintList = ColorStateList.valueOf(ColorManager.accent())
        // Set on every bind so a recycled holder never keeps the check of an earlier row.
        holder.check.isChecked = selected
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.choiceName)
        val check: RadioButton = view.findViewById(R.id.choiceCheck)
    }
}
