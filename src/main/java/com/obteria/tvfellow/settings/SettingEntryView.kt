/*
 * Builds one row of a FlexibleAdapter settings list, either from a SettingItem or as a
 * header-style row from plain text. getLayoutRes picks the layout from viewType and the item's
 * type, and createViewHolder maps that layout to a holder class. bindViewHolder then fills the
 * holder, relying on the class that the same layout chose. Switch rows write the user's toggle
 * back into the SettingItem's value and pass it to the item's listener with its tagID. Colors are
 * read from ColorManager on every bind, so rows use whatever it returns at that moment.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * viewType decides the kind of row; entry supplies the name, value, badge and enabled state for
 * ITEM rows, and text is the caption for the other kinds.
 */
class SettingEntryView constructor(
    val viewType: Companion.EntryViewType,
    val entry: SettingsFragment.SettingItem?,
    val text: String?
) : AbstractFlexibleItem<FlexibleViewHolder>() {

    companion object {
        /**
         * HEADER, FOOTER and SPACE all get the header layout and show text; only ITEM reads entry.
         */
        enum class EntryViewType {
            ITEM, HEADER, FOOTER, SPACE
        }
    }

    /**
     * Two rows are equal only when this row's entry is non-null and equals the other's entry, so a
     * row whose entry is null never compares equal.
     */
    override fun equals(other: Any?): Boolean =
        (other is SettingEntryView && entry?.equals(other.entry) == true)

    override fun getLayoutRes(): Int =
        if (viewType == EntryViewType.ITEM) {
            // A SWITCH item gets the switch layout; every other item type falls back to the
            // text-value layout.
            if (entry?.type == SettingsFragment.SettingViewType.SWITCH) {
                R.layout.setting_entry_switch
            } else {
                R.layout.setting_entry_item
            }
        } else {
            R.layout.setting_header_item
        }

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): FlexibleViewHolder =
        when (layoutRes) {
            R.layout.setting_entry_item -> ViewHolderTextValue(view, adapter)
            R.layout.setting_entry_switch -> ViewHolderSwitch(view, adapter)
            R.layout.setting_header_item -> ViewHolderHeader(view, adapter)
            else -> { ViewHolderTextValue(view, adapter) }
        }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: FlexibleViewHolder, position: Int, payloads: MutableList<Any>?) {
        if (viewType == EntryViewType.ITEM) {
            val itemHolder = holder as? ItemBaseViewHolder
            if (itemHolder != null) {
                itemHolder.root?.setBackgroundColor(ColorManager.cellBackground())
                itemHolder.name.setTextColor(ColorManager.cellBackgroundText())
                itemHolder.name.text = entry?.name
                // Sets the item's own isEnabled as well as the view's; the alpha lines read it, so
                // a disabled entry draws its name and value at half opacity.
                isEnabled = entry?.isEnabled == true
                itemHolder.root?.isEnabled = entry?.isEnabled == true
                itemHolder.name.alpha = if (isEnabled) 1.0f else 0.5f
                //알림뱃지, 카운트 표시
                entry?.badgeValue?.let {
                    itemHolder.badge?.text = entry.badgeValue.toString()
                    if (it>0) {
                        itemHolder.badge?.visibility = View.VISIBLE
                    } else {
                        itemHolder.badge?.visibility = View.INVISIBLE
                    }
                }
            }
            when (holder) {
                is ViewHolderTextValue -> {
                    holder.textViewValue?.text = entry?.value as? String
                    holder.textViewValue?.setTextColor(ColorManager.cellBackgroundText())
                    holder.textViewValue?.alpha = if (!isEnabled) 0.5f else 1.0f
                }
                is ViewHolderSwitch -> {
                    // A value that is not a Boolean shows the switch as off. The earlier bind's
                    // listener is removed first, so setting the value reports no change.
                    holder.switchButton?.setOnCheckedChangeListener(null)
                    holder.switchButton?.isChecked = entry?.value as? Boolean ?: false
                    // A user toggle stores the new Boolean back into entry.value, so a later
                    // rebind shows it, then reports it to the listener with the entry's tagID.
                    holder.switchButton?.setOnCheckedChangeListener{
                            _, isChecked ->
                        entry?.value = isChecked
                        if (entry?.listener != null) {
                            entry.listener?.onSwitchChanged(entry.tagID, isChecked)
                        }
                    }

                    // In the checked state, track and thumb both use the accent color; unchecked,
                    // the track uses the window background and the thumb uses the primary text
                    // color.
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf (-android.R.attr.state_checked))
                    val trackTint = intArrayOf(ColorManager.accent(), ColorManager.windowBackground())
                    val thumbTint = intArrayOf(ColorManager.accent(), ColorManager.primaryText())
                    holder.switchButton?.trackTintList  = ColorStateList(states, trackTint)
                    holder.switchButton?.thumbTintList = ColorStateList(states, thumbTint)
                }
            }
        } else {
            // Any non-ITEM row was given the header layout, so its holder is a ViewHolderHeader; a
            // null text shows an empty caption.
            val headerHolder = holder as ViewHolderHeader
            headerHolder.name.setTextColor(ColorManager.windowBackgroundText())
            headerHolder.name.text = text ?: ""
        }
    }

    open class ItemBaseViewHolder(view: View?, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(view, adapter) {
        var root: View? = view?.findViewById(R.id.settingEntryRoot)
        /**
         * name is required, since view!! and the cast fail if the view or its settingEntryName
         * child is missing, while root and badge stay null when absent.
         */
        var name: TextView = view!!.findViewById<View>(R.id.settingEntryName) as TextView
        var badge =  view?.findViewById<View>(R.id.badge) as? TextView
    }

    class ViewHolderTextValue(view: View?, adapter: FlexibleAdapter<*>): ItemBaseViewHolder(view, adapter) {
        var textViewValue: TextView? = view?.findViewById<TextView>(R.id.textValue)
    }

    class ViewHolderSwitch(view: View?, adapter: FlexibleAdapter<*>): ItemBaseViewHolder(view, adapter) {
        var switchButton: SwitchCompat? = view?.findViewById<SwitchCompat>(R.id.switchButton)
    }

    class ViewHolderHeader(view: View?, adapter: FlexibleAdapter<*>): FlexibleViewHolder(view, adapter) {
        var root: View? = view?.findViewById(R.id.settingEntryRoot)
        var name: TextView = view!!.findViewById<View>(R.id.settingEntryName) as TextView
    }
}
