/*
 * Shows the program grid for all channels and connects an EpgCustomView to an EpgMatrixViewModel:
 * the view asks for data, and the fragment handles navigation and time jumps. Program data arrives
 * through viewModel.matrix as a Resource that maps a channel id to a TreeMap of program lists.
 * successfulDataCallback or errorDataCallback flattens that map per channel, in the order of
 * viewModel.channels, and either creates the view's EPGDataImpl or updates it. onCreateView builds
 * the views, and onActivityCreated then sets up view models, observers and colors on that binding.
 * While the fragment is resumed, a 30-second handler loop redraws the timeline, and scroll offsets
 * are saved in onPause and restored in onResume.
 */
package com.obteria.tvfellow.epgmatrix

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.EPGDataImpl
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.DatePickerLayoutBinding
import com.obteria.tvfellow.databinding.EpgMatrixBinding
import com.obteria.tvfellow.databinding.TimePickerLayoutBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.isLight
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.RadioProgramFragment
import com.obteria.tvfellow.ui_extension.FloatingActionToolbarTimeListener
import com.obteria.tvfellow.utils.BaseFragment
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import org.joda.time.DateTime

/**
 * Registers itself as the listener for the custom view's time and click callbacks and for the
 * floating time toolbar in onCreateView, and drops those registrations in onDestroyView.
 */
class EpgMatrixFragment : BaseFragment(), EpgCustomView.EpgTimeListener, EPGClickListener, FloatingActionToolbarTimeListener {

    /**
     * Passed as the duration to every scrollToTime call in this class and never reassigned here,
     * so it stays 0.
     */
    private var SCROLL_DURATION: Int = 0

    internal lateinit var epgCustomView: EpgCustomView

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    lateinit var viewModel: EpgMatrixViewModel
    private lateinit var binding: EpgMatrixBinding

    /**
     * Receives the view's lower time boundary in onConfigurationChanged, just before it is handed
     * back to redrawAfterConfigChanged.
     */
    private var timeBoundary: Long = 0

    /**
     * Menu id for the radio action; onOptionsItemSelected uses it to recognise the item, and the
     * rights observer uses it with findItem so the item is not added twice.
     */
    private val RADIO_ITEM_ID:Int = 0x2BD8

    private var toolBarMenu: Menu? = null
    private var radioToolbarItem: MenuItem? = null

    /**
     * Saved vertical scroll offset; -1 means nothing is saved yet, so onResume skips restoring
     * until onPause has run at least once.
     */
    private var y = -1

