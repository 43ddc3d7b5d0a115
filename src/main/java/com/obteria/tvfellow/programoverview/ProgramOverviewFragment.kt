/*
 * Shows a grid of channels, each paired with one program entry for a chosen time slot: now, later,
 * the 20:15 and 22:00 buttons, or a date and time picked by the user. It also offers a
 * channel-name filter, pull-to-refresh and a context menu for each entry. The fragment observes
 * epgEntries on a fragment-scoped ProgramViewModel and turns each success into ProgramEntryView
 * items under one header. It keeps that full list in originalList, so filterItems can narrow it
 * without reloading. Slot buttons push a ProgramTime into currentProgramSubject, and while resumed
 * a one-minute timer reloads the NOW slot once a listed entry has ended. The first visible
 * position is stored in the view model and restored by scrolling after each result. All view-model
 * wiring happens in onActivityCreated, so programViewModel and listAdapter are unusable before it.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CalendarView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramTime
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.DatePickerLayoutBinding
import com.obteria.tvfellow.databinding.ProgramOverviewFragmentBinding
import com.obteria.tvfellow.databinding.TimePickerLayoutBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.isLight
import com.obteria.tvfellow.movie.MovieOverviewFragment
import com.obteria.tvfellow.search.ContextMenuClickListener
import com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

class ProgramOverviewFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener, FloatingActionToolbarTimeListener {

    private val TAG = this.javaClass.name
    /**
     * Menu id of the radio item. findItem checks on it keep the item from being added twice, and
     * onOptionsItemSelected routes on it.
     */
    private val RADIO_ITEM_ID = 11223
    /**
     * Cold interval that first emits after 60 seconds and then every 60 seconds; each subscription
     * made in onResume starts its own count.
     */
    private val timer: Observable<Long> = Observable.interval(60, 60, TimeUnit.SECONDS)

    /**
     * Receives every epgEntries resource, whether loading, success or error, and drives the
     * ProgressLayout overlay set up in onCreateView.
     */
    private var statusResource: MutableLiveData<Resource<*>?> = MutableLiveData()

    private lateinit var binding: ProgramOverviewFragmentBinding
    /**
     * Created in onActivityCreated and null before that, so every use goes through ?.
     */
    var listAdapter: ListAdapter<ProgramEntryView>? = null
    internal lateinit var programViewModel: ProgramViewModel
    internal lateinit var sharedProgramViewModel: SharedProgramViewModel
    /**
     * Full unfiltered list from the last successful load. filterItems always filters this list
     * rather than the adapter's current items, so widening the filter again brings back hidden
     * channels; the minute timer also reads it.
     */
    private var originalList: List<ProgramEntryView>? = null
    /**
     * Kept so a rights update that arrives after the menu is built can still add the radio item.
     */
    private var toolBarMenu: Menu? = null
    private var radioToolbarItem: MenuItem? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    /**
     * Created in onResume and disposed in onPause, so the timer only runs while the fragment is
     * resumed.
     */
    private var updateProgramDisposable: Disposable? = null

    // Closes the time toolbar and the soft keyboard when the list is touched
    private val hideKeyBoard = View.OnTouchListener { view, _ ->
        binding.timeToolbar?.fabtoolbar?.hide()
        // windowToken is null when the view is detached; then only the time toolbar is hidden.
        view.windowToken?.let {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives
        // clicks.
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onActivityCreated reads viewModelFactory.
        MobileApplication.graph.inject(this)
        // Without this flag onCreateOptionsMenu is never called, and neither the movie item nor
        // the radio item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        toolBarMenu = menu
        // The movie screens are opened from the channels' toolbar.
        menu.add(getLabel(Label.txt_menu_vod)).setOnMenuItemClickListener {
            // Returning true marks the click as handled, so onOptionsItemSelected is not reached
            // for this item.
            replaceCurrentFragment(MovieOverviewFragment(), true, null)
            true
        }
        // The radio item is added only when rights.radio is true; a null or false value adds
        // nothing and removes nothing already added.
        mainViewModel.rightsData.observe(viewLifecycleOwner, Observer { rights ->
            if (rights.radio == true) {
                if (toolBarMenu?.findItem(RADIO_ITEM_ID) == null) {
                    radioToolbarItem = toolBarMenu?.add(0, RADIO_ITEM_ID, 0,"Radio")
                    radioToolbarItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    // The icon is tinted with the theme's primary text color so it matches the
                    // other toolbar content.
                    val drawable = resources.getDrawable(R.drawable.ic_radio_black_24dp)
                    drawable.setColorFilter(PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN))
                    radioToolbarItem?.setIcon(drawable)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == RADIO_ITEM_ID) {
            // The radio screen is opened, but the superclass result is still returned.
            replaceCurrentFragment(RadioProgramFragment(), true,  null);
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.e("onCreateView")
        // Inflated with attachToRoot false; the fragment attaches binding.root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.program_overview_fragment, container, false)
        binding.statusOverlay.setContent { ProgressLayout(statusResource, this) }

        // Bound LiveData stops updating the views when the view lifecycle ends, not the fragment
        // lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.timeToolbar.apply {
            now.text = getLabel(Label.txt_now_on)
            later.text = getLabel(Label.txt_program_next)
            // These two labels are literal times shown the same in every locale; their buttons map
            // to PRIME_TIME and LATE_TIME in onFloatingActionToolbarClicked.
            primetTime.text = "20:15"
            lateTime.text = "22:00"
            otherTime.text = getLabel(Label.txt_program_other)
        }

        binding.editTextSearchFilter.hint = getLabel(Label.txt_program_channel_filter)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.e("onActivityCreated")

        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = resources.getLabel(Label.txt_menu_channels)
        initSupportActionBar(toolbar)


        // Scoped to this fragment, so the slot, filter and firstItemPosition survive configuration
        // changes.
        programViewModel = ViewModelProvider(this, viewModelFactory)[ProgramViewModel::class.java]
        // Activity-scoped, so values posted here, such as programPagerTime, outlive this fragment
        // and are visible to other fragments of the same activity.
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[SharedProgramViewModel::class.java]

        // This is the same radio check as in onCreateOptionsMenu. Whichever comes second, menu
        // creation or rights delivery, adds the item, and findItem prevents a second copy.
        mainViewModel.rightsData.observe(viewLifecycleOwner, Observer { rights ->
            if (rights.radio == true) {
                if (toolBarMenu?.findItem(RADIO_ITEM_ID) == null) {
                    radioToolbarItem = toolBarMenu?.add(0, RADIO_ITEM_ID, 0,"Radio")
                    radioToolbarItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    val drawable = resources.getDrawable(R.drawable.ic_radio_black_24dp)
                    drawable.setColorFilter(PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN))
                    radioToolbarItem?.setIcon(drawable)
                }
            }
        })

        // Exposes the fragment to the layout's binding expressions.
        binding.fragment = this
        binding.timeToolbar.setTimeListener(this)
        binding.viewmodel = programViewModel

        val isTablet = resources.getBoolean(R.bool.isTablet)
        // Columns: phone portrait 1, phone landscape 2, tablet portrait 2, tablet landscape 3.
        val spanCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet) 3 else 2
        } else {
            when (isTablet) {
                true -> 2
                else -> 1
            }
        }

        listAdapter = ListAdapter(null, context)

        val manager = GridLayoutManager(context, spanCount)
        // A header spans the whole row, so it always starts on its own line. With 3 columns a
        // header takes 3 spans and each program card takes 1.
        manager.spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return if (listAdapter?.getItemViewType(pos) == R.layout.header_title_item) {
                    spanCount
                } else {
                    1
                }
            }
        }

        binding.programListRecyclerView.setOnTouchListener(hideKeyBoard)
        binding.programListRecyclerView.layoutManager = manager
        binding.programListRecyclerView.adapter = listAdapter

        listAdapter?.setSwipeEnabled(true)
        listAdapter?.addListener(this)

        // The FAB opens the slot toolbar. Slot button clicks reach onFloatingActionToolbarClicked
        // through the listener set above.
        binding.timeToolbar?.fabtoolbarFab?.setOnClickListener {
            binding.timeToolbar?.fabtoolbar?.show()
        }

        // Scroll state is not restored until the adapter holds items, because the data arrives
        // asynchronously after the view is built.
        binding.programListRecyclerView.adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        // The spinner set by this gesture is cleared in the SUCCESS branch below and in onError.
        binding.swipeRefreshLayout.setOnRefreshListener {
            programViewModel.refreshProgram()
        }

        // Every status goes to the overlay first. SUCCESS and ERROR dereference data and throwable
        // with !!, so each of those statuses must carry its matching value. Any other status only
        // updates the overlay.
        programViewModel.epgEntries.observe(viewLifecycleOwner, Observer { resource ->
            Timber.e("epgEntries changed event observed status = ${resource.status.name}")
            statusResource.postValue(resource)
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    successfulDataCallback(resource.data!!)
                    binding.swipeRefreshLayout.isRefreshing = false
                }
                Resource.Status.ERROR -> {
                    onError(resource.throwable!!)
                }
                else -> {}
            }
        })

        // After recreation a load is started here with true; on a first start this method starts
        // no load.
        if (savedInstanceState != null) {
            programViewModel.loadProgram(true)
        }

        // Each new filter text re-filters originalList without a reload.
        programViewModel.filterConstraint.observe(viewLifecycleOwner, Observer { filter ->
            filterItems(filter)
        })

        // ColorTheme
        ColorManager.apply {
            // Colors come from ColorManager at runtime rather than from the layout, so the
            // toolbar, FAB and filter field follow the current theme.
            binding.coordinatorRootLayout.setBackgroundColor(windowBackground())
            binding.timeToolbar.fabtoolbarToolbar.setBackgroundColor(accent())

            listOf<TextView>(
                binding.timeToolbar.now,
                binding.timeToolbar.later,
                binding.timeToolbar.primetTime,
                binding.timeToolbar.lateTime,
                binding.timeToolbar.otherTime
            ).forEach { it.setTextColor(accentText()) }

            binding.timeToolbar.fabtoolbarFab.backgroundTintList = ColorStateList.valueOf(accent())
            binding.timeToolbar.fabtoolbarFab.setColorFilter(accentText())

            binding.editTextSearchFilter.backgroundTintList = ColorStateList.valueOf(accent())
            binding.editTextSearchFilter.setTextColor(primaryText())
            binding.editTextSearchFilter.setHintTextColor(primaryText())
        }
    }

    override fun onResume() {
        super.onResume()

        Timber.e("onResume")

        // Every minute, reload the "now" program when a listed entry ended more than a minute ago
        updateProgramDisposable = Observable.combineLatest(timer, programViewModel.currentProgramSubject, BiFunction<Long, ProgramTime, Pair<Long, ProgramTime>>{l0, t2 -> Pair(l0, t2) }).subscribe {
            if (it.second == ProgramTime.NOW) {
                originalList?.let {
                    if (it.isNotEmpty()) {
                        it.firstOrNull {
                            val now = DateTime.now().millis
                            // A one-minute grace is added to the end time. For example, an entry
                            // ending at 14:00:00 triggers a reload on the first tick after
                            // 14:01:00.
                            val entryEpgEnd = it.entry?.epg?.endDate?.time?.plus(60000) ?: 0
                            now > entryEpgEnd
                        }?.let { programViewModel.loadProgram() }
                    }
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()

        // Saved here so the next successful load can scroll back to it; falls back to 0 when there
        // is no adapter or layout manager.
        val position = listAdapter?.flexibleLayoutManager?.findFirstVisibleItemPosition()?:0
        programViewModel.firstItemPosition = position

        // The timer stops while paused; onResume subscribes again with a fresh count.
        updateProgramDisposable?.dispose()

    }

    override fun onDestroyView() {
        // The listeners and view model are detached before unbind, so the binding no longer refers
        // to this fragment's listeners or the view model once the view is gone.
        binding.timeToolbar?.setTimeListener(null)
        binding.timeToolbar?.fabtoolbarFab?.setOnClickListener(null)
        binding.viewmodel = null
        binding.unbind()
        super.onDestroyView()
    }

    override fun onError(throwable: Throwable?) {
        super.onError(throwable)
        binding.swipeRefreshLayout.isRefreshing = false
        // Only the adapter is emptied. originalList is kept, so a later filter change can show the
        // previous entries again.
        listAdapter?.clear()
    }

    /**
     * Builds one ProgramEntryView per pair, all under one shared header titled by headerTitle. The
     * header id is H followed by one more than the number of headers now in the adapter, for
     * example H2 when one is shown. A null pair in result throws.
     */
    private fun successfulDataCallback(result: List<Pair<ChannelData, ProgramEntry>?>) {
        programViewModel.apply {
            // Only a real visible position overwrites firstItemPosition, so a value saved in
            // onPause survives a load that arrives while the list is empty.
            val visiblePosition = listAdapter?.flexibleLayoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
            if (visiblePosition != RecyclerView.NO_POSITION) {
                firstItemPosition = visiblePosition
            }

            val headerItem = HeaderItem(("H${listAdapter?.getItemCountOfTypes(R.layout.header_title_item)?.plus(1)}"), headerTitle, R.layout.header_title_item)
            val dataList: MutableList<ProgramEntryView> = ArrayList(result.size)
            result.forEach { resultEntry ->
                dataList.add(ProgramEntryView(resultEntry!!.second, resultEntry.first, headerItem))
            }

            // originalList is replaced before filtering, so the filter applies to the new data.
            originalList = dataList
            listAdapter?.addListener(this@ProgramOverviewFragment)
            listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
                ?.setDisplayHeadersAtStartUp(true)
                ?.setStickyHeaders(true)
                ?.setDisplayHeadersAtStartUp(true)
                ?.showAllHeaders()

            // An active filter is reapplied to the fresh data; otherwise the whole list is shown.
            if (filterConstraint.value != null) {
                filterConstraint.value?.let { filterItems(it) }
            } else {
                listAdapter?.updateDataSet(originalList)
            }

            // Restores the position saved in onPause, in onFloatingActionToolbarClicked or at the
            // top of this method.
            binding.programListRecyclerView.scrollToPosition(firstItemPosition)
            binding.swipeRefreshLayout.isEnabled = true
        }
    }

    private fun filterItems(filter: String) {
        // A blank filter, such as only spaces, shows the full list. Otherwise matching is a
        // case-insensitive substring test on displayName, so "news" matches "World News 24".
        // Channels without a displayName never match.
        if (filter.isNotBlank() && filter.isNotEmpty()) {
            listAdapter?.updateDataSet(originalList?.filter {
                it.channel?.displayName?.contains(filter, true) == true
            }?.toList(), true)
        } else {
            listAdapter?.updateDataSet(originalList)
        }
    }

    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        // A retry reloads the currently selected slot.
        programViewModel.loadProgram()
    }

    override fun onFloatingActionToolbarClicked(view: View) {
        // These start at 0 and are set to today when the calendar opens, then overwritten by the
        // calendar listener. Pressing OK without touching the calendar therefore picks today.
        var day = 0
        var month = 0
        var year = 0
        if (view.id == R.id.otherTime) {

            val calendar = Calendar.getInstance().apply {
                day = get(Calendar.DAY_OF_MONTH)
                month = get(Calendar.MONTH)
                year = get(Calendar.YEAR)
            }

            val calenderView: DatePickerLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.date_picker_layout, null, false)
            // The range runs from 7 days back to 14 days ahead, because 21 is added to the date
            // already moved back by 7. On the 10th, for example, the minimum is the 3rd and the
            // maximum the 24th.
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            calenderView.calendarView.minDate = calendar.timeInMillis
            calendar.add(Calendar.DAY_OF_MONTH, 21)
            calenderView.calendarView.maxDate = calendar.timeInMillis
            // dMonth is zero-based, like Calendar.MONTH; showTimePicker converts it.
            calenderView.calendarView.setOnDateChangeListener(CalendarView.OnDateChangeListener { view, dYear, dMonth, dDay ->
                day = dDay
                month = dMonth
                year = dYear
            })

            context?.resources?.apply {
                // When isLight is false for the primary text color, the calendar gets the
                // LightText styles for weekday and date text; otherwise it keeps its defaults.
                if (!isLight(getColor(R.color.colorPrimaryText))) {
                    calenderView.calendarView.setWeekDayTextAppearance(R.style.CalenderViewWeekLightText)
                    calenderView.calendarView.setDateTextAppearance(R.style.CalenderViewDateLightText)
                }
            }

            val dialog = ColoredAlertDialog(this.requireContext(), false)
                .setTitle("")
                .setView(calenderView.root)
                .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // The slot only switches once a time is confirmed as well; cancelling either
                    // dialog leaves the current slot unchanged.
                    showTimePicker(day, month, year)
                }
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                .create()
            dialog?.show()

        } else {
            // Any other id falls back to NOW.
            when (view.id) {
                R.id.now -> ProgramTime.NOW
                R.id.later -> ProgramTime.LATER
                R.id.primetTime -> ProgramTime.PRIME_TIME
                R.id.lateTime -> ProgramTime.LATE_TIME
                else -> ProgramTime.NOW
            }.let { programViewModel.currentProgramSubject.onNext(it) }
        }

        // Saved before the slot change reloads the list. This also runs for otherTime, while the
        // dialog is still open.
        programViewModel.firstItemPosition = (listAdapter?.flexibleLayoutManager?.findFirstVisibleItemPosition())?:0
        binding.timeToolbar?.fabtoolbar?.hide()
    }

    private fun showTimePicker(day: Int, month: Int, year: Int) {
        val timeToolbar: TimePickerLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false)
        timeToolbar.timePicker.setIs24HourView(true)
        val dialog = ColoredAlertDialog(this.requireContext())
            .setTitle("")
            .setView(timeToolbar.root)
            .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // API 23 and later use hour and minute; older versions use currentHour and
                // currentMinute.
                val minute = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timeToolbar.timePicker.minute else timeToolbar.timePicker.currentMinute
                val hour = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timeToolbar.timePicker.hour else timeToolbar.timePicker.currentHour
                // Joda months are one-based, so a picker month of 2 (March) becomes 3. Seconds and
                // milliseconds keep the current time's values from DateTime().
                val time = DateTime().withDate(year, month + 1, day).withHourOfDay(hour).withMinuteOfHour(minute)
                // Set before OTHER is emitted, so anything reacting to OTHER reads the new time.
                programViewModel.otherTime = time.millis
                programViewModel.currentProgramSubject.onNext(ProgramTime.OTHER)
            }
            .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create()
        dialog?.show()

    }

    override fun onItemLongClick(position: Int) {
        val item = (listAdapter?.getItem(position))

        // Header items are ignored; only program entries open the menu.
        if (item is ProgramEntryView) {
            showBottomContextMenu(item.channel, item.entry)
        }
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        (listAdapter?.getItem(position))?.let {

            if (it is ProgramEntryView) {
                // The context button opens the same menu as a long press; any other tap opens the
                // channel pager.
                if (view?.id == R.id.program_overview_context_button) {
                    showBottomContextMenu(it.channel, it.entry)
                } else {
                    // The start date is both posted to the shared view model and passed to the
                    // pager. A missing start date falls back to now only for the argument, while
                    // null is posted, and a null channel throws.
                    sharedProgramViewModel.programPagerTime.postValue(it.entry?.epg?.startDate)
                    val fragment = ChannelProgramPagerFragment.newInstance(it.channel!!, it.entry?.epg?.startDate?: Date());
                    replaceCurrentFragment(fragment, true,  null);
                }
            }
        }

        return false
    }

    private fun showBottomContextMenu(channelData: ChannelData?, programEntry: ProgramEntry?) {
        requireContext().let { context ->

            val epg = playerViewModel.getProgramNow(channelData) ?: programEntry?.epg
            // Falls back to MobileOtt while no device type has been set.
            val type = mainViewModel.emissionDeviceType.value?: DeviceType.MobileOtt

            ProgramContextActionDialog(context, channelData, programEntry, epg, null, type).let {
                it.setOnclickListener(ContextMenuClickListener(programEntry, it, channelData, this))
                it.show()
            }
        }
    }
}
