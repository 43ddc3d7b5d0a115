/*
 * Renders one programme row through data binding, for a FlexibleAdapter list that groups rows
 * under HeaderItem sections. createViewHolder binds the layout. bindViewHolder passes the entry's
 * EPG and the item's flags to ViewHolder.bindData. bindData sets the binding variables, colours,
 * logo, image and dimming, then flushes the binding. equals and hashCode give the adapter
 * programme identity.
 */
package com.obteria.tvfellow.programoverview

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Date

/**
 * One programme of a channel in the lists of the channels tab, a channel's days and the search
 * results, under a [HeaderItem]. [isSearchEntry] shows the date with the time (results span days);
 * [isLive] dims the programmes that can't be watched now (not started, or outside the channel's
 * timeshift). [isShownFefa] is kept as the callers give it.
 */
class ProgramEntryView(
    var entry: ProgramEntry?,
    var channel: ChannelData?,
    private var header: HeaderItem?,
    val isSearchEntry: Boolean = false,
    val isLive: Boolean = false,
    val isShownFefa: Boolean = false
) : AbstractFlexibleItem<ProgramEntryView.ViewHolder>(), ISectionable<ProgramEntryView.ViewHolder, HeaderItem> {

    /**
     * The getter and setter let the adapter read and reassign the row's section.
     */
    override fun getHeader(): HeaderItem? = header

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    // The same programme (id and start) on the same channel
    override fun equals(other: Any?): Boolean =
        other is ProgramEntryView && channel?.id == other.channel?.id &&
            entry?.epg?.id == other.entry?.epg?.id && entry?.epg?.startDate == other.entry?.epg?.startDate

    /**
     * XORs the same fields that equals compares, so equal items always hash alike. Null parts
     * count as 0.
     */
    override fun hashCode(): Int =
        (channel?.id ?: 0) xor (entry?.epg?.id?.hashCode() ?: 0) xor (entry?.epg?.startDate?.hashCode() ?: 0)

    override fun getLayoutRes(): Int = R.layout.program_entry_view_constraint

    /**
     * bind returns null for a view that is not a data-binding layout, and the !! then throws.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(DataBindingUtil.bind(view)!!, view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder,
                                position: Int, payloads: MutableList<Any>) {
        // isSearchEntry becomes withDate and isLive becomes dimUnwatchable. isShownFefa is not
        // passed on.
        holder.bindData(entry?.epg, channel, isSearchEntry, isLive)
    }

    class ViewHolder(private val itemBinding: ProgramEntryViewConstraintBinding, view: View, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {

        init {
            // The context button reaches the adapter's click listener with its own id.
            itemBinding.programOverviewContextButton.setOnClickListener(this)
        }

        /**
         * Sets the text, colours, alpha and image on every call, so a recycled holder does not
         * keep them from its previous row.
         */
        fun bindData(epg: ProgramEntry.Epg?, channel: ChannelData?, withDate: Boolean, dimUnwatchable: Boolean) {
            val context = itemView.context
            val prefs = PrefManager.getInstance(context)
            with(itemBinding) {
                programEntry = epg
                this.channel = channel
                isChannelLogoVisible = true
                timeWithDate = withDate
                // A missing EPG or name shows the no-data label.
                programOverviewTextName.text = epg?.name ?: getLabel(context, Label.txt_program_no_data)
                pvrIndicatorTextView.text = getLabel(context, Label.txt_record)
                // The logo is chosen for the current cell background colour and prefixed with the
                // logo URL. With no channel it stays null.
                channelTextOrLogo.logosrc = channel?.let { prefs.logoImageUrl + it.getChannelLogo(ColorManager.cellBackground()) }
                cellbackground.setCardBackgroundColor(ColorManager.cellBackground())
                programOverviewTextName.setTextColor(ColorManager.cellBackgroundText())
                time.setTextColor(ColorManager.cellBackgroundText())
                duration.setTextColor(ColorManager.cellBackgroundText())
                // Dims to 30% only when dimUnwatchable is set and the programme either starts
                // after now or lies outside the timeshift allowed for MobileOtt. A started
                // programme within timeshift stays at 1, as does every row with isLive false.
                root.alpha = if (dimUnwatchable && (epg?.startDate?.after(Date()) == true ||
                        !Util.isWatchingTimeShiftAllowed(channel, epg, DeviceType.MobileOtt, context))) 0.3f else 1f

                imageLoadingProgressbar.visibility = View.GONE
                val image = epg?.image
                // A null or empty image name loads the noimage drawable directly, so no URL is
                // built from the bare prefix.
                if (image.isNullOrEmpty()) {
                    Glide.with(programOverviewImageBackground).load(R.drawable.noimage).into(programOverviewImageBackground)
                } else {
                    Glide.with(programOverviewImageBackground).load(prefs.epgImageUrl + image)
                        .error(R.drawable.noimage).centerCrop().into(programOverviewImageBackground)
                }
                // Applies the binding variables now instead of on the next frame, so the row is
                // measured with its new content.
                executePendingBindings()
            }
        }
    }
}