    private var x = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.e("onCreate")
        // Injection must happen before onActivityCreated uses viewModelFactory, or reading the
        // lateinit field throws.
        MobileApplication.graph.inject(this)
        // Without this flag onCreateOptionsMenu is not called and the radio item cannot be added.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Keeps the menu so the rights observer can add the radio item if rights arrive after the
        // menu was created.
        toolBarMenu=menu
        // Rights may still be null here; in that case the rightsData observer adds the item once
        // they arrive.
        if (mainViewModel.rightsData.value?.radio == true) {
            radioToolbarItem =  menu.add(Menu.NONE, RADIO_ITEM_ID, Menu.NONE, "Radio")
            radioToolbarItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            val radioDrawable = resources.getDrawable(R.drawable.ic_radio_black_24dp)
            // SRC_IN keeps the icon's shape and alpha and replaces its color with the primary text
            // color.
            radioDrawable.setColorFilter( PorterDuffColorFilter(ColorManager.primaryText(),PorterDuff.Mode.SRC_IN))
            radioToolbarItem?.setIcon(radioDrawable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == RADIO_ITEM_ID) {
            replaceCurrentFragment(RadioProgramFragment(),true,null)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A Handler built without a looper uses the current thread's looper, so timerRunnable runs on
     * the thread that created the fragment.
     */
    internal var timerHandler = Handler()

    /**
     * Holds the latest matrix Resource as Compose state; it starts as loading until the first
     * emission.
     */
    private var statusResource: MutableState<Resource<ConcurrentHashMap<Int, TreeMap<String, List<ProgramEntry.Epg>>>>> =
        mutableStateOf(Resource.loading())

    /**
     * Reposts itself every 30 seconds; the loop stops only through removeCallbacksAndMessages in
     * onPause and starts again in onResume.
     */
    private var timerRunnable = object : Runnable {
        override fun run() {
            // Skips the redraw when the timeline is off screen but still keeps the loop running.
            if (epgCustomView.isTimelineVisible) {
                epgCustomView.recalculateAndRedraw(false, false)
            }
            timerHandler.postDelayed(this, 30000)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.e("onCreateView")
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.epg_matrix, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.epgMatrixFragment = this

        this.epgCustomView = binding.epgCustomView

        this.epgCustomView.setListener(this)
        this.epgCustomView.setEPGClickListener(this)

        binding.timeToolbar?.let{
            it.setTimeListener(this)
        }

        binding.timeToolbar?.later?.visibility = View.GONE

        binding.searchFilterEditText.hint = getLabel(this, Label.txt_program_channel_filter)

        with(binding.timeToolbar) {
            now.text = getLabel(this@EpgMatrixFragment, Label.txt_now_on)
            later.text = getLabel(this@EpgMatrixFragment, Label.txt_program_next)
            // These fixed labels match the hours that onFloatingActionToolbarClicked scrolls to
            // for these buttons, 20:15 and 22:00.
            primetTime.text = "20:15"
            lateTime.text = "22:00"
            otherTime.text = getLabel(this@EpgMatrixFragment, Label.txt_program_other)
        }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is cleared here because timeUpdate later sets the formatted date as the title.
        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        toolbar?.let {
            it.title = ""
        }
        initSupportActionBar(toolbar)

        binding.timeToolbar?.let {
            // Tapping the FAB expands the time toolbar; epgViewWasTouched and
            // onFloatingActionToolbarClicked collapse it again.
            it.fabtoolbarFab?.setOnClickListener {
                binding.timeToolbar?.fabtoolbar?.show()
            }
        }

        viewModel = ViewModelProvider(this, viewModelFactory).get(EpgMatrixViewModel::class.java)
        // Scoped to the activity, so the value posted in onEventClicked stays in that view model
        // after this fragment is replaced.
        sharedProgramViewModel = ViewModelProvider(activity!!, viewModelFactory).get(SharedProgramViewModel::class.java)

        binding.setViewmodel(this.viewModel)

        //observe resource data, status and throwable.
        viewModel.matrix.observe(viewLifecycleOwner, Observer { resource ->

            this@EpgMatrixFragment.statusResource.value = resource
            // An ERROR resource must carry both data and a throwable, since both are
            // force-unwrapped; loading emissions only update statusResource.
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val successData = resource.data!!
                    this@EpgMatrixFragment.successfulDataCallback(successData)
                }
                Resource.Status.ERROR -> {
                    val errorData = resource.data!!
                    val throwable = resource.throwable!!
                    this@EpgMatrixFragment.errorDataCallback(errorData, throwable)

                }
                else -> {
                }
            }//on loading, we don't need to do anything
        })

        // The matrix observer is registered before loading starts, so the first emissions reach
        // the callbacks above.
        this.viewModel.startLoading()

        this.mainViewModel.rightsData.observe(viewLifecycleOwner, Observer {
            // The findItem check avoids a second radio item when onCreateOptionsMenu already added
            // one; if the menu is not created yet, toolBarMenu is null and nothing happens.
            if (it?.radio == true && toolBarMenu?.findItem(RADIO_ITEM_ID) == null) {
                radioToolbarItem =  toolBarMenu?.add(Menu.NONE, RADIO_ITEM_ID, Menu.NONE, "Radio")
                radioToolbarItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                val radioDrawable = resources.getDrawable(R.drawable.ic_radio_black_24dp)
                radioDrawable.setColorFilter( PorterDuffColorFilter(ColorManager.primaryText(),PorterDuff.Mode.SRC_IN))
                radioToolbarItem?.setIcon(radioDrawable)
            }
        })

        // Applies the new channel filter to existing data, and recalculates the grid even when no
        // data has been set.
        this.viewModel.filterConstraint.observe(viewLifecycleOwner, Observer { channelfilter ->
            if(this@EpgMatrixFragment.epgCustomView.epgData != null){
                this@EpgMatrixFragment.epgCustomView.epgData?.channelFilter = channelfilter
            }
            this@EpgMatrixFragment.epgCustomView.recalculateAndRedraw(false, false)
        })

        binding.appBarLayout.setBackgroundColor(ColorManager.primary())

        binding.timeToolbar.fabtoolbarToolbar.setBackgroundColor(ColorManager.accent())

        // All five toolbar buttons get the accent text color to contrast with the accent
        // background set on fabtoolbarToolbar.
        val  timeFields =  arrayOf(binding.timeToolbar.now,binding.timeToolbar.later,
            binding.timeToolbar.primetTime,binding.timeToolbar.lateTime,binding.timeToolbar.otherTime )

        for( field in timeFields ) {
            field.setTextColor(ColorManager.accentText())
        }

        binding.timeToolbar.fabtoolbarFab.setBackgroundTintList(
            ColorStateList.valueOf(ColorManager.accent())
        )

        binding.timeToolbar.fabtoolbarFab.setColorFilter(ColorManager.accentText())

        binding.searchFilterEditText.setBackgroundTintList(
            ColorStateList.valueOf(ColorManager.accent())
        )

        binding.searchFilterEditText.setTextColor(ColorManager.primaryText())

        binding.searchFilterEditText.setHintTextColor(ColorManager.primaryText())

        // A device type change only redraws the grid and does not recalculate it.
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner, Observer {
            epgCustomView.setDeviceType(it)
            epgCustomView.redraw()
        })


    }

