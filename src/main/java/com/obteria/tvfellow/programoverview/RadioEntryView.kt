/*
 * Builds one radio-channel row for a FlexibleAdapter-backed RecyclerView, showing the programme on
 * now and the one up next. The item holds both programme entries and the channel. createViewHolder
 * binds the radio_entry_view layout, and bindViewHolder passes the EPG part of each entry, the
 * channel, the enabled flag, the list size and the position to ViewHolder.bindData. bindData fills
 * the binding and recolours it from ColorManager. equals and hashCode let the adapter recognise
 * the same row across updates, and filter supports searching by channel name.
 */
package com.obteria.tvfellow.programoverview

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.RadioEntryViewBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class RadioEntryView(var entryNow: ProgramEntry?,
                var entryNext: ProgramEntry?,
                var channel: ChannelData?,
                val enabled: Boolean,
                val listSize: Int) : AbstractFlexibleItem<RadioEntryView.ViewHolder>(), IFilterable<String> {

  private val TAG:String = javaClass.name

  private var header: HeaderItem? = null
  private var showChannelLogo = true

  // Equal when on the same channel with the same current programme (name and start date)
  override fun equals(other: Any?): Boolean {
    if (other !is RadioEntryView) return false

    // Short-circuiting puts the start-date check last. Missing programmes, EPG data or start dates
    // compare equal to each other.
    return this.channel?.id == other.channel?.id &&
        entryNow?.epg?.name.equals(other.entryNow?.epg?.name) &&
        entryNow?.epg?.startDate == other.entryNow?.epg?.startDate

  }

  /**
   * The result depends on which fields are present. With both entry and channel it is the hash of
   * the EPG id, XORed with the hashes of the channel's systemName and the start date; it stays 0
   * when the EPG id is null. With only the channel it is the systemName hash. With only the entry
   * it is the EPG id hash XORed with the start date hash. With neither it is 0.
   */
  override fun hashCode(): Int {

    var hc = 0
    if (entryNow != null && channel != null) {
      val epgId = entryNow?.epg?.id
      epgId?.let { id ->
        hc = id.hashCode()
        hc = hc xor (channel?.systemName?.hashCode() ?: 0)
        hc = hc xor (entryNow?.epg?.startDate?.hashCode() ?: 0)
      }
      return hc
    }
    if (channel != null) {
      hc = hc xor (channel?.systemName?.hashCode() ?: 0)
      return hc
    }
    if (entryNow != null) {
      val epgId = entryNow?.epg?.id
      epgId?.let { id ->
        hc = id.hashCode()
        hc = hc xor (entryNow?.epg?.startDate?.hashCode() ?: 0)
      }
    }
    return hc
  }

  /**
   * A null or empty constraint, or a channel without a display name, matches nothing. Otherwise
   * matching is a case-insensitive substring test, so "fm" matches "Radio FM".
   */
  override fun filter(constraint: String?): Boolean {
    if (constraint.isNullOrEmpty()) return false
    val channelName = channel?.displayName
    if (channelName.isNullOrEmpty()) return false
    return channelName.contains(constraint, true)
  }

  override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
    // The view must be the root of the data-binding layout from getLayoutRes; bind returns null
    // otherwise, and the !! then throws.
    val binding: RadioEntryViewBinding = DataBindingUtil.bind(view)!!
    return ViewHolder(binding, view, adapter)
  }

  override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder?, position: Int, payloads: List<Any>) {
    holder?.bindData(entryNow?.epg, entryNext?.epg, channel, enabled, listSize, position)
  }

  override fun getLayoutRes(): Int {
    return R.layout.radio_entry_view
  }

  class ViewHolder(view: View?, val adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {

    private lateinit var itemBinding: RadioEntryViewBinding

    /**
     * Only this constructor sets itemBinding, so bindData needs holders built through it. The root
     * click listener hands clicks to FlexibleViewHolder, and the two headlines are set once here
     * because they are the same on every row.
     */
    constructor(binding: RadioEntryViewBinding, view: View?, adapter: FlexibleAdapter<*>) : this(view, adapter) {
      itemBinding = binding
      binding.root.setOnClickListener(this)
      with(itemBinding) {
        headlineNow.text = view?.context?.getLabel(Label.txt_now_on)
        headlineNext.text = view?.context?.getLabel(Label.txt_program_next)
      }
    }

    fun bindData(nowEntry: ProgramEntry.Epg?, nextEntry: ProgramEntry.Epg?, channel: ChannelData?, enabled: Boolean, listSize: Int, position: Int) {
      with(itemBinding) {
        // Disabled rows are drawn at 30% opacity.
        cellbackground.setAlpha(if (enabled) 1f else 0.3f)
        entryNow = nowEntry
        entryNext = nextEntry
        this.channel = channel
        // The row number prefix comes from Util and is sized from the list size, followed by two
        // spaces and the channel's display name.
        channelName.text = "${Util.formatSorterWithLeadingZeros(listSize, position, 3)}  " + channel?.displayName
        radioProgramNameNow.text = nowEntry?.name ?: root.context.getLabel(Label.txt_program_no_data)
        radioProgramNameNext.text = nextEntry?.name ?: root.context.getLabel(Label.txt_program_no_data)
        // When an entry is null, its time text is cleared.
        timeNow.text = nowEntry?.let {
          it.getStartTimeFormatted() + " - " + it.getDurationFormatted()
        } ?: ""
        timeNext.text = nextEntry?.let {
          it.getStartTimeFormatted() + " -  " + it.getDurationFormatted()
        } ?: ""

        cellbackground.setCardBackgroundColor(ColorManager.cellBackground())

        // The logo address is the stored base URL followed by the channel's logo path, which is
        // chosen for the current cell background colour.
        channelTextOrLogo?.logosrc = "${PrefManager.getInstance(itemView.context).logoImageUrl}${channel?.getChannelLogo(ColorManager.cellBackground())}"
        headlineNow.setTextColor(ColorManager.cellBackgroundText())
        headlineNext.setTextColor(ColorManager.cellBackgroundText())
        timeNow.setTextColor(ColorManager.cellBackgroundText())
        timeNext.setTextColor(ColorManager.cellBackgroundText())
        radioProgramNameNow.setTextColor(ColorManager.cellBackgroundText())
        radioProgramNameNext.setTextColor(ColorManager.cellBackgroundText())
        channelName.setTextColor(ColorManager.cellBackgroundText())

        // Applies the bound variables at once, so a recycled row does not show its previous
        // channel's data until the next frame.
        executePendingBindings()
      }
    }
  }
}
