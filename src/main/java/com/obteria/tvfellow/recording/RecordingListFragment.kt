/*
 * Shows one of three recording lists (single, series or scheduled), chosen by the fragment
 * arguments, in a grid of recording entries. Arguments are read in onCreate; onCreateView builds
 * the binding, toolbar and view models; onViewCreated sets up the grid and adapter and then calls
 * loadData. loadData observes the view-model LiveData that matches the type and rebuilds the
 * adapter on each SUCCESS, posting every Resource to statusResource, which drives the progress
 * overlay. A series job id above -1 turns the single list into one series' episodes, with season
 * headers and a toolbar action that deletes the series. Taps open a nested list, the detail screen
 * through the activity-scoped shared view model, or a context dialog, or delete a season.
 */
package com.obteria.tvfellow.recording

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.RecordingOverviewFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import timber.log.Timber

/**
 * Acts as its own FlexibleAdapter click and long-click listener; it is registered with addListener
 * in onViewCreated.
 */
class RecordingListFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {
    /**
     * Set only when the menu is built for a SINGLE list with a series job id.
     */
    private var deleteSeriesToolbarItem: MenuItem? = null

    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel
    private lateinit var recordingViewModel: RecordingViewModel
    private lateinit var binding: RecordingOverviewFragmentBinding

    /**
     * -1 means no series job. Any value above -1 switches the SINGLE list into episode mode, adds
     * the delete-series menu item and changes the empty text.
     */
    private var recordingJobId = -1
    private lateinit var recordingType: TYPE
    /**
     * Read from the arguments and used only by the season header's delete button; while it is
     * null, that button does nothing.
     */
    private var recordingSeries: RecordingSeries? = null
    /**
     * Caches one HeaderItem per key of the form "H<relay>", so each refresh reuses the same header
     * objects for the lifetime of the fragment.
     */
    private val headerMap = mutableMapOf<String, HeaderItem>()
    private var listAdapter: ListAdapter<IFlexible<*>>? = null
    /**
     * Every Resource emitted by the observed lists is posted here, and the status overlay reads
     * it.
     */
    private var statusResource = MutableLiveData<Resource<*>>()

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Item id of the delete-series menu entry; onOptionsItemSelected matches on it.
     */
    private val DELETE_SERIES_ITEM_ID = 18_221

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // The 0 and -1 fallbacks apply only when there is no arguments bundle. A missing bundle
        // gives TYPE.from(0), which is SINGLE.
        recordingType = TYPE.from(arguments?.getInt(RECORDING_TYPE_KEY) ?: 0)
        recordingJobId = arguments?.getInt(RECORDING_SERIES_JOB_ID) ?: -1
        // The safe cast yields null when the key is absent or holds another type.
        recordingSeries = arguments?.getSerializable(RECORDING_SERIES_OBJECT) as? RecordingSeries
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The delete-series item is added only for a SINGLE list that has a job id. The other
        // types add nothing.
        if (recordingJobId > -1) {
            when (recordingType) {
                TYPE.SINGLE -> menu.add(0, DELETE_SERIES_ITEM_ID, 0, requireContext().getLabel(Label.txt_pvr_delete_series_button))
                    .also {
                        deleteSeriesToolbarItem = it
                        it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        val icon = resources.getDrawable(R.drawable.delete_24dp)
                        // SRC_IN keeps the drawable's shape but replaces its colour with the
                        // theme's primary text colour.
                        icon.setColorFilter(PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN))
                        deleteSeriesToolbarItem?.setIcon(icon)
                    }
                else -> {
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            DELETE_SERIES_ITEM_ID -> {
                // A null series value, or a count of zero, counts as having no episodes.
                val hasSeries = (recordingViewModel.recordingSeries.value?.count ?: 0) > 0
                // With episodes, the callback reloads the series job after deletion. Without
                // episodes, only the job is removed, so the callback leaves the screen.
                val callback = if (hasSeries) { { recordingViewModel.loadSeriesJob(recordingJobId) } }
                else { { activity?.onBackPressed() } }
                val message =
                    getLabel(if (hasSeries) Label.txt_remove_all_episodes_v2 else Label.txt_remove_seriesrecordingjob_job_only,this.title)
                recordingViewModel.deleteSeriesRecording(message, recordingJobId, title, callback, hasSeries)
            }
        }
        // The deletion path still falls through to the superclass result rather than returning
        // true.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.recording_overview_fragment,
            container,
            false
        )
        binding.root.setBackgroundColor(ColorManager.windowBackground(true))