    //callback on fetching data error
    private fun errorDataCallback(successData: ConcurrentHashMap<Int, TreeMap<String, List<ProgramEntry.Epg>>>, throwable: Throwable) {
        //case only when we didn't load any channels sucessuflly
        if (this.epgCustomView.epgData == null) {
            //callback on success
            this.successfulDataCallback(successData)
        } else {
            // Once the grid has data, an error only refreshes the channel list and keeps programs
            // already loaded; before that, the partial map is treated as a success so the grid is
            // still built.
            this.epgCustomView.epgData?.let { epgData -> epgData.setChannels(this.viewModel.channels)}
        }
    }

    //callback on fetching channel list data
    private fun successfulDataCallback(successData: ConcurrentHashMap<Int, TreeMap<String, List<ProgramEntry.Epg>>>) {
        // The cell background is set only once, before the first data set exists.
        if (this.epgCustomView.epgData == null) {
            this.binding.epgCustomView
                .setBackgroundColor(ColorManager.cellBackground())
        }


        // Every channel gets one list at the same index, even an empty one, so list positions
        // match channel positions. Example: channels [5, 9] with map 5 → {"a": [e1, e2], "b":
        // [e3]} give [[e1, e2, e3], []], because TreeMap values are joined in ascending key order.
        val channels = this.viewModel.channels
        val epgDataList = ArrayList<List<ProgramEntry.Epg>>()
        for (channelData in channels) {
            val listChannel = channelData.id
            val epgMutableList = ArrayList<ProgramEntry.Epg>()
            val map = successData[listChannel]
            if (map != null) {
                for (epgList in map.values) {
                    epgMutableList.addAll(epgList)
                }

            }

            epgDataList.add(epgMutableList)
        }

        //case just for first time, when no EPG data is set yet.
        if (this.epgCustomView.epgData == null) {
            // First data creates EPGDataImpl and recalculates with true as the second flag; later
            // updates reuse the object and pass false.
            val data = EPGDataImpl(channels, epgDataList)
            this.epgCustomView.setEpgData(data)
            this.epgCustomView.recalculateAndRedraw(false, true)
        } else {
            this.epgCustomView.epgData?.let { epgData ->    epgData.setData(channels, epgDataList) }
            this.epgCustomView.recalculateAndRedraw(false, false)
        }

    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume")
        // Restores a position only when both offsets were saved by onPause.
        if (y > -1 && x > -1) {
            Timber.e("y = " + y)
            epgCustomView.setScrollY(y)
            epgCustomView.scrollToX(x)
        }

        // Clears pending posts first so that only one timer loop is ever scheduled.
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.postDelayed(timerRunnable, 30000)

    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause")
        // Saves scroll offsets so that onResume can restore them after the fragment comes back.
        y = epgCustomView.scrollY
        Timber.e("getScrollY = " + y)
        x = epgCustomView.getScrollX()
        Timber.e("getScrollX = " + x)
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Unregisters listeners, clears the view's image cache and data, and unbinds the binding
     * before super, so callbacks and the view model no longer reach views that are gone.
     */
    override fun onDestroyView() {
            this.binding.timeToolbar.setTimeListener(null)
            this.binding.timeToolbar.fabtoolbarFab.setOnClickListener(null)
            this.binding.timeToolbar.fabtoolbar.removeAllViews()
            this.epgCustomView.removeAllViews()
            this.epgCustomView.clearEPGImageCache()
            this.epgCustomView.clearEpgData()
            this.epgCustomView.removeListener()
            this.epgCustomView.removeEPGClickListener()
            this.epgCustomView.onDetachedFromWindow()
            this.binding.setViewmodel(null)
            this.binding.unbind()
            super.onDestroyView()


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        //this will store the current TimeLowerBoundary , and recalculate it on every orienatation change
        super.onConfigurationChanged(newConfig)
        Timber.e("onConfigurationChanged")
        // The current lower time boundary is read before the redraw, so the grid keeps showing the
        // same time window after rotation.
        timeBoundary = this.epgCustomView.getmTimeLowerBoundary()
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.epgCustomView.redrawAfterConfigChanged(timeBoundary, true)
        } else {
            this.epgCustomView.redrawAfterConfigChanged(timeBoundary, false)

        }
    }

