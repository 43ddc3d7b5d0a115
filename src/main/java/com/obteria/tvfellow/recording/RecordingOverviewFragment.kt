/*
 * Shows the recorder screen: it loads a recording overview, splits it into four header sections
 * (storage consumption, scheduled, series and single recordings), and shows a short preview of
 * each in a grid with sticky headers. A LiveData observer in onViewCreated fills recordingMap and
 * pushes it into listPresenterSubject. A debounced subscription made in onCreateView then rebuilds
 * the adapter on the main thread. statusResource mirrors every load state into the progress
 * overlay. onCreateView must run first, because the observer and startLoading use the binding and
 * subject it sets up. Taps open list or detail fragments or a context dialog, and details reach
 * the next fragment through an activity-scoped shared view model.
 */
package com.obteria.tvfellow.recording

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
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
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class RecordingOverviewFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private var listAdapter: ListAdapter<ISectionable<FlexibleViewHolder, HeaderItem>>? = null

    private var mLayoutManager: GridLayoutManager? = null
    private var listPresenterDisposable: Disposable? = null
    private lateinit var recordingViewModel: RecordingViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel
    private lateinit var binding: RecordingOverviewFragmentBinding
    /**
     * Number of entries each section preview takes from its full list. It stays 2 unless the grid
     * has more than two columns, in which case it matches the column count so one preview fills
     * one row.
     */
    private var ITEM_LIST_COUNT: Int = 2
    /**
     * Preview lists keyed by the header instances below. The same mutable map is pushed to the
     * subject on every update, and onItemClick reads it to decide whether a header tap leads
     * anywhere.
     */
    private val recordingMap = mutableMapOf<HeaderItem, List<ISectionable<FlexibleViewHolder, HeaderItem>>>()
    /**
     * A BehaviorSubject replays the last map to a new subscriber, so a recreated view gets the
     * previous sections back without waiting for a new load.
     */
    private val listPresenterSubject = BehaviorSubject.create<Map<HeaderItem, List<ISectionable<FlexibleViewHolder, HeaderItem>>>>()

    private var observableResource: Resource<List<Pair<ChannelData, ProgramEntry>>> = Resource.loading()
    /**
     * These ids are what onItemClick matches against HeaderItem.id to choose which full list to
     * open.
     */
    private val recordingHeaderId = "recordingHeaderId"
    private val recordingSeriesHeaderId = "recordingSeriesHeaderId"
    private val recordingScheduleHeaderId = "recordingScheduleHeaderId"
    private val recordingSpaceHeaderId = "recordingSpaceHeaderId"
    private val recordingHeader: HeaderItem = HeaderItem(recordingHeaderId, "", R.layout.header_title_item, true)
    private val seriesRecordingHeader: HeaderItem = HeaderItem(recordingSeriesHeaderId, "", R.layout.header_title_item, true)
    private val recordingScheduledHeader: HeaderItem = HeaderItem(recordingScheduleHeaderId, "", R.layout.header_title_item, true)
    private val recordingSpacedHeader: HeaderItem = HeaderItem(recordingSpaceHeaderId, "", R.layout.header_title_item, false)


    /**
     * Feeds the ProgressLayout overlay; startLoading sets it to loading and the overview observer
     * overwrites it with each result.
     */
    private var statusResource: MutableLiveData<Resource<*>> = MutableLiveData<Resource<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onViewCreated, which reads viewModelFactory.
        MobileApplication.graph.inject(this)
        Timber.e("onCreate")
        // Without this, onCreateOptionsMenu is never called and the manual recording entry never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The manual recording form is opened from the recorder's toolbar.
        menu.add(getLabel(resources, Label.txt_pvr_manual_caption)).setOnMenuItemClickListener {
            replaceCurrentFragment(ManualRecordingFragment(), true, null)
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.e("onCreateView")


        binding = DataBindingUtil.inflate(inflater, R.layout.recording_overview_fragment, container, false)
        binding.statusOverlay.setContent {
            // The overlay observes statusResource and calls back into this fragment's
            // onTryAgainClicked, which forces a reload.
            ProgressLayout(statusResultLiveData = statusResource, tryAgainCallback = this)
        }

        binding.root.setBackgroundColor(ColorManager.windowBackground(true))
        listAdapter = ListAdapter(null, this, context)
        // The fragment can outlive its view, so an earlier subscription from a previous view is
        // dropped before a new one is made against the same subject.
        listPresenterDisposable?.dispose()
        // debounce(100 ms) keeps only the last map of a burst of emissions, so several quick
        // overview updates cause one adapter rebuild. The lambda reads the listAdapter field when
        // it runs, so it fills whichever adapter onViewCreated has assigned by then.
        listPresenterDisposable = listPresenterSubject
            .subscribeOn(Schedulers.io())
            .debounce(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { entries ->
                    Timber.e("listPresenterSubject.subscribeOn")
                    // The adapter is rebuilt from scratch each time, because the sections are
                    // added again below.
                    if ((listAdapter?.itemCount ?: 0) > 0) {
                        listAdapter?.clear()
                    }

                    // Sections are added in this fixed order: space, scheduled, series, then
                    // single recordings. A key missing from the map adds nothing, and an empty
                    // list still adds its header so the section title and count stay visible.
                    entries[recordingSpacedHeader]?.let {
                        if (it.isEmpty())
                            listAdapter?.addSection(recordingSpacedHeader)
                        else it.mapIndexed { index, element ->
                            element.header = recordingSpacedHeader
                            listAdapter?.addItemToSection(element, recordingSpacedHeader, index)
                        }
                    }
                    entries[recordingScheduledHeader]?.let {
                        if (it.isEmpty())
                            listAdapter?.addSection(recordingScheduledHeader)
                        else it.mapIndexed { index, element ->
                            element.header = recordingScheduledHeader
                            listAdapter?.addItemToSection(element, recordingScheduledHeader, index)
                        }
                    }
                    entries[seriesRecordingHeader]?.let {
                        if (it.isEmpty())
                            listAdapter?.addSection(seriesRecordingHeader)
                        else it.mapIndexed { index, element ->
                            element.header = seriesRecordingHeader
                            listAdapter?.addItemToSection(element, seriesRecordingHeader, index)
                        }
                    }

                    entries[recordingHeader]?.let {
                        if (it.isEmpty())
                            listAdapter?.addSection(recordingHeader)
                        else it.mapIndexed { index, element ->
                            element.header = recordingHeader
                            listAdapter?.addItemToSection(element, recordingHeader, index)
                        }
                    }
                    // Header display settings are applied after all sections are in, and
                    // showAllHeaders makes headers with no items visible too.
                    listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
                        ?.setDisplayHeadersAtStartUp(true)
                        ?.setStickyHeaders(true)
                        ?.setDisplayHeadersAtStartUp(true)?.showAllHeaders()


                    // Ends a pull-to-refresh spinner once the new data is on screen.
                    binding.swipeRefreshLayout.isRefreshing = false

                },
                { throwable ->
                    Timber.e(throwable)
                }
            )





        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: @JvmSuppressWildcards Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.e("onViewCreated")

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getLabel(resources, Label.txt_menu_recorder)
        initSupportActionBar(toolbar)
        // Scoped to the activity, so any fragment of the same activity that asks for
        // SharedRecordingViewModel gets this instance and can read the recording posted on click.
        sharedRecordingViewModel =
            ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)
        // Scoped to this fragment, so a loaded overview survives a configuration change and
        // startLoading(false) can skip the reload.
        recordingViewModel = ViewModelProvider(this, viewModelFactory).get(RecordingViewModel::class.java)


        binding.swipeRefreshLayout.setOnRefreshListener {
            // A pull always forces a new request, even when an overview is already cached.
            startLoading(true)
        }
        val isTablet: Boolean = resources.getBoolean(R.bool.isTablet)
        val orientation: Int = resources.configuration.orientation

        // Column count: landscape tablet 3, landscape phone 2, portrait tablet 2, portrait phone
        // 1. For example, a landscape tablet gets 3 columns, so ITEM_LIST_COUNT becomes 3 and each
        // section preview is one full row.
        var col: Int = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet) {
                3
            } else {
                2
            }
        } else {
            if (isTablet) {
                2
            } else {
                1
            }
        }
        if (col > 2)
            ITEM_LIST_COUNT = col

        listAdapter = ListAdapter(null, context)
        mLayoutManager = GridLayoutManager(context, col)
        // Section headers span the whole row, items take a single column
        mLayoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return if (listAdapter != null && listAdapter?.getItemViewType(pos) == R.layout.header_title_item) {
                    col
                } else {
                    1
                }
            }
        })

        binding.listRecyclerView?.layoutManager = mLayoutManager
        binding.listRecyclerView?.adapter = listAdapter
        listAdapter?.setSwipeEnabled(true)
            ?.addListener(this)

        // The RecyclerView waits to restore its saved scroll position until the adapter has items,
        // so a restore is not lost while the list is still empty after a clear.
        binding.listRecyclerView.adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        recordingViewModel.recordingOverviewObject.observe(viewLifecycleOwner) {
            // Every state is passed to the overlay, so it shows loading and error states as well
            // as success.
            statusResource.value = it
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    val singleRecordings = it.data?.singleRecordings
                    // The title shows the full count even though only a preview is listed. For
                    // example, 5 single recordings with ITEM_LIST_COUNT 2 gives a title ending in
                    // "(5)" and two entries in the section.
                    recordingHeader.setTitle(
                        "${getLabel(resources, Label.txt_menu_recordings)} (${singleRecordings?.size ?: 0})"
                    )
                    recordingHeader.tag = 0
                    // The more button is shown whenever the category has anything, and tapping the
                    // header then opens the full list.
                    recordingHeader.setShowMoreButton((singleRecordings?.size ?: 0) > 0)
                    // A null list from the overview becomes an empty section rather than a missing
                    // one.
                    recordingMap[recordingHeader] = (singleRecordings?.take(ITEM_LIST_COUNT)?.map { pair ->
                        RecordingEntryView(pair.first, pair.second, recordingHeader)

                    } ?: emptyList()) as List<ISectionable<FlexibleViewHolder, HeaderItem>>

                    val scheduledRecordings = it.data?.scheduledRecordings
                    recordingScheduledHeader.setTitle(
                        "${getLabel(resources, Label.txt_menu_scheduled_recordings)} (${scheduledRecordings?.size ?: 0})"
                    )
                    recordingScheduledHeader.tag = 2
                    recordingScheduledHeader.setShowMoreButton((scheduledRecordings?.size ?: 0) > 0)
                    recordingMap[recordingScheduledHeader] = (scheduledRecordings?.take(ITEM_LIST_COUNT)?.map { pair ->
                        RecordingEntryView(pair.first, pair.second, recordingScheduledHeader)

                    } ?: emptyList()) as List<ISectionable<FlexibleViewHolder, HeaderItem>>

                    val seriesRecordings = it.data?.seriesRecordings
                    seriesRecordingHeader.setTitle(
                        "${getLabel(resources, Label.txt_menu_series_recordings)} (${seriesRecordings?.size ?: 0})"
                    )
                    seriesRecordingHeader.tag = 1
                    seriesRecordingHeader.setShowMoreButton((seriesRecordings?.size ?: 0) > 0)
                    recordingMap[seriesRecordingHeader] =
                        (seriesRecordings?.take(ITEM_LIST_COUNT)?.map { value ->
                            SeriesRecordingEntryView(value, seriesRecordingHeader)
                        } ?: emptyList()) as List<ISectionable<FlexibleViewHolder, HeaderItem>>


                    recordingSpacedHeader.setTitle(
                        getLabel(resources, Label.txt_my_pvr_consumption)
                    )
                    // The consumption section always holds exactly one entry, built even when
                    // space is null.
                    recordingSpacedHeader.tag = 3
                    recordingMap[recordingSpacedHeader] =
                        listOf(RecordingSpaceEntryView(it.data?.space, recordingSpacedHeader)) as List<ISectionable<FlexibleViewHolder, HeaderItem>>

                    // The emission goes through the debounced subscription from onCreateView
                    // rather than touching the adapter directly.
                    listPresenterSubject.onNext(recordingMap)

                }
                else -> {
                    // On error the pull spinner is stopped here, because the subject is not fed
                    // and so cannot stop it. While loading, the spinner is left running.
                    if (it.status == Resource.Status.ERROR) {
                        binding.swipeRefreshLayout.isRefreshing = false
                    }
                }

            }
        }

        startLoading(false)


    }

    private fun startLoading(force: Boolean) {
        // The adapter is emptied first. If the cached path returns early, LiveData hands the
        // stored overview to the observer again and the sections are rebuilt from it.
        listAdapter?.clear()
        statusResource.value = Resource.loading<Any>()
        if (!force)
            // A non-forced call is skipped when the view model already holds a value, for example
            // after a configuration change.
            if (recordingViewModel.recordingOverviewObject.value != null)
                return
        recordingViewModel.loadRecordingOverview()

    }

    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        // The overlay's retry always forces a new request.
        startLoading(true)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position)
        when {
            // A series entry opens the list with TYPE.SINGLE for that series job. The job id falls
            // back to -1 when the entry is null.
            item is SeriesRecordingEntryView -> {
                replaceCurrentFragment(
                    RecordingListFragment.newInstance(
                        RecordingListFragment.Companion.TYPE.SINGLE,
                        item.entry?.jobId ?: -1, item.entry
                    ), true, null
                )
            }

            item is RecordingEntryView -> {
                // The context button inside a row opens the action dialog, and a tap anywhere else
                // in the row opens details.
                if (view?.id == R.id.program_overview_context_button) {
                    item.entry?.let { showBottomContextMenu(item.channel, it) }
                } else {
                    item.entry?.let {
                        // postValue delivers on the main thread later, after the detail fragment
                        // has already been placed. The pair is recording first, channel second.
                        sharedRecordingViewModel.sharedRecording.postValue(Pair(it, item.channel))
                    }
                    replaceCurrentFragment(
                        RecordingDetailFragment(),
                        true, null
                    )
                }
            }
            item is HeaderItem -> {

                // A header maps to a list type only when its preview list is non-empty. The
                // consumption header, unknown ids and empty sections give -1, so tapping them does
                // nothing.
                val type = when (item.id) {
                    recordingHeaderId -> {
                        if (recordingMap[recordingHeader]?.isNotEmpty() == true) {
                            RecordingListFragment.Companion.TYPE.SINGLE.value
                        } else {
                            -1
                        }
                    }
                    recordingSeriesHeaderId -> {
                        if (recordingMap[seriesRecordingHeader]?.isNotEmpty() == true) {
                            RecordingListFragment.Companion.TYPE.SERIES.value
                        } else {
                            -1
                        }
                    }
                    recordingScheduleHeaderId -> {
                        if (recordingMap[recordingScheduledHeader]?.isNotEmpty() == true) {
                            RecordingListFragment.Companion.TYPE.SCHEDULE.value
                        } else {
                            -1
                        }
                    }

                    else -> {
                        -1
                    }
                }

                if (type != -1) {
                    replaceCurrentFragment(
                        RecordingListFragment.newInstance(RecordingListFragment.Companion.TYPE.from(type)),
                        true, null
                    )
                }
            }
        }
        // Clicks are always reported as handled, whatever the item type.
        return true
    }

    override fun onItemLongClick(position: Int) {
        val item = listAdapter?.getItem(position)
        // Only recording rows with a non-null entry react to a long press, by opening the same
        // dialog as the context button.
        when (item) {
            is RecordingEntryView -> {

                item.entry?.let { showBottomContextMenu(item.channel, it) }

            }
        }
    }

    private fun showBottomContextMenu(
        channelData: ChannelData?,
        rec: Recording
    ) {

        val dialog = ProgramContextActionDialog(
            this.requireContext(), channelData,
            recording = rec,
            deviceType = getMainViewModel().emissionDeviceType.value ?: DeviceType.MobileOtt
        )
        dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            override fun watchClicked(view: View) {
                requestRecordingStream(rec)
                dialog.dismiss()
            }

            override fun watchChannelClicked(view: View) {
            }

            override fun resumeClicked(view: View) {
                requestResumeRecordingStream(rec)
                dialog.dismiss()
            }

            // Details go through the same shared view model hand-off as a plain row tap, with the
            // pair ordered recording first and channel second.
            override fun detailsClicked(view: View) {
                sharedRecordingViewModel.sharedRecording.postValue(Pair(rec, channelData))
                replaceCurrentFragment(RecordingDetailFragment(), true, null)

                dialog.dismiss()

            }

            override fun deleteClicked(view: View) {
                // Removal is left to the view model. This screen updates only if
                // recordingOverviewObject emits again.
                recordingViewModel.deleteRecording(rec)
                dialog.dismiss()
            }


            override fun recordClicked(view: View) {

            }

            override fun seriesRecordClicked(view: View) {

            }
        }
        )

        dialog.show()
    }

}
