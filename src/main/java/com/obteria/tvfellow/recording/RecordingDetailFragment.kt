/*
 * Shows the details of one recording: name, channel, start time, description, age rating, image
 * and a row of context actions. The recording and its channel arrive as a pair from an
 * activity-scoped SharedRecordingViewModel. That pair is passed to a fragment-scoped
 * ProgramDetailViewModel, whose LiveData then fill the views. Images load through Glide, trying
 * the program image, then the channel logo, then a placeholder drawable. Button clicks come back
 * through ProgramContextActionDialog.ClickListener; watch and resume use the recording kept in a
 * field, and delete goes to the view model.
 */
package com.obteria.tvfellow.recording

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.RecordingDetailFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.GlideApp
import javax.inject.Inject

class RecordingDetailFragment : BaseFragment(), ProgramContextActionDialog.ClickListener {

    private val TAG = javaClass.name

    /**
     * Created in onActivityCreated and scoped to this fragment, so it lasts as long as the
     * fragment does.
     */
    private lateinit var programDetailViewModel: ProgramDetailViewModel
    /**
     * Set by the recordingLiveData observer. It stays null until that observer first fires, so the
     * watch and resume handlers and the toolbar title do nothing useful before then.
     */
    private var recording: Recording? = null
    /**
     * Set by the sharedRecording observer. The image loading code reads it to build the channel
     * logo URL.
     */
    private var channel: ChannelData? = null
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    @Inject lateinit var viewModelFactory: MobileViewModelFactory

    lateinit var binding: RecordingDetailFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills viewModelFactory. onActivityCreated needs it for both ViewModelProvider lookups,
        // so injection has to happen in onCreate, before those lookups run.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.recording_detail_fragment, container, false)

        // Clicks on the context action buttons are sent to the ClickListener overrides at the end
        // of this class.
        binding.contextActionView.setClickListener(this)

        binding.channelNoPermissionsText.text = getLabel(Label.txt_channel_no_permissions)
        binding.programDescriptionHeader.text = getLabel(Label.txt_program_description_caption)