    /**
     * Called by the view with a time in millis; the title shows that day as abbreviated weekday,
     * day, full month name and year.
     */
    override fun timeUpdate(time: Long) {
        val date = Date()
        date.time = time
        setTitle(Util.getFormattedDate(context!!, date.getTime(), "EE, dd. MMMM yyyy"))
    }

    override fun epgViewWasTouched() {
        // A missing toolbar counts as not shown, so touches then do nothing.
        val fabToolbarIsShown: Boolean = binding.timeToolbar?.fabtoolbar?.let {it.isShown} ?: false
        if (fabToolbarIsShown) {
            binding.timeToolbar?.fabtoolbar?.hide();
        }
    }

    /**
     * Converts millis to a Date and asks the view model for that channel; the result comes back
     * through the matrix observer.
     */
    override fun requestEpgData(channelId: Int, time: Long) {
        val date = Date()
        date.time = time

        this.viewModel.loadMatrixForChannel(channelId, date)
    }

    /**
     * Needs a non-null event and channel systemName, since both are force-unwrapped; postValue
     * delivers the pair to the main thread asynchronously, before the detail fragment replaces
     * this one.
     */
    override fun onEventClicked(channelPosition: Int, epgEvent: ProgramEntry.Epg?) {
        val epgData = this.epgCustomView.epgData
        if (epgData != null) {
            val channel = epgData.getChannelForPosition(channelPosition)
            if (channel != null) {
                this.sharedProgramViewModel.sharedData.postValue(
                    Pair(
                        ProgramEntry(channel.systemName!!, epgEvent!!),
                        channel))
                this.replaceCurrentFragment(ProgramDetailFragment(), true, null)
            }
        }
    }

    /**
     * Channel clicks are accepted but trigger nothing.
     */
    override fun onChannelClicked(channelPosition: Int, epgChannel: ChannelData?) {

    }

