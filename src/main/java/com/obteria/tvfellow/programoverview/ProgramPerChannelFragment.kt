/*
 * Shows the program schedule of one channel as a grid grouped under per-day headers, and loads
 * more days as the user nears either end of the list. The channel comes in through the fragment
 * arguments and is pushed into ProgramPerChannelViewModel. Its programOfChannel results are
 * flattened, sorted and rebuilt into ProgramEntryView rows by successfulDataCallback. Two scroll
 * listeners request the day before the first header or after the last one. The loadingTop and
 * loadingBottom flags hold until the next success or error result. The viewed time is shared with
 * the parent ChannelProgramPagerFragment through currentTimeSubject: when scrolling stops this
 * page publishes its first fully visible program, and it scrolls to times published for other
 * channels.
 */
package com.obteria.tvfellow.programoverview

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.ProgramListPageFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.ui_extension.ProgressItem
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import javax.inject.Inject
import kotlin.collections.flatten
import kotlin.collections.sortedWith
import com.obteria.tvfellow.R

class ProgramPerChannelFragment : BaseFragment(),
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener,
        FlexibleAdapter.OnUpdateListener {
    private val TAG = javaClass.simpleName

    /**
     * Number of rows from either end at which the next day is requested. With 120 items, the
     * bottom listener fires once the last visible position exceeds 110, and the top listener once
     * the first visible position drops below 10.
     */
    private val LOADING_THRESHOLD = 10

    private var adapter: ListAdapter<ProgramEntryView>? = null
    /**
     * Day headers keyed by "H" plus the start date in yyyy.MM.dd form. Entries are kept across
     * loads, so a day loaded again reuses the same HeaderItem. Its tag keeps the start date of the
     * first program seen for that day.
     */
    val headerMap: MutableMap<String, HeaderItem> = mutableMapOf()
    /**
     * Receives every programOfChannel result so the ProgressLayout overlay can show the loading or
     * error state.
     */
    private var statusResource = MutableLiveData<Resource<*>?>()
    /**
     * True from the moment a previous-day load is requested until a success or error result
     * arrives. It blocks further top requests and makes the idle listener add a progress header.
     */
    private var loadingTop: Boolean = false
    /**
     * Set in successfulDataCallback when the adapter was empty before the update, so
     * onUpdateEmptyView scrolls only after the first fill.
     */
    private var firstPopulation: Boolean = false
    /**
     * Bottom counterpart of loadingTop, adding a progress footer while a next-day load is pending.
     */
    private var loadingBottom: Boolean = false
    private var channel: ChannelData? = null

    /**
     * Last time received from the parent's currentTimeSubject; it is the scroll target after the
     * first fill.
     */
    private var currentLoadingDate: Date = Date()

    private val compositeDisposable = CompositeDisposable()

    lateinit var binding: ProgramListPageFragmentBinding
    private var programList: RecyclerView? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private val topScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the manager
            // set in onActivityCreated.
            if ((programList?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < LOADING_THRESHOLD && !loadingTop) {
                // The first header's tag holds the earliest loaded day; without any header there
                // is no date to step back from.
                if (adapter?.headerItems?.isEmpty()?.not()!!) {
                    loadingTop = true
                    val item = adapter?.headerItems!!.first() as HeaderItem

                    Log.e(TAG, "load new date, header = " + item.id)
                    val date: Date = item.tag as Date
                    val calendarDate: Calendar = Calendar.getInstance()
                    calendarDate.time = date
                    // Steps one day back from the header's date, keeping the time of day, and asks
                    // the view model for that day.
                    calendarDate.add(Calendar.DATE, -1)
                    programPerChannelViewModel.loadDateForChannel(channel?.id!!, calendarDate.time)
                }
            }
        }
    }

    private val bottomScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Fires when the last visible position lies inside the final LOADING_THRESHOLD rows of
            // the adapter.
            if ((programList?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() > (adapter?.itemCount?.minus(LOADING_THRESHOLD))!! && !loadingBottom) {
                if (adapter?.headerItems?.isEmpty()?.not()!!) {
                    loadingBottom = true
                    val item = adapter?.headerItems!!.last() as HeaderItem

                    val date: Date = item.tag as Date
                    val calendarDate: Calendar = Calendar.getInstance()
                    calendarDate.time = date
                    // Requests one day after the last header's date.
                    calendarDate.add(Calendar.DATE, 1)
                    programPerChannelViewModel.loadDateForChannel(channel?.id!!, calendarDate.time)
                }
            }
        }
    }

    lateinit var programPerChannelViewModel: ProgramPerChannelViewModel
    lateinit var sharedProgramViewModel: SharedProgramViewModel

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        MobileApplication.graph.inject(this)

        // Channel stored by newInstance; later code dereferences it with !!, so it must be
        // present.
        channel = arguments?.getSerializable(CHANNEL_ID) as? ChannelData?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?) : View {
        binding = DataBindingUtil.inflate(inflater, R.layout.program_list_page_fragment, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        programList = binding.programListRecyclerView

        binding.lifecycleOwner = viewLifecycleOwner
        // Renders ProgressLayout driven by statusResource on top of the list.
        binding.statusOverlay.setContent {
            ProgressLayout(statusResource, this@ProgramPerChannelFragment, false);
        }

        return binding.root
    }

    override fun onActivityCreated(savedState: Bundle?) {
        super.onActivityCreated(savedState)
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val configuration = resources.configuration
        // Columns per row: landscape gives 3 on tablets and 2 on phones; any other orientation
        // gives 2 on tablets and 1 on phones.
        val spanCount =
                when(configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> if (isTablet) 3 else 2
                    else -> if (isTablet) 2 else 1
                }
        adapter = ListAdapter(null, context)

        val layoutManager: GridLayoutManager = GridLayoutManager(context, spanCount)
        // Header rows span the full row so each day starts on its own line; program rows take one
        // column.
        layoutManager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return when (adapter?.getItemViewType(pos)) {
                    R.layout.header_title_item -> spanCount
                    else -> 1
                }
            }
        })

        adapter = ListAdapter(null, context)
        programList?.layoutManager = layoutManager
        programList?.adapter = adapter

        programList?.addOnScrollListener(topScrollListener)
        programList?.addOnScrollListener(bottomScrollListener)
        programList?.itemAnimator = null

        // The per-channel view model is scoped to this fragment, while SharedProgramViewModel is
        // scoped to the activity so data posted to it is shared with other fragments of that
        // activity.
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        programPerChannelViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramPerChannelViewModel::class.java)
                .apply {
                    this@ProgramPerChannelFragment.channel?.let {
                        // Pushing the channel id drives the view model for this channel; its
                        // channel LiveData may later replace the field.
                        channelId.onNext(it.id)
                    }
                }

        programPerChannelViewModel.channel.observe(viewLifecycleOwner) {
            this@ProgramPerChannelFragment.channel = it
        }

        programPerChannelViewModel.programOfChannel.observe(viewLifecycleOwner) {
            statusResource.value = it
            when (it?.status) {
                // SUCCESS rebuilds the list and requires data to be non-null.
                Resource.Status.SUCCESS -> successfulDataCallback(it.data!!)
                // On ERROR the progress rows are removed and both flags reset, so the scroll
                // listeners can request again.
                Resource.Status.ERROR -> {
                    adapter?.removeAllScrollableHeaders()
                    adapter?.removeAllScrollableFooters()
                    loadingTop = false
                    loadingBottom = false
                }
                else -> {
                }
            }
        }

        (parentFragment as? ChannelProgramPagerFragment?)?.currentTimeSubject?.subscribe(
                {
                    currentLoadingDate = it.first
                    // Scrolls when the time came from another channel's page, or from this channel
                    // while its list is still empty. A time this page published itself is ignored,
                    // so it does not jump back to where it just stopped.
                    if (channel?.id != it.second || ((channel?.id == it.second) && adapter?.currentItems?.isEmpty() == true)) {
                        scrollToTime(it.first)
                    }
                },
                {
                    Log.e(TAG, "subject current time error")
                }
        )?.addTo(compositeDisposable)

        // When scrolling stops, pending loads get a progress row at the matching end. The first
        // fully visible program's start time and channel id are then published to the parent.
        programList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (loadingTop) {
                            (adapter as ListAdapter<IFlexible<*>>?)?.addScrollableHeader(ProgressItem())
                        }

                        if (loadingBottom) {
                            (adapter as ListAdapter<IFlexible<*>>?)?.addScrollableFooter(ProgressItem())
                        }
                        val position = adapter?.flexibleLayoutManager?.findFirstCompletelyVisibleItemPosition()
                        val progEntryAtPosition = adapter?.getItem(position!!) as? ProgramEntryView

                        progEntryAtPosition?.let {
                            // Without a start date the current time is published.
                            val dateAtPosition = progEntryAtPosition?.entry?.epg?.startDate ?: Date()
                            (parentFragment as ChannelProgramPagerFragment).currentTimeSubject.onNext(Pair(dateAtPosition, it.channel?.id!!))
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        binding.unbind()
        // clear, unlike dispose, leaves the CompositeDisposable usable, so the subscription made
        // for the next view can be added again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun successfulDataCallback(data: TreeMap<String, List<ProgramEntry.Epg>>) {
        // Progress rows and both loading flags are reset before rebuilding, so a new request can
        // follow.
        adapter?.removeAllScrollableHeaders()
        adapter?.removeAllScrollableFooters()
        loadingTop = false
        loadingBottom = false

        val comparator: Comparator<ProgramEntry.Epg> = compareBy { it.startDate }
        // All day lists are merged into one list ordered by start time, whatever the order of the
        // map's string keys.
        val dayRanges = data.clone() as TreeMap<String, List<ProgramEntry.Epg>>
        val programsSorted = dayRanges.values.flatten().sortedWith(comparator)

        val df: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.GERMANY)
        val programEntries: MutableList<ProgramEntryView> = ArrayList()

        for (value in programsSorted) {
            // Groups by the local date of each start time, so a program starting before midnight
            // stays under the earlier day.
            var headerId = "H" + df.format(value.startDate)

            var header: HeaderItem? = headerMap.get(headerId)
            if (header == null) {
                header = HeaderItem(headerId, Util.getFormattedDate(context!!, value.startDate.time, false), R.layout.header_title_item)
                // The scroll listeners step from this tag date when loading the next or previous
                // day.
                header.tag = value.startDate
                Log.e(TAG, "add header with Id = " + headerId)
                headerMap[headerId] = header
            }

            // Rows need the channel's systemName, so channel must be set by now.
            programEntries.add(ProgramEntryView(ProgramEntry(channel?.systemName!!, value), channel, header, false, true))
        }

        // Checked before updateDataSet, because afterwards the count includes the new rows.
        firstPopulation = adapter?.itemCount == 0
        // Replaces the whole data set with every loaded program, with animation enabled.
        adapter?.updateDataSet(programEntries.toList(), true)

        adapter?.addListener(this)
        adapter
                ?.setUnlinkAllItemsOnRemoveHeaders(true)
                ?.setDisplayHeadersAtStartUp(true)
                ?.setStickyHeaders(true)
                ?.setDisplayHeadersAtStartUp(true)
                ?.showAllHeaders()
    }

    /**
     * FlexibleAdapter calls this after a data set update. Only the first fill scrolls to the
     * shared time; later fills keep the user's position.
     */
    override fun onUpdateEmptyView(size: Int) {
        if (firstPopulation) {
            scrollToTime(currentLoadingDate)
        }
        Log.e(TAG, "onUpdate")
    }

    fun scrollToTime(date: Date) {
        // Without an attached fragment, resources and the activity theme are unavailable.
        if (!isAdded) return

        Log.e(TAG, "scrollToTime called for channel " + channel?.displayName + "  with date= " + date)

        // find first program entry that matches time
        if (adapter?.currentItems?.isNullOrEmpty() == false) {
            (adapter?.currentItems as List<Any?>).indexOfFirst {
                if (it is ProgramEntryView) {
                    val startDate = it.entry?.epg?.startDate
                    val endDate = Date()
                    endDate.time = (startDate?.time!! + (it.entry?.epg?.duration!! *1000))

                    startDate.time <= date.time && endDate.after(date)
                } else false
            } .let {
                if (it > -1) {
                    Log.e(TAG, "scroll to date " + date)

                    // Places the match one action bar height below the top, or at the top when the
                    // theme has no action bar size.
                    var actionBarHeight = 0
                    val tv = TypedValue()
                    activity?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)?.let {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                    }

                    (programList?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, actionBarHeight)
                }
                else {
                    // fetch new values
                    programPerChannelViewModel.run {
                        clearData()
                        loadDateForChannel(this@ProgramPerChannelFragment.channel?.id!!, date)
                    }
                }
            }
        } else {
            // With an empty list, loading starts at date; onUpdateEmptyView then scrolls to
            // currentLoadingDate once the first result arrives.
            programPerChannelViewModel.run {
                loadDateForChannel(this@ProgramPerChannelFragment.channel?.id!!, date)
            }
        }
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        if (adapter?.getItem(position) is ProgramEntryView) {
            val progView = adapter?.getItem(position) as ProgramEntryView
            // The context button inside a row opens the context menu instead of the details.
            if (view?.id != null && view!!.id == R.id.program_overview_context_button) {
                showBottomContextMenu(channel, progView.entry!!)
            } else {
                (parentFragment as? ChannelProgramPagerFragment)?.let {
                    // Before leaving, the tapped program's start and this channel's id (-1 without
                    // a channel) go to the parent, and the parent updates its arguments.
                    it.currentTimeSubject?.onNext(Pair(progView.entry?.epg?.startDate!!, channel?.id ?: -1))
                }
                ((parentFragment as? ChannelProgramPagerFragment?)?.updateArguments())
                // The entry and channel are posted to the activity-scoped view model before
                // ProgramDetailFragment replaces this one.
                sharedProgramViewModel.sharedData.postValue(Pair(progView.entry, progView.channel))
                replaceCurrentFragment(ProgramDetailFragment(), true, null)
            }
        }

        return false
    }

    override fun onItemLongClick(position: Int) {
        // Only program rows with both a channel and an entry open the menu; any other row returns
        // early.
        val progView = adapter?.getItem(position) as? ProgramEntryView ?: return
        progView.let {
            if (it.channel == null || it.entry == null) {
                return
            }
        }

        showBottomContextMenu(channel, progView.entry!!)
    }

    fun getAdapter(): ListAdapter<ProgramEntryView>? {
        return adapter
    }

    fun setAdapter(adapter: ListAdapter<ProgramEntryView>?) {
        this.adapter = adapter
    }

    fun getLoadingTop(): Boolean {
        return loadingTop
    }

    fun setLoadingTop(loadingTop: Boolean) {
        this.loadingTop = loadingTop
    }

    fun getLoadingBottom(): Boolean {
        return loadingBottom
    }

    fun setLoadingBottom(loadingBottom: Boolean) {
        this.loadingBottom = loadingBottom
    }

    fun getChannel(): ChannelData? {
        return channel
    }

    fun setChannel(channel: ChannelData?) {
        this.channel = channel
    }

    fun getProgramList(): RecyclerView? {
        return programList
    }

    fun setProgramList(programList: RecyclerView?) {
        this.programList = programList
    }

    companion object {
        val CHANNEL_ID = "channel_id"

        /**
         * Stores the channel as Serializable under CHANNEL_ID, which onCreate reads back.
         */
        fun newInstance(channel: ChannelData): ProgramPerChannelFragment {
            val fragment = ProgramPerChannelFragment()

            val args = Bundle()
            args.putSerializable(CHANNEL_ID, channel as Serializable)
            fragment.arguments = args

            return fragment
        }
    }

    private fun showBottomContextMenu(channelData: ChannelData?, programEntry: ProgramEntry) {
        val context = requireContext()

        // The dialog gets the program airing now on the channel, and falls back to the chosen
        // entry's program when none is returned.
        var currentProgram: ProgramEntry.Epg? = playerViewModel.getProgramNow(channelData)
        currentProgram = currentProgram ?: programEntry.epg

        // MobileOtt is used when the emission device type has no value yet.
        val emitDeviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

        val dialog = ProgramContextActionDialog(context, channelData, programEntry, currentProgram, deviceType = emitDeviceType)
        // Each action handler below except resumeClicked dismisses the dialog after its call.
        dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            override fun watchClicked(view: View) {
                requestProgramStream(channelData, programEntry)
                dialog.dismiss()
            }

            override fun watchChannelClicked(view: View) {
                requestChannelStream(channelData)
                dialog.dismiss()
            }

            override fun detailsClicked(view: View) {
                sharedProgramViewModel.sharedData.postValue(Pair(programEntry, channelData))
                replaceCurrentFragment(ProgramDetailFragment(), true, null)
                dialog.dismiss()
            }

            override fun recordClicked(view: View) {
                // Recording calls use the fragment's channel field rather than the channelData
                // argument, and require it to be non-null.
                programPerChannelViewModel.addRecording(channel!!, programEntry.epg)
                dialog.dismiss()
            }

            override fun seriesRecordClicked(view: View) {
                programPerChannelViewModel.addSeriesRecording(channel!!, programEntry.epg)
                dialog.dismiss()
            }

            override fun deleteClicked(view: View) {
                programPerChannelViewModel.deleteRecording(programEntry.epg)
                dialog.dismiss()
            }

            override fun resumeClicked(view: View) {
            }
        })

        dialog.show()
    }
}