        // The overlay content is built from statusResource, so each posted Resource updates it.
        binding.statusOverlay.setContent {
            ProgressLayout(statusResource, this)
        }
        listAdapter = ListAdapter<IFlexible<*>>(null, this, context)

        // An exhaustive when over the enum, so every type gets its own toolbar title.
        val labelId: String = when (recordingType) {
            TYPE.SINGLE ->  resources.getLabel(Label.txt_menu_recordings)
            TYPE.SERIES -> resources.getLabel(Label.txt_menu_series_recordings)
            TYPE.SCHEDULE -> resources.getLabel(Label.txt_menu_scheduled_recordings)
        }

        binding.toolbar.title = labelId
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()

        // The list view model is scoped to this fragment. The shared one is scoped to the
        // activity, so it outlives this fragment and is shared with other fragments of the same
        // activity.
        recordingViewModel = ViewModelProvider(this, viewModelFactory)[RecordingViewModel::class.java]
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[SharedRecordingViewModel::class.java]

        // Pull-to-refresh reruns the whole load. The observers clear the spinner on ERROR or
        // SUCCESS, never on LOADING.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        // For example, a tablet in landscape gets 3 columns and a phone in portrait gets 1.
        val spanCount = when {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                if (isTablet) 3 else 2
            }
            else -> {
                if (isTablet) 2 else 1
            }
        }

        // Starts empty; loadData fills it with addItems on each successful emission.
        listAdapter = ListAdapter<IFlexible<*>>(null, context)

        val gridLayoutManager = GridLayoutManager(context, spanCount)
        // Headers span the full row, all other items take one column
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return when (listAdapter?.getItemViewType(pos)) {
                    R.layout.header_title_item -> spanCount
                    else -> 1
                }
            }
        }

        binding.listRecyclerView.layoutManager = gridLayoutManager
        binding.listRecyclerView.adapter = listAdapter

        // Enables swipe gestures on items; clicks and long clicks reach this fragment through
        // addListener.
        listAdapter?.setSwipeEnabled(true)
        listAdapter?.addListener(this)
        // PREVENT_WHEN_EMPTY holds back scroll-state restoration until the adapter has items,
        // which here is only after the first SUCCESS.
        binding.listRecyclerView.adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        // Must run after the adapter is attached, because the observers write straight into
        // listAdapter.
        loadData()
    }

    /**
     * Hides the empty text, observes the LiveData for the current type with viewLifecycleOwner,
     * and then asks the view model to load. Results arrive only through the observers.
     */
    private fun loadData() {
        binding.emptyViewText.visibility = View.INVISIBLE
        when (recordingType) {
            TYPE.SINGLE -> {
                recordingViewModel.singleRecordings
                    .observe(viewLifecycleOwner, Observer { resources ->
                        statusResource.postValue(resources)
                        when (resources.status) {

                            Resource.Status.ERROR -> {
                                // On ERROR only the spinner stops, and the current list stays as
                                // it was.
                                binding.swipeRefreshLayout?.isRefreshing = false
                            }
                            Resource.Status.LOADING -> {
                            }
                            Resource.Status.SUCCESS -> {
                                binding.swipeRefreshLayout?.isRefreshing = false
                                // Clearing first makes a refresh replace the list instead of
                                // appending to it.
                                listAdapter?.clear()
                                if(recordingJobId > -1) {
                                    val viewData = arrayListOf<RecordingEntryView>()
                                    // In episode mode the toolbar title becomes the first entry's
                                    // name.
                                    resources.data?.getOrNull(0)?.first?.name?.let { title = "$it" }

                                    resources.data?.forEach { entry ->
                                        if((entry.first.series?.relay ?: 0) > 0) {
                                            // For example, relay 2 gives the key "H2" and the
                                            // header title "<season label> 2".
                                            val headerKey = "H${entry.first.series?.relay}"
                                            val headerItem = headerMap[headerKey] ?: HeaderItem(
                                                id = headerKey,
                                                title = "${this@RecordingListFragment.resources.getLabel(Label.txt_season)} ${entry.first.series?.relay}",
                                                resLayout = R.layout.header_title_item,
                                                showDeleteButton = true
                                            ).also { headerMap[headerKey] = it }
                                            // The tag carries the relay value. onItemClick reads
                                            // it back as an Int to pick which season to delete.
                                            headerItem.tag = entry.first.series?.relay
                                            viewData.add(RecordingEntryView(entry.first, entry.second, headerItem))
                                        }
                                        else {
                                            viewData.add(RecordingEntryView(entry.first, entry.second, null))
                                        }
                                    }

                                    // sortedWith returns a new list. For example, (relay 2, ep 1),
                                    // (1, 3) and (1, 1) come out in that order. Entries with a
                                    // null relay sort after those that have one.
                                    viewData.sortedWith(seriesEpisodeComparator).run {
                                        listAdapter?.addItems(0, this)
                                    }

                                    // The header settings are chained with safe calls, so they are
                                    // skipped if the adapter is null.
                                    listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
                                        ?.setDisplayHeadersAtStartUp(true)
                                        ?.setStickyHeaders(true)
                                        ?.setDisplayHeadersAtStartUp(true)
                                        ?.showAllHeaders()
                                }
                                else {
                                    // Outside episode mode, entries get no header and keep the
                                    // order the view model delivers.
                                    resources.data?.map {
                                        RecordingEntryView(it.first, it.second, null)
                                    }?.let { listAdapter?.addItems(0, it) }
                                }

                                // The empty text appears only when the data is present and empty.
                                // Null data shows neither list items nor the text.
                                if(resources.data?.isEmpty() == true) showEmptyViewText()
                            }
                        }
                    })

                when {
                    // A job id of -1 loads all single recordings; any other id loads the episodes
                    // of that series job.
                    recordingJobId < 0 -> recordingViewModel.loadRecordings()
                    else -> {
                        // Episode mode also follows the series object, so the title switches to
                        // the series name once it arrives.
                        recordingViewModel.recordingSeries.observe(viewLifecycleOwner) { series ->
                            series?.name?.let { title = it }
                        }
                        recordingViewModel.loadSeriesJob(recordingJobId)
                    }
                }
            }
            TYPE.SERIES -> {
                // The title changes only when a job id was passed and the series value is
                // non-null.
                recordingViewModel.recordingSeries.observe(viewLifecycleOwner) { series ->
                    if(recordingJobId > -1 && series != null) {
                        title = series.name ?: ""
                    }
                }

                recordingViewModel.seriesRecordings
                    .observe(viewLifecycleOwner, Observer { resources ->
                        Timber.e("recordingViewModel.seriesRecordings.observed")
                        statusResource.postValue(resources)
                        when (resources.status) {
                            Resource.Status.ERROR -> {
                                binding.swipeRefreshLayout?.isRefreshing = false
                            }
                            Resource.Status.LOADING -> {
                            }
                            Resource.Status.SUCCESS -> {
                                binding.swipeRefreshLayout?.isRefreshing = false
                                listAdapter?.clear()
                                resources.data?.map {
                                    // Series entries are shown without headers, in the order
                                    // delivered.
                                    SeriesRecordingEntryView(it, null)
                                }?.let { listAdapter?.addItems(0, it) }
                                if(resources.data?.isEmpty() == true) showEmptyViewText()
                            }
                        }
                    })

                recordingViewModel.loadSeriesRecordings()
            }
            TYPE.SCHEDULE -> {
                recordingViewModel.scheduledRecordings
                    .observe(viewLifecycleOwner, Observer { resources ->
                        statusResource.postValue(resources)
                        when (resources.status) {
                            Resource.Status.ERROR -> {
                                binding.swipeRefreshLayout?.isRefreshing = false
                            }
                            Resource.Status.LOADING -> {
                            }
                            Resource.Status.SUCCESS -> {
                                binding.swipeRefreshLayout?.isRefreshing = false
                                listAdapter?.clear()
                                resources.data?.map {
                                    // Scheduled entries use the same RecordingEntryView as single
                                    // recordings, without headers.
                                    RecordingEntryView(it.first, it.second, null)
                                }?.let { listAdapter?.addItems(0, it) }
                                if(resources.data?.isEmpty() == true) showEmptyViewText()
                            }
                        }
                    })
                recordingViewModel.loadRecordingScheduled()
            }
        }
    }

    /**
     * Retry from the error state reruns the load for the current type.
     */
    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        loadData()
    }

    /**
     * Dispatches on the item's class and always reports the click as handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position)
        when (item) {
            is SeriesRecordingEntryView -> {
                // Opens a nested SINGLE list for that series job, which puts the new fragment into
                // episode mode. A null job id becomes -1, which lists all single recordings
                // instead.
                replaceCurrentFragment(
                    newInstance(TYPE.SINGLE, item.entry?.jobId ?: -1, item.entry)
                    , true, null
                )
            }
            is RecordingEntryView -> {
                // A tap on the context button opens the action dialog instead of the detail
                // screen.
                if(view?.id == R.id.program_overview_context_button) {
                    item.entry?.let { showBottomContextMenu(item.channel, it) }
                }
                else {
                    // The pair is posted before the fragment swap. postValue delivers it
                    // asynchronously on the main thread.
                    item.entry?.let { sharedRecordingViewModel.sharedRecording.postValue(Pair(it, item.channel)) }
                    replaceCurrentFragment(RecordingDetailFragment(), true, null)
                }
            }
            is HeaderItem -> {
                when (view?.id) {
                    R.id.headerDeleteButton -> {
                        // A header whose tag is not an Int, or is null, makes the delete a no-op.
                        val season = item.tag as? Int
                        season?.let { seasonNumber ->
                            recordingSeries?.let { series ->
                                recordingViewModel.deleteSeries(series, seasonNumber) {
                                    loadData()
                                }
                            }
                        }
                    }

                }
            }
        }
        return true
    }

    /**
     * Only recording entries react to a long click. Series entries and headers ignore it.
     */
    override fun onItemLongClick(position: Int) {
        val item = listAdapter?.getItem(position)
        when (item) {
            is RecordingEntryView -> showBottomContextMenu(item.channel, item.entry)
        }
    }

    private fun showBottomContextMenu(channelData: ChannelData?, rec: Recording?) {
        // The device type falls back to MobileOtt while the main view model has no value.
        val dialog = ProgramContextActionDialog(
            context = requireContext(),
            channelData =  channelData,
            recording = rec!!,
            deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
        )

        // Each handled action dismisses the dialog. The record and watch-channel actions are left
        // empty and do nothing here.
        dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            override fun watchClicked(view: View) {
                requestRecordingStream(rec)
                dialog.dismiss()
            }
            override fun detailsClicked(view: View) {
                sharedRecordingViewModel.sharedRecording.postValue(Pair(rec, channelData))
                replaceCurrentFragment(RecordingDetailFragment(), true, null)
                dialog.dismiss()
            }
            override fun resumeClicked(view: View) {
                requestResumeRecordingStream(rec)
                dialog.dismiss()
            }
            override fun deleteClicked(view: View) {
                recordingViewModel.deleteRecording(rec)
                dialog.dismiss()
            }
            override fun recordClicked(view: View) { }
            override fun seriesRecordClicked(view: View) { }
            override fun watchChannelClicked(view: View) { }
        })
        dialog.show()
    }

    private fun showEmptyViewText() {
        // The empty message depends on the type and, for SINGLE, on whether a series job id is
        // set.
        val labelId = when(recordingType) {
            TYPE.SINGLE -> {
                // A job id means the list shows a series' episodes, so the empty text speaks of
                // episodes.
                if(recordingJobId > -1) Label.txt_no_episodes
                else Label.txt_no_recordings
            }
            TYPE.SERIES -> Label.txt_no_seasons
            TYPE.SCHEDULE -> Label.txt_no_recordings
        }

        binding.emptyViewText?.let {
            // Coloured to contrast with the window background set in onCreateView.
            it.setTextColor(ColorManager.windowBackgroundText())
            it.text = getLabel(labelId)
            it.visibility = View.VISIBLE
        }
    }

    // Latest season first, then latest episode first
    private var seriesEpisodeComparator = compareByDescending<RecordingEntryView> { it.entry?.series?.relay }
        .thenByDescending { it.entry?.series?.number }

    companion object {
        private const val RECORDING_SERIES_OBJECT = "recording_series_object"
        private const val RECORDING_SERIES_JOB_ID = "recording_series_job_id"
        private const val RECORDING_TYPE_KEY = "recording_type_key"

        /**
         * The series object is stored only when non-null. The type and job id are always written,
         * and the job id defaults to -1.
         */
        fun newInstance(type: TYPE, jobId: Int = -1, recordingSeries: RecordingSeries? = null) = RecordingListFragment().apply {
            arguments = Bundle().apply {
                putInt(RECORDING_TYPE_KEY, type.value)
                putInt(RECORDING_SERIES_JOB_ID, jobId)
               recordingSeries?.let{ putSerializable(RECORDING_SERIES_OBJECT, it) }
            }
        }

        /**
         * The int value is what goes into the arguments Bundle.
         */
        enum class TYPE(val value: Int) {
            SINGLE(0), SERIES(1), SCHEDULE(2);

            companion object {
                /**
                 * first throws NoSuchElementException for an int that matches no constant.
                 */
                fun from(findVal: Int): TYPE = values().first { it.value == findVal }
            }
        }
    }

}
