/*
 * Builds one swipeable list row for a recording in a FlexibleAdapter list, with optional channel
 * logo, context button and date display. The item holds the recording, its channel, its section
 * header and three display flags, and hands them to ViewHolder.bindData each time the adapter
 * binds it. The holder sets up fixed styling once, in its binding constructor: the enlarged touch
 * area, the gradients and the tints. bindData then fills the texts, the badge and the
 * visibilities, and starts a Glide load whose fallbacks run from the programme image to the
 * channel logo to a placeholder. equals, hashCode and filter let the adapter match rows and search
 * them by channel name.
 */
package com.obteria.tvfellow.recording

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.TouchDelegate
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.RecordingEntryViewBinding
import com.obteria.tvfellow.utils.GlideApp
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Calendar

/**
 * List item for one recording, sectioned under a HeaderItem; entry, channel and header may each be
 * null.
 */
class RecordingEntryView(entry: Recording?, channel: ChannelData?, header: HeaderItem?) :
    AbstractFlexibleItem<RecordingEntryView.ViewHolder>(),
    IFilterable<String>,
    ISectionable<RecordingEntryView.ViewHolder, HeaderItem> {

    private val TAG = this.javaClass.name

    /**
     * When false, bindData also dims rows whose recording has ended, and then needs a non-null
     * channel timeshift value.
     */
    private var showChannelLogo: Boolean = true
    private var showContextButton: Boolean = true
    /**
     * Public and mutable; equals, hashCode and filter read these fields at call time, so changing
     * them changes how the adapter matches and filters this item.
     */
    var channel: ChannelData?
    var entry: Recording?
    private var header: HeaderItem? = null
    private var showDate: Boolean = false

    /**
     * Runs for both constructors before the secondary constructor's body, so the flags keep their
     * defaults (logo and context button shown, no date) unless that constructor overrides them.
     */
    init {
        setSwipeable(true)
        this.channel = channel
        this.entry = entry
        this.header = header
    }

    /**
     * Adds control over the three display flags; showDate decides whether the binding's time text
     * includes the date.
     */
    constructor(
        entry: Recording?,
        channel: ChannelData?,
        header: HeaderItem?,
        showChannelLogo: Boolean,
        showContextButton: Boolean,
        showDate: Boolean = false
    ) : this(entry, channel, header) {
        this.showChannelLogo = showChannelLogo
        this.showContextButton = showContextButton
        this.showDate = showDate
    }

    /**
     * Row holder; the primary constructor leaves the binding unset, so rows must be built through
     * the binding constructor as createViewHolder does.
     */
    class ViewHolder(val view: View?, val adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {

        /**
         * Assigned only in the binding constructor; calling bindData on a holder built without it
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var itemBinding: RecordingEntryViewBinding

        constructor(binding: RecordingEntryViewBinding, view: View?, adapter: FlexibleAdapter<*>) : this(view, adapter) {
            itemBinding = binding
            val parent = itemBinding.programOverviewContextButton.parent as View
            // Posted so the hit rectangle is read after the parent has laid out the button. The
            // parent keeps a single touch delegate, so this replaces any delegate already set on
            // it.
            parent.post {
                val touchRect = Rect()
                //get the button's hit rectangle
                itemBinding.programOverviewContextButton.getHitRect(touchRect)
                // enlarge the touch area by 10px on every side
                touchRect.top -= 10
                touchRect.bottom += 10
                touchRect.left -= 10
                touchRect.right += 10
                //let the parent forward touches in the enlarged area to the button
                parent.touchDelegate = TouchDelegate(touchRect, itemBinding.programOverviewContextButton)
            }
            // FlexibleViewHolder is the click listener, so taps on the context button follow the
            // holder's normal click handling.
            itemBinding.programOverviewContextButton.setOnClickListener(this)

            // SRC_ATOP puts the PVR colour over the progress drawable's own shape.
            itemBinding.progressDuration.progressTintMode = PorterDuff.Mode.SRC_ATOP
            itemBinding.progressDuration.progressTintList = ColorStateList.valueOf(ColorManager.pvrColor())

            // Black at alpha 220, then 90, then 0, drawn bottom to top, so the row is darkest
            // under the white texts set below and clear at the top.
            val startColor = Color.argb(220, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            val centerColor = Color.argb(90, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            val endColor = Color.argb(0, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            val gradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,  intArrayOf(startColor, centerColor, endColor))
            itemBinding.gradientConstraintLayout.background = gradient
            // Solid cell colour shows behind the image while it loads or if it fills only part of
            // the view.
            itemBinding.programOverviewImageBackground.background = ColorDrawable(ColorManager.cellBackground())
            itemBinding.programOverviewTextName.setTextColor(Color.WHITE)
            itemBinding.durationText.setTextColor(Color.WHITE)
            itemBinding.seasonEpisodeText.setTextColor(Color.WHITE)

            // Diagonal fade from dark at the top left to transparent at the bottom right, behind
            // the channel text or logo.
            val startLogoColor = Color.argb(220, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            val endLogoColor = Color.argb(0, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            val gradientLogo =
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startLogoColor, endLogoColor))
            itemBinding.channelTextOrLogo.programOverviewLogoLayout.background = gradientLogo

        }

        /**
         * Binds one recording into the reused row; each visibility, padding and text is set on
         * every call because the views keep values from the previous recording.
         */
        fun bindData(
            programEntry: Recording?,
            channel: ChannelData?,
            showChannelLogo: Boolean,
            showContextButton: Boolean,
            showDate: Boolean,
        ) {

            val context = itemBinding.root.context
            // Dims rows that ended before now minus the channel's timeshift window (in seconds).
            // With a window of 3600, a recording that ended 90 minutes ago gets alpha 0.3, and one
            // that ended 30 minutes ago stays at 1.
            if (!showChannelLogo) {
                val now = Calendar.getInstance()
                now.add(Calendar.SECOND, -(channel?.timehiftDurationIncludingFallback!!))
                itemBinding.root.alpha = if (programEntry?.endDate?.before(now.time) == true) {
                    .3f
                } else {
                    1f
                }
            }

            // Loading spinner tinted with the accent colour; it stays visible until a Glide
            // listener hides it.
            itemBinding.imageLoadingProgressbar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)

            itemBinding.programOverviewContextButton.visibility = if(showContextButton) View.VISIBLE else View.GONE

            // Fields read by the data-binding layout expressions; they take effect at
            // executePendingBindings below.
            itemBinding.programEntry = programEntry
            itemBinding.channel = channel
            itemBinding.isChannelLogoVisible = showChannelLogo
            itemBinding.timeWithDate = showDate
            itemBinding.durationText.text = programEntry?.getDurationFormatted()
            // Needs a non-null view, because of the non-null assertion on its context.
            itemBinding.seasonEpisodeText.text = programEntry?.getSeriesText(view?.context!!)
            itemBinding.cardview.setCardBackgroundColor(ColorManager.pvrColor())
            itemBinding.pvrIndicatorTextView.setTextColor(ColorManager.pvrColorText())
            // Reset here and again in the image branches below, because only the logo-only branch
            // pads the image.
            itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
            // A missing recording or name shows the no-data label instead of an empty text.
            itemBinding.programOverviewTextName.text = programEntry?.name ?: getLabel(context, Label.txt_program_no_data)
            itemBinding.programOverviewTextSubname.text = programEntry?.subname ?: getLabel(context, Label.txt_program_no_data)

            // Series schedules hide the duration and the season/episode text entirely; single
            // recordings show them.
            val progressBarVisibility:Int = if (programEntry?.schedule != null) View.GONE else View.VISIBLE
            itemBinding.durationText.visibility = progressBarVisibility
            itemBinding.seasonEpisodeText.visibility = progressBarVisibility

            // INVISIBLE rather than GONE, so the bar keeps its space in the layout for series
            // rows.
            itemBinding.progressDuration.visibility = if (programEntry?.schedule != null) View.INVISIBLE else View.VISIBLE

            // The series label wins over the new label; an empty result hides the badge below.
            val pvrText = if(programEntry?.schedule != null ) getLabel(itemBinding.root.context, Label.txt_pvr_label_series_recording) else if(programEntry?.isNew == true) getLabel(itemBinding.root.context, Label.txt_new_caption) else ""

            if(pvrText.isEmpty()) {
                itemBinding.cardview.visibility = View.GONE
            } else {
                itemBinding.cardview.visibility = View.VISIBLE
                itemBinding.pvrIndicatorText = pvrText
            }

            // Shown before each load; a new recording's image starts with the spinner even if the
            // previous load had finished.
            itemBinding.imageLoadingProgressbar.visibility = View.VISIBLE
            // Full URL is the configured EPG image base plus the image path; a null or empty path
            // gives "" and the image branch is skipped.
            var imgSrc = programEntry?.image?.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(context)
                .epgImageUrl + it } ?: ""
            var logoSrc = channel?.getChannelLogo(true)?.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(itemView.context)
                .logoImageUrl + it } ?: ""
            // With a screen width of 1080 this gives "?width=1080". It is appended only to the URL
            // passed to the channel logo binding, not to the logo URL loaded by Glide below.
            val width = Util.getScreenWidth(context)?.let { "?width=$it" }
            itemBinding.channelTextOrLogo.setLogosrc(logoSrc + (width ?: ""))
            // Applies the pending binding values now instead of on the next frame, so a recycled
            // row does not briefly show the previous recording.
            itemBinding.executePendingBindings()

            // Hides the spinner and reveals the image once any load with this listener succeeds;
            // the placeholder request uses it too.
            val loggingListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on normally, so the next error request or
                    // error drawable still runs.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    itemBinding.imageLoadingProgressbar.visibility = View.GONE
                    itemBinding.programOverviewImageBackground.visibility = View.VISIBLE
                    return false
                }

            }

            // Same as the listener above, but attached only to the logo-only load.
            val loggingListenerLogo = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    itemBinding.imageLoadingProgressbar.visibility = View.GONE
                    itemBinding.programOverviewImageBackground.visibility = View.VISIBLE
                    return false
                }

            }


            // Final fallback shared by all three branches: the bundled no-image drawable.
            val noimage = context.resources.getDrawable(R.drawable.noimage)
            val errorRequest = GlideApp
                .with(context)
                .load(noimage)
                .fitCenter()
                .listener(loggingListener)

            // The chain tries the programme image (cropped to fill), then the logo (centered
            // inside), then the placeholder.
            if (imgSrc.isNotEmpty()) {
                itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                val correctLoad = GlideApp.with(context)
                    .load(imgSrc)
                    .error(GlideApp.with(context).load(logoSrc).error(errorRequest).centerInside())
                    .centerCrop()
                    .listener(loggingListener)
                correctLoad.into(itemBinding.programOverviewImageBackground)
            } else if (logoSrc.isNotEmpty()) {
                val screenWidth = Util.getScreenWidth(context)
                if(screenWidth != null) {
                    // Insets the logo so it sits small in the middle. Width 1080 gives portion 216
                    // and vertPortion 72 (integer division), so the padding is 216 left and right
                    // and 72 top and bottom.
                    val portion = (screenWidth / 5)
                    val vertPortion = (portion / 3)
                    itemBinding.programOverviewImageBackground.setPadding(portion, vertPortion, portion, vertPortion)
                }
                val onlyLogoLoad = GlideApp.with(context)
                    .load(logoSrc)
                    .error(errorRequest)
                    .fitCenter()
                    .listener(loggingListenerLogo)
                onlyLogoLoad.into(itemBinding.programOverviewImageBackground)
            } else {
                // No image and no logo: only the placeholder is loaded.
                itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                errorRequest.into(itemBinding.programOverviewImageBackground)
            }

        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.recording_entry_view
    }

    /**
     * Two rows match when their channel id, recording name and schedule are equal and their start
     * dates are equal. The start-date check is true only when this row's start date is non-null.
     */
    override fun equals(other: Any?): Boolean {
        if (other is RecordingEntryView) {
            val inItem = other as RecordingEntryView?
            var result = this.channel?.id == inItem?.channel?.id
            result = result && this.entry?.name.equals(inItem?.entry?.name)
            result = result && this.entry?.schedule == inItem?.entry?.schedule
            result = result && this.entry?.startDate?.equals(inItem?.entry?.startDate) == true
            return result
        }
        return false
    }

    /**
     * Uses a subset of the fields equals compares, leaving out schedule, so rows that are equal
     * get the same hash.
     */
    override fun hashCode(): Int {
        // XORs entry name, channel id and start date when both are present. If either is
        // missing, it falls back to the available part, or to 0 when both are null.
        val entryData = (this.entry != null && this.channel != null)
        return if (entryData) {
            this.entry?.name.hashCode() xor
                    this.channel?.id.hashCode() xor
                    this.entry?.startDate.hashCode()
        } else if (this.channel != null) {
            this.channel?.id.hashCode()
        } else if (this.entry != null) {
            this.entry?.name.hashCode() xor
                    this.entry?.startDate.hashCode()
        } else 0
    }

    /**
     * Case-insensitive substring match on the channel's display name. A null or empty constraint,
     * or a channel without a display name, returns false.
     */
    override fun filter(constraint: String?): Boolean {
        val summary = this.channel
        return if (!constraint.isNullOrEmpty() && summary?.displayName != null) {
            summary.displayName!!.contains(constraint, true)
        } else {
            false
        }
    }

    /**
     * Binds the inflated recording_entry_view layout; a null view, binding or adapter throws at
     * the non-null assertions.
     */
    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {

        val binding = DataBindingUtil.bind<RecordingEntryViewBinding>(view!!)
        return ViewHolder(
            binding!!,
            view!!,
            adapter!!
        )
    }

    /**
     * Ignores payloads and does a full rebind from this item's current fields each time.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?) {

        holder?.bindData(entry, channel, showChannelLogo, showContextButton, showDate)
    }

    /**
     * Section header used by the adapter to group this row; it can be replaced at any time through
     * setHeader.
     */
    override fun getHeader(): HeaderItem? {
        return header
    }

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    /**
     * Always true, in line with the setSwipeable(true) call in init.
     */
    override fun isSwipeable(): Boolean {
        return true
    }
}