        binding.contextActionView.textViewWatch.text = getLabel(Label.txt_watch)
        binding.contextActionView.textViewResume.text = getLabel(Label.txt_streaming_resume)
        binding.contextActionView.textViewWatchChannel.text = getLabel(Label.txt_to_channel)
        binding.contextActionView.textViewRecord.text = getLabel(Label.txt_record)
        binding.contextActionView.textViewSeriesRecord.text = getLabel(Label.txt_record_series)
        binding.contextActionView.textViewDelete.text = getLabel(Label.txt_pvr_delete_button)
        binding.contextActionView.textViewDetails.text = getLabel(Label.txt_menu_detailview)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getLabel(Label.txt_details)
        initSupportActionBar(toolbar, false)
        // Fades the toolbar from the primary colour as given, through alpha 200, 150 and 100, down
        // to alpha 0. This keeps the navigation icon readable over the image behind it.
        binding.toolbar.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(ColorManager.primary(true),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 200),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 150),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 100),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 0))
        )
        binding.mainCollapsingToolbar.setContentScrimColor(ColorManager.primary(true))
        showBackArrowInToolbar()
        // The navigation icon is wrapped and mutated before it is tinted. This keeps the tint from
        // reaching other users of the same drawable.
        toolbar?.navigationIcon?.let {
            DrawableCompat.wrap(it).let { wrapDrawable ->
                DrawableCompat.setTint(wrapDrawable.mutate(), ColorManager.primaryText())
                toolbar.navigationIcon = wrapDrawable
            }
        }
        // Shows the recording name as the title only while the app bar is fully collapsed. For
        // example, with a totalScrollRange of 400, an offset of -400 gives a sum of 0 and the name
        // is shown. The first non-collapsed offset blanks the title once, because isShow starts
        // out true.
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var scrollRange = -1
            var isShow = true
            override fun onOffsetChanged(appBar: AppBarLayout, verticalOffset: Int) {
                // totalScrollRange is read on the first callback only. After that it is cached.
                if (scrollRange == -1) {
                    scrollRange = binding.appBarLayout.totalScrollRange
                }
                if (scrollRange + verticalOffset == 0) {
                    // Falls back to a single space when there is no recording yet.
                    setTitle(recording?.name ?: " ")
                    isShow = true
                } else if (isShow) {
                    setTitle(" ")
                    isShow = false
                }
            }
        })

        // Scoped to the activity, so this fragment reads the same instance as whatever screen set
        // the shared recording.
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)
        programDetailViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)

        // When the pair is null, the detail view model is not updated. The logo and action
        // visibility are still recomputed, using null values for the recording and the channel.
        sharedRecordingViewModel.sharedRecording.observe(viewLifecycleOwner){
            it?.let { (recording, channel) ->
                programDetailViewModel.setData(recording, channel)
                this.channel = channel
            }
            binding.channelTextOrLogo.setLogosrc(PrefManager.getInstance(requireContext()).logoImageUrl + it?.second?.getChannelLogo(ColorManager.windowBackground(true)))

            // The four false flags and the MobileOtt default for a missing device type are passed
            // to ContextActionVisibility as they stand.
            val visibility = ContextActionVisibility(
                it?.first,
                it?.second,
                mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                false,
                false,
                false,
                false,
                requireContext()
            )
            binding.contextActionView.setActionVisibility(visibility)
        }

        // Recomputes the action visibility when the emission device type changes. It uses the
        // latest shared pair, and does nothing if no pair has been set yet.
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner){
            sharedRecordingViewModel.sharedRecording.value?.let { (recording, channel) ->
                val visibility = ContextActionVisibility(
                    recording,
                    channel,
                    mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                    false,
                    false,
                    false,
                    false,
                    requireContext()
                )
                binding.contextActionView.setActionVisibility(visibility)
            }
        }

        programDetailViewModel.uiCommand.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Any command other than CloseFragment is ignored here.
            if (it is ProgramDetailViewModel.Command.CloseFragment) {
                activity?.onBackPressed()
            }
        })

        programDetailViewModel.channelRecordingPair.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Both parts of the pair must be present; otherwise the age-rating view is left as it
            // is.
            if (it?.first != null && it.second !=null) {
                // Picks the rating text in this order: adult lock on the first element, then the
                // second element's parentalRating, then the first element's. Elvis binds tighter
                // than >, so a null rating becomes -1 and fails the test. For example, a
                // second-element rating of 12 gives the short parental-rating label with "12".
                val fsk =
                    if (it.first?.adult == true) {
                        getLabel(Label.txt_adult_locked_content)
                    } else if (it.second?.parentalRating ?: -1 > 0) {
                        getLabel( Label.txt_parental_rating_short, it.second?.parentalRating.toString())
                    } else if (it.first?.parentalRating ?: -1 > 0) {
                        getLabel( Label.txt_parental_rating_short, it.first?.parentalRating.toString())
                    } else {
                        getLabel(Label.txt_not_parental_rating_short)
                    }

                // A label that resolves to empty text hides the view instead of showing a blank
                // line.
                if (fsk.isNotEmpty()) {
                    binding.fskInfo.visibility = View.VISIBLE
                    binding.fskInfo.text = fsk
                } else {
                    binding.fskInfo.visibility = View.GONE
                }

                // A scheduled recording shows no FSK.
                if (it.second?.schedule != null) binding.fskInfo.visibility = View.GONE
            }
        })

        // Setting lifecycleOwner lets the LiveData bound in the layout update the views on their
        // own.
        binding.viewmodel = programDetailViewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // The main view fill. It also stores the recording in the field that the toolbar title and
        // the watch and resume handlers read.
        programDetailViewModel.recordingLiveData.observe(viewLifecycleOwner, Observer {
            recording = it

            binding.programName.text = it.name

            binding.channelTextOrLogo.setChanneltext(it.channel?.displayName ?: it.chName ?: "")

            binding.programSubname.text = it.subname
            binding.programSubname.visibility = if (it.subname.isNullOrEmpty()) View.GONE else View.VISIBLE

            binding.textViewStartTime.text = it.getStartDateFormatted(binding.textViewStartTime, false)

            // The longer details description wins over shortDescription when it is present.
            binding.programShortDescription.text = if (it.details?.description != null) it.details?.description else it.shortDescription

            // Scheduled recordings hide the short info line, the start time and the divider.
            val scheduleVisibility = if (recording?.schedule != null) View.GONE else View.VISIBLE
            binding.programInfoShort.visibility = scheduleVisibility
            binding.textViewStartTime.visibility = scheduleVisibility
            binding.view3.visibility = scheduleVisibility
            // This can only hide the rating view, never show it, so it leaves alone the choice
            // made by the channelRecordingPair observer.
            if (binding.fskInfo.visibility == View.VISIBLE) binding.fskInfo.visibility = scheduleVisibility

            // Produces text such as "Drama, " followed by the formatted duration, then " - " and
            // the series text when there is series text.
            var infoShortText = if (!it.details?.category.isNullOrEmpty()) "${it.details?.category}, " else ""
            infoShortText += it.getDurationFormatted(false)

            it.getSeriesText(requireContext(), false).let {
                if (!it.isNullOrEmpty()) {
                    infoShortText += " - $it"
                }
            }
            binding.programInfoShort.text = infoShortText

            // The description header and body are shown when either description source has text.
            val visibility = if (!recording?.shortDescription.isNullOrEmpty() || !recording?.details?.description.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.programDescriptionHeader.visibility = visibility
            binding.programShortDescription.visibility = visibility

            // Returns false in both callbacks, so Glide still handles the target and its error
            // chain as usual.
            val listener = object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?,
                                             dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                          isFirstResource: Boolean): Boolean {
                    return false
                }
            }
            // Empty image names give an empty URL, which the branches below use to pick a loading
            // strategy.
            val imageUrl = recording?.image?.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(requireContext()).epgImageUrl + it } ?: ""
            val logoUrl = channel?.getChannelLogo(ColorManager.windowBackgroundText(true))?.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(requireContext()).logoImageUrl + it } ?: ""

            val errorDrawable: Drawable? = context?.resources?.getDrawable(R.drawable.noimage)
            // Loads the noimage drawable, fitted to the centre. It is the last fallback in the
            // image chain and the direct load when there is no URL at all.
            val options = GlideApp.with(requireContext())
                .load(errorDrawable)
                .fitCenter()
                .listener(listener)

            // With a program image, the load is tried first and cropped to fill. If it fails, the
            // channel logo is loaded centred inside. If that also fails, the placeholder request
            // is used.
            if (imageUrl.isNotEmpty()) {
                binding.programImageView.setPadding(0,0,0,0)
                // program image first, channel logo and placeholder as fallbacks
                val glideRequest = GlideApp.with(requireContext())
                    .load(imageUrl)
                    .error(GlideApp.with(requireContext())
                        .load(logoUrl)
                        .error(options)
                        .centerInside()
                    )
                    .centerCrop()

                glideRequest.into(binding.programImageView)
            } else if(logoUrl.isNotEmpty()) {
                // Logo-only case: the logo is inset so it does not fill the whole header. With a
                // screen width of 1080, sideMargin is 216, giving 216 px at the sides and 72 px at
                // the top and bottom. The padding is skipped when the width is unknown.
                val windowWidth = Util.getScreenWidth(context)
                if (windowWidth != null) {
                    val sideMargin = windowWidth / 5
                    binding.programImageView.setPadding(sideMargin, sideMargin/3, sideMargin, sideMargin/3)
                }
                val requestBuilder = Glide.with(requireContext())
                    .load(logoUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?,
                                                     dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // Clears the coloured background once the logo has loaded, so only the
                            // logo is drawn.
                            binding.programImageView.background = null
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                                  isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                requestBuilder.into(binding.programImageView)
            } else  {
                // Resets any padding left from an earlier logo-only load before the placeholder is
                // shown.
                binding.programImageView.setPadding(0,0,0,0)
                options.into(binding.programImageView)
            }
        })

        binding.view.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view3.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view4.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground())
        binding.programImageView.setBackgroundColor(ColorManager.windowBackgroundText(true))
        binding.programName.setTextColor(ColorManager.windowBackgroundText())
        binding.programSubname.setTextColor(ColorManager.windowBackgroundText())
        binding.programDescriptionHeader.setTextColor(ColorManager.windowBackgroundText())
        binding.programShortDescription.setTextColor(ColorManager.windowBackgroundText())
        binding.fskInfo.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewStartTime.setTextColor(ColorManager.windowBackgroundText())
        binding.programInfoShort.setTextColor(ColorManager.windowBackgroundText())

        binding.contextActionView.channelNoPermissionsText.setTextColor(ColorManager.windowBackgroundText())
        // Only AppCompatButton children get the accent colours; any other child of the container
        // is skipped.
        binding.contextActionView.linearRootContainer.let { rootLayout ->
            for (i in 0 until rootLayout.childCount) {
                (rootLayout.getChildAt(i) as? AppCompatButton)?.let { button ->
                    button.setBackgroundColor(ColorManager.accent())
                    button.setTextColor(ColorManager.accentText())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.programImageView.setOnClickListener(null)
    }

    override fun watchClicked(view: View) {
        // Does nothing until recordingLiveData has delivered a recording.
        recording?.let {
            requestRecordingStream(it)
        }
    }

    override fun resumeClicked(view: View) {
        recording?.let {
            requestResumeRecordingStream(it)
        }
    }

    override fun watchChannelClicked(view: View) {
    }

    override fun recordClicked(view: View) {
    }

    override fun seriesRecordClicked(view: View) {

    }

    override fun deleteClicked(view: View) {
        // Deletion is left to the view model.
        programDetailViewModel.deleteRecording()
    }

    override fun detailsClicked(view: View) {
    }
}
