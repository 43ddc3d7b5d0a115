/*
 * A list row for the player's program overview shows one program of one channel and marks it when
 * that program is the one being streamed. Each bound row subscribes to a BehaviorSubject of
 * streaming content. When TV content arrives, the row works out whether its channel and start date
 * match and passes the result to its ViewHolder. The ViewHolder then sets the dimming, the playing
 * markers, the texts and a Glide image with fallbacks. Rows compare by channel id, program name
 * and start date, and the adapter filters them by channel display name.
 */
package com.obteria.tvfellow.programoverview

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.PlayerProgramRowViewBinding
import com.obteria.tvfellow.utils.GlideApp
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import timber.log.Timber

class PlayerProgramRowView constructor(
        var entry: ProgramEntry?,
        var channel: ChannelData?,
        var deviceType: DeviceType = DeviceType.MobileOtt,
        private var header: HeaderItem?,
        val streamContentSubject: BehaviorSubject<StreamingContentType>
    ) :
        AbstractFlexibleItem<PlayerProgramRowView.ViewHolder>(), IFilterable<String>,
        ISectionable<PlayerProgramRowView.ViewHolder, HeaderItem> {


    private val TAG = javaClass.name

    init {
        // Swiping is also forced on by the isSwipeable override further down, which returns true
        // whatever this flag holds.
        isSwipeable = true
    }

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    override fun getHeader(): HeaderItem? {
        return header
    }

    /**
     * Rows are equal only if channel ids match, program names match (two null names count as a
     * match) and the start date is non-null and equal. So two rows that both lack a start date are
     * never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PlayerProgramRowView) {
            if (channel?.id != other.channel?.id) return false
            if (!(entry?.epg?.name.equals(other.entry?.epg?.name))) return false
            if (entry?.epg?.startDate != null && entry?.epg?.startDate!!.equals(other.entry?.epg?.startDate)) {
                return true
            }
            return false
        } else {
            return false
        }
    }

    /**
     * The hash follows which parts are present. With a channel but no entry, it is the system
     * name's hash. With an entry but no channel, it is the epg id hash xor the start date hash.
     * With both, the system name hash is also xored in. Without an epg it stays 0.
     */
    override fun hashCode(): Int {
        var result = 0
        if (entry == null || channel == null) {
            if (channel != null) {
                return channel?.systemName.hashCode() ?: result
            }

            result = if (entry?.epg != null) entry?.epg?.id.hashCode() xor entry?.epg?.startDate.hashCode() else result
            return result
        }


        if (entry?.epg != null) {
            result = entry?.epg?.id.hashCode() xor channel?.systemName.hashCode()
            result = result xor entry?.epg?.startDate.hashCode()
        }

        return result
    }


    /**
     * Matching ignores case and needs a non-empty constraint and a non-empty display name. For
     * example, "bbc" keeps a row whose channel is "BBC One", while an empty constraint rejects
     * every row.
     */
    override fun filter(constraint: String?): Boolean {
        return (!constraint.isNullOrEmpty() && !channel?.displayName.isNullOrEmpty()) && channel?.displayName?.contains(constraint!!, true)!!
    }

    override fun getLayoutRes(): Int {
        return R.layout.player_program_row_view
    }

    /**
     * Creates a new ViewHolder object using the provided View as the object's item view.
     *
     * @param view    The View being used as the items view.
     * @param adapter The adapter instance which is responsible of an extended FlexibleViewHolder.
     */
    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        // The view must be non-null and inflated from player_program_row_view, or the forced
        // unwraps throw.
        val binding = DataBindingUtil.bind<PlayerProgramRowViewBinding>(view!!)
        return ViewHolder(binding!!, view, adapter as FlexibleAdapter<*>)
    }

    /**
     * Binds the data of this item against the given holder's views.
     *
     * @param adapter  The adapter instance which is responsible for this holder.
     * @param holder   the holder instance that will display the data.
     * @param position the adapter position of the given holder.
     * @param payloads a list containing any changes or an empty list for the full content.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
                                holder: ViewHolder?,
                                position: Int,
                                payloads: MutableList<Any>?) {

        // The subject replays its latest value on subscribe, so the row is bound at once with the
        // current stream. Rows bind only through this path, and only for TV content. Other content
        // types leave the holder as it was.
        // One subscription per holder: a recycled holder drops the one of the item it showed before.
        holder?.streamDisposable?.dispose()
        holder?.streamDisposable = streamContentSubject.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (it is StreamingContentTypeTv) {
                        // A stream on a child channel whose parent is this row's channel also
                        // counts as this channel.
                        var isPlaying = (channel != null && it.channel.id == channel?.id) ||
                                it.channel.parentChannel?.id == channel?.id
                        // The start dates must also be equal. A null program start equals a null
                        // epg start.
                        isPlaying = isPlaying && (it.program?.startDate == entry?.epg?.startDate)
                        holder?.bindData(entry?.epg, channel, deviceType, isPlaying)
                    }
                }

    }

    override fun unbindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int) {
        // Disposing here stops stream updates from writing into a holder that has been handed to
        // another item.
        holder?.streamDisposable?.dispose()
    }

    override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int) {
        super.onViewDetached(adapter, holder, position)
    }

    override fun isSwipeable(): Boolean {
        return true
    }

    /**
     * Provide a reference to the views for each data item
     */
    class ViewHolder constructor(view: View?, val adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {

        private lateinit var itemBinding: PlayerProgramRowViewBinding
        /**
         * Set only by bindViewHolder and disposed there and in unbindViewHolder, so each holder
         * has at most one live subscription.
         */
        var streamDisposable: Disposable? = null

        /**
         * The colours are set once when the holder is built, not on every bind, because bindData
         * never changes them.
         */
        constructor(binding: PlayerProgramRowViewBinding, view: View?, adapter: FlexibleAdapter<*>) : this(view, adapter) {

            itemBinding = binding
            itemBinding.programOverviewImageBackground.background = ColorDrawable(Color.TRANSPARENT)

            itemBinding.programOverviewTextName.setTextColor(Color.WHITE)
            itemBinding.time.setTextColor(Color.WHITE)
            itemBinding.duration.setTextColor(Color.WHITE)
            itemBinding.currentPlayingChannelIndicator.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        }

        fun bindData(programEntry: ProgramEntry.Epg?, channel: ChannelData?, deviceType: DeviceType,
                     isPlaying: Boolean) {
            val context = itemBinding.root.context

            // The row is fully opaque only when time-shift watching is allowed and the program has
            // not started yet. A future start or a disallowed program gives 0.3. A null start date
            // with time-shift allowed stays at 1.
            itemBinding.root.alpha = if (Util.isWatchingTimeShiftAllowed(channel, programEntry,
                            deviceType, itemView.context)) {
                if (programEntry?.startDate?.after(Date()) == true) 0.3F else 1f
            } else 0.3F

            // The selection view and the playing indicator both follow isPlaying, and both are
            // reset on every bind so a recycled holder drops a stale mark.
            if (isPlaying) {
                itemBinding.selectedView.visibility = View.VISIBLE
            } else {
                itemBinding.selectedView.visibility = View.GONE
            }

            itemBinding.programEntry = programEntry
            itemBinding.channel = channel
            itemBinding.currentPlayingChannelIndicator.visibility = if (isPlaying) View.VISIBLE else View.GONE
            // A missing program name falls back to the localized no-data label.
            itemBinding.programOverviewTextName.text = programEntry?.name
                    ?: getLabel(context, Label.txt_program_no_data)

            // Both URLs are the prefix from PrefManager plus a path. The program URL is used only
            // in the branch where the image path is non-empty.
            val url = PrefManager.getInstance(context).epgImageUrl + programEntry?.image
            val channelLogoUrl = PrefManager.getInstance(itemView.context).logoImageUrl + channel?.getChannelLogo(true)
            val noImage = context.resources.getDrawable(R.drawable.noimage)
            // This shared request is the last fallback in both the image and the logo chains.
            val noImageRequest = GlideApp.with(context).load(noImage)
                .error(noImage).fitCenter()
            // Fallback order: the program image is center-cropped, a failure loads the channel
            // logo with centerInside, and a further failure shows the noimage drawable.
            if (!programEntry?.image.isNullOrEmpty()) {
                itemBinding.programOverviewImageBackground.setPadding(0, 0, 0, 0)
                val request = GlideApp.with(context).load(url).error(
                    GlideApp.with(context)
                        .load(channelLogoUrl)
                        .error(noImageRequest).centerInside()
                ).centerCrop()
                request.into(itemBinding.programOverviewImageBackground)
            } else {
                val channelImage = channel?.getChannelLogo(true)
                if (!channelImage.isNullOrEmpty()) {
                    // Without a program image, the logo is inset by 30 horizontal and 10 vertical
                    // pixels so it does not touch the edges.
                    itemBinding.programOverviewImageBackground.setPadding(30, 10, 30, 10)
                    val request = GlideApp.with(context).load(channelLogoUrl)
                        .error(noImageRequest).fitCenter()
                    request.into(itemBinding.programOverviewImageBackground)
                } else {
                    // Padding is reset in every branch because a recycled holder may still carry
                    // the logo inset.
                    itemBinding.programOverviewImageBackground.setPadding(0, 0, 0, 0)
                    noImageRequest.into(itemBinding.programOverviewImageBackground)
                }
            }
        }
    }


}
