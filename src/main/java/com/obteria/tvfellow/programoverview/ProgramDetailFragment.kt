/*
 * Fills a detail screen for one program on one channel: title, start time, description, parental
 * rating, cast blocks, an image switcher and a row of context actions such as watch, record and
 * delete. Data enters as a program and channel pair on the activity-scoped SharedProgramViewModel.
 * The observer on that pair hands it to ProgramDetailViewModel.setData, whose channelProgramPair,
 * channelRecordingPair and image streams are then observed to fill the views and recompute which
 * actions show. The channel and programEntry fields cache the last pair for the click callbacks.
 * onSaveInstanceState stores the pair and onActivityCreated posts it back, so a recreated screen
 * refills itself.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ProgramDetailFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import timber.log.Timber
import javax.inject.Inject

/**
 * Registered as the click listener of contextActionView in onCreateView, so the action buttons
 * call the clicked methods at the bottom of this class.
 */
class ProgramDetailFragment : BaseFragment(), ProgramContextActionDialog.ClickListener {

    private lateinit var binding: ProgramDetailFragmentBinding

    private val TAG = javaClass.name

    @Inject
    lateinit var programViewModelFactory: MobileViewModelFactory
    /**
     * Scoped to this fragment, while sharedProgramViewModel is scoped to the activity so a pair
     * posted by another screen is still there when this one observes it.
     */
    private lateinit var programDetailViewModel: ProgramDetailViewModel
    /**
     * Stays null until onActivityCreated; a state save before that stores nothing.
     */
    private var sharedProgramViewModel: SharedProgramViewModel? = null
    /**
     * The same key must be used when writing in onSaveInstanceState and when reading in
     * onActivityCreated.
     */
    private val sharedDataKey = "sharedData"

    /**
     * Copies of the latest shared pair, kept for the click handlers; while null, record, series
     * record and channel clicks do nothing and watch only logs an error.
     */
    private var channel: ChannelData? = null
    private var programEntry: ProgramEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onActivityCreated, because the lateinit factory is read
        // there and would throw if unset.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.program_detail_fragment, container, false)

        binding.contextActionView.setClickListener(this)

        binding.programImageView.setOnClickListener(imageClickListener)
        binding.programImageView.setBackgroundColor(ColorManager.cellBackground())
        binding.channelNoPermissionsText.text = getLabel(Label.txt_channel_no_permissions)
        binding.programDescriptionHeader.text = getLabel(Label.txt_program_description_caption)