    override fun onFloatingActionToolbarClicked(view: View) {
        // Fixed-time buttons keep today's date and set only the time; any other view id falls back
        // to now.
        when (view.id) {
            R.id.now -> {
                this.epgCustomView.scrollToTime(DateTime.now().millis, SCROLL_DURATION)
            }
            R.id.primetTime -> {
                this.epgCustomView.scrollToTime(DateTime().withTime(20, 15, 0, 0).getMillis(), SCROLL_DURATION)
            }
            R.id.lateTime -> {
                this.epgCustomView.scrollToTime(DateTime().withTime(22, 0, 0, 0).getMillis(), SCROLL_DURATION)
            }
            R.id.otherTime -> {
                val todayCalendar = Calendar.getInstance()
                // Starts with today's date and is overwritten by the calendar listener; Calendar
                // months are zero-based, so January is 0.
                var day = todayCalendar.get(Calendar.DAY_OF_MONTH)
                var month = todayCalendar.get(Calendar.MONTH)
                var year = todayCalendar.get(Calendar.YEAR)

                val datePickerBinding = DataBindingUtil.inflate<DatePickerLayoutBinding>(this.layoutInflater, R.layout.date_picker_layout, null, false)

                // Subtracting 7 days and then adding 21 leaves the maximum 14 days after today, so
                // the range runs from 7 days back to 14 days ahead.
                todayCalendar.add(Calendar.DAY_OF_MONTH, -7)//last 7 days
                datePickerBinding.calendarView.minDate = todayCalendar.timeInMillis
                todayCalendar.add(Calendar.DAY_OF_MONTH, 21)//up to 14 days from today
                datePickerBinding.calendarView.maxDate = todayCalendar.timeInMillis
                datePickerBinding.calendarView
                .setOnDateChangeListener { calendarView, year1, month1, day1 ->
                        day = day1
                        month = month1
                        year = year1
                    }

                //use the light text styles on the calendar when the primary text color is not light
                val mlight = context?.resources?.getColor(R.color.colorPrimaryText)?.let { !isLight(it) } ?: false
                // Applies the light text styles when the primary text color is not light.
                if (mlight) {
                    datePickerBinding.calendarView.weekDayTextAppearance = R.style.CalenderViewWeekLightText
                    datePickerBinding.calendarView.dateTextAppearance = R.style.CalenderViewDateLightText
                }

                //show dialog for selecting new date
                val builder = ColoredAlertDialog(context!!, false)
                            .setTitle("")
                            .setView(datePickerBinding.root)
                            .setPositiveButton(getLabel(this, Label.txt_ok)){i:DialogInterface,i1:Int ->
                                i.dismiss()
                                // Passes the chosen day, zero-based month and year on to the time
                                // dialog.
                                showTimePicker(day, month, year)
                                i.dismiss()
                            }
                            .setNegativeButton(getLabel(this, Label.txt_cancel)){ i:DialogInterface,i1:Int -> i.dismiss()}
                val dialog = builder.create()
                dialog.show()
            }
            else -> {
                this.epgCustomView.scrollToTime(DateTime.now().millis, SCROLL_DURATION)
            }
        }//scroll to "now" time.

        // Collapses the toolbar after any button, including when the date dialog has just been
        // opened.
        binding.timeToolbar.fabtoolbar.hide()
    }

    //show the time picker when selecting a custom time
    private fun showTimePicker(day: Int, month: Int, year: Int) {
        val timePickerBinding = DataBindingUtil.inflate<TimePickerLayoutBinding>(this.layoutInflater, R.layout.time_picker_layout, null, false)
        // The 24-hour view matches the HH:mm times used on the toolbar labels.
        timePickerBinding.timePicker.setIs24HourView(true)
        val builder = ColoredAlertDialog(context!!)
            .setTitle("")
            .setView(timePickerBinding.root)
            .setPositiveButton(getLabel(this, Label.txt_ok)){i: DialogInterface, _: Int ->
                i.dismiss()
                val minute: Int
                val hour: Int
                // The hour and minute properties exist from API 23; older devices use the
                // deprecated currentHour and currentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    minute = timePickerBinding.timePicker.minute
                    hour = timePickerBinding.timePicker.hour
                } else {
                    minute = timePickerBinding.timePicker.currentMinute
                    hour = timePickerBinding.timePicker.currentHour
                }

                //Scroll to the date and time that was set by the user on the timepicker.
                val dateTime = DateTime().withDate(year, month+1, day).withHourOfDay(hour).withMinuteOfHour(minute)
                // month+1 converts Calendar's zero-based month to Joda's one-based month, so 0
                // becomes January; seconds and millis still come from the current time, because
                // only date, hour and minute are replaced.
                epgCustomView.scrollToTime(dateTime.getMillis(), SCROLL_DURATION)
            }
            .setNegativeButton(getLabel(this, Label.txt_cancel)){i: DialogInterface, _: Int ->
                i.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }
}
