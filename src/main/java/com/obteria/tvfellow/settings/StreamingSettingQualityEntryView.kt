/*
 * Describes a FlexibleAdapter row for one streaming quality. Equality and hash use only the
 * quality, so two rows for the same quality count as equal whatever their selected flag. Binding
 * paints the row in ColorManager colours, picks the label by quality and sets the radio check from
 * selected.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One row of SettingsMobileNetworkQualityFragment: a streaming quality and whether it is the chosen
 * one (a checked radio button).
 */
class StreamingSettingQualityEntryView(val streamingSettingQuality: StreamingSettingQuality, val selected: Boolean) :
    AbstractFlexibleItem<StreamingSettingQualityEntryView.ViewHolder>() {

    /**
     * The selected flag is left out, matching hashCode, so equals and hashCode stay consistent.
     */
    override fun equals(other: Any?): Boolean =
        other is StreamingSettingQualityEntryView && other.streamingSettingQuality == streamingSettingQuality

    override fun hashCode(): Int = streamingSettingQuality.hashCode()

    /**
     * Uses the choice-row layout; the ViewHolder expects choiceName and choiceCheck in it.
     */
    override fun getLayoutRes(): Int = R.layout.setting_choice_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    /**
     * Colours are set on every bind, so a recycled row always takes the current ColorManager
     * values. The when is exhaustive over the three qualities, so a new StreamingSettingQuality
     * must get a label here.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        holder.name.setTextColor(ColorManager.cellBackgroundText())
        holder.name.text = when (streamingSettingQuality) {
            StreamingSettingQuality.LOW -> getLabel(Label.txt_setting_streaming_quality_low)
            StreamingSettingQuality.MEDIUM -> getLabel(Label.txt_setting_streaming_quality_standard)
            StreamingSettingQuality.HIGH -> getLabel(Label.txt_setting_streaming_quality_best)
        }
        holder.check.buttonTintList = ColorStateList.valueOf(ColorManager.accent())
        holder.check.isChecked = selected
    }

    /**
     * Looks up the two views once per holder instead of on every bind.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.choiceName)
        val check: RadioButton = view.findViewById(R.id.choiceCheck)
    }
}