        binding.contextActionView.run {
            textViewWatch.text = getLabel(Label.txt_watch)
            textViewResume.text = getLabel(Label.txt_streaming_resume)
            textViewWatchChannel.text = getLabel(Label.txt_to_channel)
            textViewRecord.text = getLabel(Label.txt_record)
            textViewSeriesRecord.text = getLabel(Label.txt_record_series)
            textViewDelete.text = getLabel(Label.txt_pvr_delete_button)
            textViewDetails.text = getLabel(Label.txt_menu_detailview)
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        toolbar?.title = getLabel(Label.txt_details)
        initSupportActionBar(toolbar, false)

        // Five stops from fully opaque primary down through alpha 200, 150 and 100 to 0, so the
        // toolbar fades from top to bottom over the header image.
        binding.toolbar.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                ColorManager.primary(true),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 200),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 150),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 100),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 0)
            )
        )
        binding.mainCollapsingToolbar.setContentScrimColor(ColorManager.primary(true))

        showBackArrowInToolbar()

        // The icon is wrapped and mutated before tinting so the tint stays on this toolbar's copy
        // and is not written into a drawable state shared with other users.
        toolbar?.let {
            val backIcon = it.navigationIcon
            backIcon?.let { icon ->
                val wrapDrawable = DrawableCompat.wrap(icon)
                DrawableCompat.setTint(wrapDrawable.mutate(), ColorManager.primaryText())
                it.navigationIcon = wrapDrawable
            }
        }

        // Shows the program name as the title only while the app bar is fully collapsed and blanks
        // it otherwise.
        val appBarOffsetListener = object : AppBarLayout.OnOffsetChangedListener {
            var isShow = true
            // The -1 sentinel defers reading totalScrollRange to the first callback, after the
            // layout has been measured.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = binding.appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the scroll range; with a range of 400,
                // an offset of -400 sums to 0 and counts as collapsed. isShow makes the blank
                // title get set once per expansion, not on every scroll step.
                if (scrollRange + verticalOffset == 0) {
                    setTitle(programEntry?.epg?.name ?: " ")
                    isShow = true
                } else if (isShow) {
                    setTitle(" ")
                    isShow = false
                }
            }
        }
        binding.appBarLayout.addOnOffsetChangedListener(appBarOffsetListener)

        sharedProgramViewModel =
            ViewModelProvider(requireActivity(), programViewModelFactory)[SharedProgramViewModel::class.java]

        programDetailViewModel =
            ViewModelProvider(this, programViewModelFactory)[ProgramDetailViewModel::class.java]

        // The unchecked cast yields null for anything that is not a Pair, and then nothing is
        // posted; postValue delivers later on the main thread, after the observer below is
        // registered.
        val serializable =
            if (savedInstanceState != null) savedInstanceState.getSerializable(sharedDataKey) else null

        (serializable as? Pair<ProgramEntry, ChannelData>)
            ?.let { sharedProgramViewModel?.sharedData?.postValue(it) }

        // The pair must carry a channel and a program whose epg is set, since the !! operators
        // throw otherwise.
        sharedProgramViewModel?.sharedData?.observe(viewLifecycleOwner) {
            programDetailViewModel.setData(it?.second!!, it.first?.epg!!)
            channel = it.second
            programEntry = it.first

            // Logo URL is the configured prefix followed by the channel's logo path for the
            // current window background color.
            binding.channelTextOrLogo.logosrc =
                "${PrefManager.getInstance(requireContext()).logoImageUrl}${it.second?.getChannelLogo(ColorManager.windowBackground())}"

            // currentTime is the program the player reports as now running on that channel, or the
            // shown entry's epg when it has none.
            val actionVisibility = ContextActionVisibility(
                programEntry = it.first,
                currentTime = playerViewModel.getProgramNow(it.second) ?: it.first?.epg,
                channel = it.second!!,
                deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                showSeriesRecordOnExistingRecording = false,
                context = requireContext()
            )
            binding.contextActionView.setActionVisibility(actionVisibility)
        }

        // Rebuilds the action visibility when the device type changes, using the current shared
        // pair; without a pair yet nothing happens.
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner) {
            sharedProgramViewModel?.sharedData?.value?.let { pair ->
                val actionVisibility = ContextActionVisibility(
                    programEntry = pair.first,
                    currentTime = playerViewModel.getProgramNow(pair.second) ?: pair.first?.epg,
                    channel = pair.second!!,
                    deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                    showSeriesRecordOnExistingRecording = false,
                    context = requireContext()
                )
                binding.contextActionView.setActionVisibility(actionVisibility)
            }
        }

        programDetailViewModel.channelProgramPair.observe(viewLifecycleOwner) {

            val channel = it.first
            val program = it.second
            if (channel != null && program != null) {
                // Uses the channel's systemName, else the one on the program's channel; if both
                // are null the !! throws.
                val entry = ProgramEntry(channel.systemName ?: program.channel?.systemName!!, program)

                val currentTime = playerViewModel.getProgramNow(channel) ?: entry.epg

                val actionVisibility = ContextActionVisibility(
                    programEntry = entry,
                    currentTime = currentTime,
                    channel = channel,
                    deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                    showSeriesRecordOnExistingRecording = false,
                    context = requireContext()
                )
                binding.contextActionView.setActionVisibility(actionVisibility)

                // Checks run in order: adult channel, then a program rating above 0, then a
                // channel rating above 0, else the unrated label. A null rating becomes -1, so
                // with program rating null and channel rating 12 the channel label gets "12"; a
                // rating of 0 counts as unrated.
                val FSKString = when {
                    channel.adult -> {
                        getLabel(Label.txt_adult_locked_content)
                    }
                    program.parentalRating ?: -1 > 0 -> {
                        getLabel(Label.txt_parental_rating_short, program.parentalRating.toString())
                    }
                    channel.parentalRating ?: -1 > 0 -> {
                        getLabel(Label.txt_parental_rating_short, channel.parentalRating.toString())
                    }
                    else -> {
                        getLabel(Label.txt_not_parental_rating_short)
                    }
                }
                // An empty label hides the rating view instead of showing a blank box.
                if (FSKString.isNotEmpty()) {
                    binding.fskInfo.visibility = View.VISIBLE
                    binding.fskInfo.text = FSKString
                } else {
                    binding.fskInfo.visibility = View.GONE
                }

                binding.channelTextOrLogo.channeltext = channel.displayName ?: channel.systemName
            }

            // Runs whenever a program is present, even if the channel is null and the block above
            // was skipped.
            program?.run {
                val duration = getDurationFormatted(false)
                val isSeries = getSeriesText(requireContext(), false)
                details?.run {

                    // Built as "category, duration - series", with each optional part dropped when
                    // null; for example "Drama", "45 min" and "S1 E2" give "Drama, 45 min - S1
                    // E2". Without details the previous text stays.
                    binding.programInfoShort.text =
                                "${category?.let { "$it, " } ?: ""}$duration${if (isSeries != null) " - $isSeries" else ""}"
                }

                binding.programName.text = name
                binding.programSubname.text = subname
                binding.programSubname.visibility = if (subname.isNullOrEmpty()) View.GONE else View.VISIBLE
                binding.textViewStartTime.text = getStartDateFormatted(binding.textViewStartTime, true)
                // The full description is preferred; the short description is used only when
                // details or its description is null.
                binding.programShortDescription.text = details?.description ?: shortDescription

                // Cleared first so each new emission replaces the cast blocks instead of stacking
                // more.
                binding.detailContainer.removeAllViews()
                details?.personsByCategory?.apply {

                    // Each entry pairs a label key with a list of names; names are joined one per
                    // line, and a category with no names adds no block.
                    for (category in this) {
                        var persons = ""
                        for (person in category.second) {
                            persons += "$person\n"
                        }
                        if (persons.isNotEmpty()) {
                            // Inflated with a null parent, so the block root's layout attributes
                            // are not applied and addView gives it the container's default
                            // parameters.
                            val detailBlockLayout = activity?.layoutInflater?.inflate(
                                R.layout.head_body_text_block, null
                            )

                            val divider1 = detailBlockLayout?.findViewById<View>(R.id.view2)
                            val headerText = detailBlockLayout?.findViewById<TextView>(R.id.headerText)
                            val bodyText = detailBlockLayout?.findViewById<TextView>(R.id.bodyText)

                            headerText?.setTextColor(ColorManager.windowBackgroundText())
                            bodyText?.setTextColor(ColorManager.windowBackgroundText())
                            headerText?.text = getLabel(category.first)
                            bodyText?.text = persons

                            divider1?.setBackgroundColor(ColorManager.windowBackgroundText())
                            binding.detailContainer.addView(detailBlockLayout)
                        }
                    }
                }
            }
        }

        // For a recording, visibility is computed from the recording itself rather than from a
        // program entry and the current time.
        programDetailViewModel.channelRecordingPair.observe(viewLifecycleOwner) {
            val channel = it?.first
            val program = it?.second
            if (channel != null && program != null) {
                val actionVisibility = ContextActionVisibility(
                    recording = program,
                    channel = channel,
                    deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                    showSeriesRecordOnExistingRecording = false,
                    context = requireContext()
                )
                binding.contextActionView.setActionVisibility(actionVisibility)
            }
        }


        binding.viewmodel = programDetailViewModel
        // Needed so LiveData expressions inside the layout update while the view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        // The ViewSwitcher asks this factory for its child views; it stays invisible until
        // ProgramImageTarget shows the first loaded image.
        binding.programImageView.setFactory(getFactory(binding.view.context, ImageView.ScaleType.CENTER_CROP))
        binding.programImageView.visibility = View.INVISIBLE
        binding.programImageView.inAnimation = AnimationUtils.loadAnimation(binding.view.context, R.anim.slide_in_right)
        binding.programImageView.outAnimation = AnimationUtils.loadAnimation(binding.view.context, R.anim.slide_out_left)
        // The first image appears without the slide animation; only later switches slide.
        binding.programImageView.setAnimateFirstView(false)
        binding.programName.setTextColor(ColorManager.windowBackgroundText())
        binding.programSubname.setTextColor(ColorManager.windowBackgroundText())
        binding.programDescriptionHeader.setTextColor(ColorManager.windowBackgroundText())
        binding.programShortDescription.setTextColor(ColorManager.windowBackgroundText())
        binding.programInfoShort.setTextColor(ColorManager.windowBackgroundText())
        binding.fskInfo.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewStartTime.setTextColor(ColorManager.windowBackgroundText())
        binding.contextActionView.channelNoPermissionsText.setTextColor(ColorManager.windowBackgroundText())

        programDetailViewModel.image.observe(viewLifecycleOwner) {

            var image: String? = it

            // Without a program image, fall back to the channel logo
            if (image.isNullOrEmpty()) {

                // The switcher is rebuilt with CENTER_INSIDE children so a logo fits whole, and
                // clicks are removed so a logo does not open the image carousel.
                binding.programImageView.apply {
                    removeAllViews()
                    setFactory(getFactory(binding.view.context, ImageView.ScaleType.CENTER_INSIDE))
                    setOnClickListener(null)
                    // Luminance ranges from 0 to 1; below 0.5 the cell background counts as dark,
                    // and that flag picks which logo variant to request.
                    image =
                        "${PrefManager.getInstance(requireContext()).logoImageUrl}${channel?.getChannelLogo(ColorUtils.calculateLuminance(ColorManager.cellBackground()) < 0.5)}"
                }
            }

            if (!image.isNullOrEmpty()) {
                // Glide hands the loaded drawable to ProgramImageTarget, which puts it in the
                // switcher and makes it visible.
                Glide.with(requireContext())
                    .load(image)
                    .into(ProgramImageTarget(binding))
            }
        }

        binding.view.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view3.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view4.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))

        // Only direct children that are AppCompatButtons get the accent colors; other children are
        // left as they are.
        with(binding.contextActionView.linearRootContainer) {

            (0 until childCount).forEach {i ->
                (getChildAt(i) as? AppCompatButton?)?.apply {
                    setBackgroundColor(ColorManager.accent())
                    setTextColor(ColorManager.accentText())
                }
            }
        }
    }

    /**
     * Opens the carousel at the image position the view model last recorded.
     */
    private val imageClickListener = View.OnClickListener {
        val currImage = programDetailViewModel.currImagePos
        replaceCurrentFragment(ImageCarouselFragment.newInstance(currImage), true, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val sharedData = sharedProgramViewModel?.sharedData
        if (sharedData != null) {
            // Stores the current pair, which may be null, under the key read back in
            // onActivityCreated.
            outState.putSerializable(sharedDataKey, sharedData.value)
        }
    }

    /**
     * Each child fills the switcher and uses the given scale type.
     */
    private fun getFactory(context: Context, scaleType: ImageView.ScaleType) =
        ViewSwitcher.ViewFactory {
            ImageView(context).apply {
                this.scaleType = scaleType
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener that reaches into the view model once the view is gone.
        binding.programImageView.setOnClickListener(null)
    }

    /**
     * Records only when both a channel and the entry's epg are known.
     */
    override fun recordClicked(view: View) {
        val theChannel = channel
        if (theChannel != null) {
            val theProgram = programEntry?.epg
            if (theProgram != null) {
                programDetailViewModel.addRecording(theChannel, theProgram)
            }
        }
    }

    override fun watchClicked(view: View) {
        val theChannel = channel
        val theProgram = programEntry
        if (theChannel != null && theProgram != null) {
            requestProgramStream(theChannel, theProgram)
        } else {
            Timber.e("channel or program is null")
        }
    }

    override fun watchChannelClicked(view: View) {
        val theChannel = channel
        if (theChannel != null) {
            requestChannelStream(theChannel)
        }
    }

    override fun resumeClicked(view: View) {
    }

    /**
     * Same checks as recordClicked, but asks the view model for a series recording.
     */
    override fun seriesRecordClicked(view: View) {

        val theChannel = channel
        if (theChannel != null) {
            val theProgram = programEntry?.epg
            if (theProgram != null) {
                programDetailViewModel.addSeriesRecording(theChannel, theProgram)
            }
        }
    }

    override fun deleteClicked(view: View) {
        // No local checks; the view model decides what to delete.
        programDetailViewModel.deleteRecording()
    }

    override fun detailsClicked(view: View) {
    }
}
