/*
 * Shows a channel's program as a swipeable pager with one tab and one ProgramPerChannelFragment
 * per channel, plus a floating time toolbar for picking the time to view. newInstance puts the
 * starting channel and date into the arguments. onCreateView reads them back and seeds
 * currentTimeSubject. onActivityCreated observes the activity-scoped ChannelDataViewModel and
 * requests channels, and each successful load rebuilds the adapter and tabs and then moves to the
 * starting channel. Toolbar clicks and the date-then-time dialogs push (Date, -1) pairs into
 * currentTimeSubject, and updateArguments writes the latest time and visible channel back into the
 * arguments.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ChannelLogoOrTextBinding
import com.obteria.tvfellow.databinding.ChannelProgramPagerFragmentBinding
import com.obteria.tvfellow.databinding.DatePickerLayoutBinding
import com.obteria.tvfellow.databinding.TimePickerLayoutBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener
import com.obteria.tvfellow.utils.BaseFragment
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import org.joda.time.DateTime

/**
 * Also acts as the listener for its own time toolbar, so toolbar clicks arrive in
 * onFloatingActionToolbarClicked.
 */
class ChannelProgramPagerFragment : BaseFragment(),
        FloatingActionToolbarTimeListener {
    private val TAG: String? = javaClass.name


    companion object {
        const val CHANNEL_DATA = "channel_data"
        const val TIME_DATA = "selected_epg_time_data"

        /**
         * The time defaults to the moment of the call; both values are stored as Serializable and
         * are cast back in onCreateView.
         */
        fun newInstance(channel: ChannelData, time: Date = Date()): ChannelProgramPagerFragment {
            return ChannelProgramPagerFragment().apply {
                val args = Bundle()
                args.putSerializable(CHANNEL_DATA, channel)
                args.putSerializable(TIME_DATA, time)
                arguments = args
            }
        }
    }

    private lateinit var binding: ChannelProgramPagerFragmentBinding
    private var viewpager: ViewPager? = null
    private lateinit var channelDataViewModel: ChannelDataViewModel
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private var tablayout: TabLayout? = null
    private var selectedChannel: ChannelData? = null

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // selectedChannel may be null, and then indexOf in setupViewPagerAndTablayout yields -1.
        selectedChannel = arguments?.getSerializable(CHANNEL_DATA) as ChannelData?
        val date = arguments?.getSerializable(TIME_DATA) as Date
        // Replaces the subject's default (now, 0) with the passed date; every emission in this
        // class after that uses -1 as the second value.
        currentTimeSubject.onNext(Pair(date, -1))

        binding = DataBindingUtil.inflate(inflater,
                R.layout.channel_program_pager_fragment, container, false)
        viewpager = binding.viewpager
        tablayout = binding.tabLayout

        binding.timeToolbar?.setTimeListener(this)
        // The "later" button is hidden, so its click never reaches the else branch in
        // onFloatingActionToolbarClicked.
        binding.timeToolbar?.later?.visibility = View.GONE

        binding.timeToolbar.let {
            it.now.text = getLabel(Label.txt_now_on)
            it.later.text = getLabel(Label.txt_program_next)
            // These fixed labels match the hour and minute set by the primetTime and lateTime
            // branches of onFloatingActionToolbarClicked.
            it.primetTime.text = "20:15"
            it.lateTime.text = "22:00"
            it.otherTime.text = getLabel(Label.txt_program_other)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
        toolbar?.title = getLabel(Label.txt_menu_programme)


        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this instance is shared with other fragments of that
        // activity; activity!! throws if the fragment is detached.
        channelDataViewModel = ViewModelProvider(activity!!, viewModelFactory)
                .get(ChannelDataViewModel::class.java)
        // Bound to the view lifecycle, so updates stop when the view is destroyed; an ERROR status
        // assumes throwable is non-null.
        channelDataViewModel.channels.observe(viewLifecycleOwner, Observer {
            resource -> when(resource?.status) {
                Resource.Status.LOADING -> Log.d(TAG, "loading channels for pager!")
                Resource.Status.ERROR -> {
                    showError(resource.throwable!!)
                }
                Resource.Status.SUCCESS -> {
                    renderDataState(resource.data as List<ChannelData>)
                }
                null -> {}
        }
    })
        // Starts the load; results arrive only through the observer registered above.
        channelDataViewModel.getChannels()
        binding.root.setBackgroundColor(ColorManager.windowBackground())
        binding.timeToolbar.let {
            arrayOf(it.now, it.later, it.primetTime, it.lateTime, it.otherTime).forEach { tv ->
                tv.setTextColor(ColorManager.accentText())
            }

            // The FAB expands the toolbar, and every button handled in
            // onFloatingActionToolbarClicked collapses it again.
            it.fabtoolbarFab.setOnClickListener {
                binding.timeToolbar.fabtoolbar.show()
            }
            it.fabtoolbarToolbar.setBackgroundColor(ColorManager.accent())
            it.fabtoolbarFab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
            it.fabtoolbarFab.setColorFilter(ColorManager.accentText())
        }
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.tabLayout.run {
            this.setSelectedTabIndicatorColor(ColorManager.accent())
            this.setBackgroundColor((ColorManager.primary()))
        }
    }


    private fun renderDataState(channels: List<ChannelData>) {
        // The copy kept in channelList serves updateArguments and the index lookup, while the
        // adapter gets the incoming list itself.
        channelList.clear()
        channelList.addAll(channels)
            // A fresh adapter on every successful load drops the old adapter's cached page
            // fragments.
            viewpager?.adapter = MyPagerAdapter(requireContext(), childFragmentManager, channels, layoutInflater)

        // Creates one tab per adapter page; their default views are replaced in
        // setupViewPagerAndTablayout.
        tablayout?.setupWithViewPager(viewpager)

        setupViewPagerAndTablayout()
    }

    /**
     * Must run only after channels have loaded, since channelList is indexed by the pager's
     * current item and throws when empty.
     */
    fun updateArguments() {
        arguments = Bundle().apply {
            if(currentTimeSubject.hasValue()) {
                val newDate = currentTimeSubject.value?.first ?: Date()
                this.putSerializable(TIME_DATA, newDate)
            }
            // Indexed by pager position, which matches channelList because both were filled from
            // the same list in renderDataState.
            this.putSerializable(CHANNEL_DATA, channelList[viewpager?.currentItem!!])
        }
    }

    var channelList: MutableList<ChannelData> = ArrayList()
    private fun setupViewPagerAndTablayout() {
        tablayout?.setTabTextColors(ColorManager.primaryText(), ColorManager.primaryText())

        viewpager?.adapter?.notifyDataSetChanged()

        val myPagerAdapter: MyPagerAdapter? = viewpager?.adapter as? MyPagerAdapter

        // Runs only after setupWithViewPager, so tabCount equals the adapter count.
        val count = tablayout?.tabCount!!
        for (i in 0 until count ) {
            // for down sizing icon
            val scale = context?.resources?.displayMetrics?.density
            // Converts 5 dp to pixels with rounding, e.g. density 2.0 gives 5*2+0.5 = 10.5, which
            // truncates to 10 px.
            val padding = (5 * scale!! + 0.5f).toInt()

            tablayout?.getTabAt(i)?.apply {
                customView = myPagerAdapter?.getTabView(i)!!
                val params = customView?.layoutParams
                // Same rounding for an 80x60 dp tab: at density 2.0 that is 160 by 120 px.
                params?.width = (80 * scale + 0.5f).toInt()
                params?.height = (60 * scale + 0.5f).toInt()
                customView?.layoutParams = params
                customView?.setPadding(padding, padding, padding, padding)
            }
        }
        // indexOf relies on ChannelData equality; it is -1 when selectedChannel is null or not in
        // the list.
        val index = channelList.indexOf(selectedChannel)
        viewpager?.setCurrentItem(index)
    }


    /** Pager adapter for ViewPagers **/
    private class MyPagerAdapter(
        val context: Context,
        fm: FragmentManager,
        channelList: List<ChannelData>,
        li: LayoutInflater
    ) : FragmentStatePagerAdapter(fm) {

        /**
         * getCount reports 0 once this reference no longer yields the list.
         */
        private val channelList: WeakReference<List<ChannelData>> = WeakReference(channelList)

        /**
         * Caches each page fragment by position, so getItem returns the same instance for a
         * position on later calls.
         */
        val fragments: SparseArray<ProgramPerChannelFragment>
                = SparseArray<ProgramPerChannelFragment>()

        private val layoutInflater: WeakReference<LayoutInflater> = WeakReference(li)

        override fun getItem(position: Int): Fragment {
            var fragment: ProgramPerChannelFragment? = fragments.get (position, null)
            if (fragment == null) {
                fragment = ProgramPerChannelFragment.newInstance(getChannel(position)!!)
                fragments.put(position, fragment)
            }
            return fragment
        }

        /**
         * Builds a fresh tab view on each call, filling both the channel name and a logo URL.
         */
        fun getTabView(position: Int) : View {
            val binding = ChannelLogoOrTextBinding.inflate(layoutInflater.get()!!)
            binding.channeltext = getChannel(position)?.displayName
            // Prefix from preferences plus the channel's logo path for the primary color, with a
            // width query, e.g. a path followed by "?width=" and Util.logoWidth.
            binding.logosrc = "${PrefManager.getInstance(context).logoImageUrl}${
            getChannel(position)?.getChannelLogo(ColorManager.primary())?.plus("?width=${Util.logoWidth}")}"
            return binding.root
        }

        override fun getCount(): Int {
            return channelList.get()?.size ?: 0
        }

        private fun getChannel(pos: Int) = channelList.get()?.get(pos)
    }


    /**
     * As a BehaviorSubject it keeps the latest (Date, Int) pair and replays it to each new
     * subscriber.
     */
    val currentTimeSubject: BehaviorSubject<Pair<Date, Int>> = BehaviorSubject.createDefault(Pair(Date(), 0))

    /**
     * Preset buttons emit at once, and any unmatched id emits the current time; "other" opens a
     * date dialog and then a time dialog. The toolbar is collapsed in every case.
     */
    override fun onFloatingActionToolbarClicked(view: View) {
        when(view.id) {
            R.id.primetTime -> {
                // Keeps today's date and sets the time to 20:15:00.000.
                currentTimeSubject.onNext( Pair(DateTime.now().withTime (20, 15, 0, 0).toDate(), -1))
            }
            R.id.lateTime -> {
                currentTimeSubject.onNext( Pair(DateTime.now().withTime(22,0, 0,0).toDate(), -1))
            }
            R.id.otherTime -> {
                val cal = Calendar.getInstance()
                // These start at today, so pressing OK without touching the calendar keeps today's
                // date.
                var dayOfMonth = cal[Calendar.DAY_OF_MONTH]
                var month = cal[Calendar.MONTH]
                var year = cal[Calendar.YEAR]

                //popupDatePicker
                val binding = DataBindingUtil.inflate(layoutInflater, R.layout.date_picker_layout, null, false) as DatePickerLayoutBinding
                // The calendar allows dates from 7 days ago (−7) up to 14 days ahead (−7 + 21).
                cal.add(Calendar.DAY_OF_MONTH, -7)
                val date = cal.time.time
                binding.calendarView.minDate = date
                cal.add(Calendar.DAY_OF_MONTH, 21)
                val dateMax = cal.time.time
                binding.calendarView.maxDate = dateMax

                // The listener overwrites the captured variables, which are read only when OK is
                // pressed.
                binding.calendarView.setOnDateChangeListener{ _, selectedYear, selectedMonth, selectedDay ->
                    dayOfMonth = selectedDay
                    month = selectedMonth
                    year = selectedYear
                }
                val dialog = ColoredAlertDialog(context!!).setTitle("")
                        .setView(binding.root)
                        .setPositiveButton(getLabel(Label.txt_ok)) { dialog, _ ->
                            dialog.dismiss()
                            // Opens the time picker for the chosen day, so the time is emitted
                            // only after both dialogs are confirmed.
                            showTimePicker(dayOfMonth, month, year)
                        }.setNegativeButton(getLabel(Label.txt_cancel)) {
                                dialog, _ -> dialog.dismiss()
                        }.create()
                dialog.show()


            }
            else -> currentTimeSubject.onNext(Pair(Date(), -1))
        }
        // Runs right after dialog.show(), so the toolbar collapses while the dialogs are still
        // open.
        binding.timeToolbar?.fabtoolbar?.hide()
    }


    private fun showTimePicker(day: Int, month: Int, year: Int) {
        val binding = DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false) as TimePickerLayoutBinding
        binding.timePicker.setIs24HourView(true)
        val dialog = ColoredAlertDialog(context!!).setTitle("")
            .setView(binding.root)
            .setPositiveButton(getLabel(Label.txt_ok)) { dialog2: DialogInterface, _: Int ->
                dialog2.dismiss()

                val min:Int
                val hours:Int
                // hour and minute exist from API 23; older versions use the currentHour and
                // currentMinute getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    min = binding.timePicker.minute
                    hours = binding.timePicker.hour
                } else {
                    min = binding.timePicker.currentMinute
                    hours = binding.timePicker.currentHour
                }

                // CalendarView months are 0-based and Joda's are 1-based, so selecting March (2)
                // becomes 3. Seconds and milliseconds stay at those of the moment OK is pressed.
                val date = DateTime()
                .withDate(year, month + 1, day)
                .withHourOfDay(hours)
                .withMinuteOfHour(min)
                currentTimeSubject.onNext(Pair(date.toDate(), -1))

            }
            .setNegativeButton(getLabel(Label.txt_cancel)) { dialog2: DialogInterface, _: Int -> dialog2.dismiss() }.create()
        dialog.show()
    }

}
