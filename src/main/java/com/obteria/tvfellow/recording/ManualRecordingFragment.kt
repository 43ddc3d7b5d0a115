/*
 * Collects the settings for a manual recording (a PVR channel, a title, a start, a duration and an
 * end) and submits them through RecordingViewModel. The values live in BehaviorSubjects that feed
 * each other: a new start resets the end to five minutes later, a new end is split into hours and
 * minutes, and new hours or minutes move the end again. onCreateView wires these subjects and the
 * picker dialogs. onActivityCreated then builds the view model, loads the channel list and the
 * free recording space, and hooks up the submit button. Subscriptions are held in one
 * CompositeDisposable that is cleared when the view goes away.
 */
package com.obteria.tvfellow.recording

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.DatePickerLayoutBinding
import com.obteria.tvfellow.databinding.ManualRecordingFragmentBinding
import com.obteria.tvfellow.databinding.TimePickerLayoutBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.isLight
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

import org.joda.time.DateTime
import org.joda.time.Duration

import timber.log.Timber

/**
 * Registers itself as the channel dialog adapter's click listener, so a tapped row in that list
 * arrives in onItemClick.
 */
class ManualRecordingFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    /**
     * Filled by MobileApplication.graph.inject in onCreate, and read only in onActivityCreated,
     * which comes later.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var recordingViewModel: RecordingViewModel
    private lateinit var binding: ManualRecordingFragmentBinding
    /**
     * Assigned only when observableChannelList first emits; until then, opening the channel dialog
     * or pressing the submit button reads an uninitialized lateinit and throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channelList: List<ChannelData>

    /**
     * Index into channelList; 0 matches the first filtered channel, which is shown as the default
     * once the list loads.
     */
    private var selectedChannelPos: Int = 0
    /**
     * Upper caps handed to ManualRecordingBounds for the hour and minute wheels of the duration
     * dialog.
     */
    private var maxHours = 23
    private var maxMinutes = 59
    /**
     * Gap in minutes placed between start and end whenever the start changes.
     */
    private var minDurationMinutes = 5

    /**
     * Has no initial value, so the submit button keeps the visibility set in the layout until the
     * title is first edited.
     */
    private val title = BehaviorSubject.create<String>()
    /**
     * Both duration parts start at 0, so the combineLatest below can emit as soon as it is
     * subscribed.
     */
    private var durationHoursValue = BehaviorSubject.createDefault(0)
    private var durationMinutesValue = BehaviorSubject.createDefault(0)
    /**
     * Emitted only from onItemClick; until a channel is picked, the start date dialog falls back
     * to now as its minimum.
     */
    private var minDateTime = BehaviorSubject.create<DateTime>()
    /**
     * The default is taken when the fragment object is constructed, not when its view is shown.
     */
    private var startDateTime = BehaviorSubject.createDefault(DateTime.now())
    private var endDateTime = BehaviorSubject.createDefault(DateTime.now().plusMinutes(minDurationMinutes))
    /**
     * Free recording space as a Duration; it stays empty until the space request answers, and
     * ManualRecordingBounds is then given null.
     */
    private val maxFreeRecordingDuration: BehaviorSubject<Duration> = BehaviorSubject.create()
    /**
     * Kept in a field so onItemClick can dismiss the dialog after a channel is chosen.
     */
    private var channelDialog: AlertDialog? = null

    /**
     * Holds every subject subscription made in onCreateView.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onActivityCreated, which hands viewModelFactory to ViewModelProvider.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Timber.e("onCreateView")

        // Every listener and subscriber below captures this binding, so it has to be assigned
        // first.
        binding = DataBindingUtil.inflate(inflater, R.layout.manual_recording_fragment, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        binding.titleTextView.setTextColor(ColorManager.windowBackgroundText())
        binding.titleTextView.setHintTextColor(ColorManager.windowBackgroundText())
        binding.titleTextView.setBackgroundColor(ColorManager.windowBackground())
        binding.channelLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.channelText.setTextColor(ColorManager.windowBackgroundText())
        binding.startTimeIcon.setColorFilter(ColorManager.windowBackgroundText(), PorterDuff.Mode.SRC_IN)
        binding.startLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.startDate.setTextColor(ColorManager.windowBackgroundText())
        binding.startTime.setTextColor(ColorManager.windowBackgroundText())
        binding.durationIcon.setColorFilter(ColorManager.windowBackgroundText(), PorterDuff.Mode.SRC_IN)
        binding.durationLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.durationValue.setTextColor(ColorManager.windowBackgroundText())
        // Only a first value: once the subscriptions below attach, the start/end chain rewrites it
        // as "0h 5min".
        binding.durationValue.text = "0h ${minDurationMinutes}m"
        binding.endTimeIcon.setColorFilter(ColorManager.windowBackgroundText(), PorterDuff.Mode.SRC_IN)
        binding.endLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.endDate.setTextColor(ColorManager.windowBackgroundText())
        binding.endTime.setTextColor(ColorManager.windowBackgroundText())
        binding.separator1.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.separator2.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.separator3.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.separator4.setBackgroundColor(ColorManager.windowBackgroundText())

        binding.titleTextView.hint = getLabel(Label.txt_pvr_manual_title)
        // Each keystroke pushes the full current text into title; the other TextWatcher callbacks
        // are left empty.
        binding.titleTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { title.onNext(it.toString()) }
            }
        })

        // subscribeOn with the main-thread scheduler posts the subscription to the main looper, so
        // each subscriber in this method attaches after onCreateView returns, in the order
        // written; the values then arrive on whatever thread calls onNext.
        title
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { binding.fab.visibility = if (it.isNotEmpty()) View.VISIBLE else View.INVISIBLE }
            .addTo(compositeDisposable)

        // Both subjects hold defaults, so the first subscription emits (0, 0) right away;
        // distinctUntilChanged drops repeats of the same pair that come back from the end-time
        // subscriber.
        Observable.combineLatest(durationHoursValue, durationMinutesValue, BiFunction { t1: Int, t2: Int -> Pair(t1, t2)})
            .distinctUntilChanged()
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val (hours, minutes) = it
                binding.durationValue.text = "${hours}h ${minutes}min"
                // The end is rebuilt from the current start, for example start 20:00 with (1, 35)
                // gives 21:35, and nothing happens if start has no value.
                startDateTime.value?.plusHours(hours)?.plusMinutes(minutes)?.let { endTs -> endDateTime.onNext(endTs) }
            }.addTo(compositeDisposable)

        minDateTime
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Raises the start only when the new minimum is later; a later minimum that is
                // earlier than the start leaves the start as it is.
                if (it.isAfter(startDateTime.value)) {
                    startDateTime.onNext(it)
                }
            }.addTo(compositeDisposable)

        startDateTime
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                binding.startDate.text = Util.getFormattedDate(context!!, it.millis, "EE, dd. MMMM yyyy", false)
                binding.startTime.text = Util.getFormattedDate(context!!, it.millis, "HH:mm", false)
                // Any change of start discards the chosen duration: with 1h 30min set, moving the
                // start from 20:00 to 21:00 gives an end of 21:05, which the end subscriber then
                // turns into 0h 5min.
                endDateTime.onNext(it.plusMinutes(minDurationMinutes))
            }.addTo(compositeDisposable)

        // distinctUntilChanged ends the loop end, then hours and minutes, then combineLatest, then
        // end, once the recomputed end equals the one last shown.
        endDateTime
            .distinctUntilChanged()
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                binding.endDate.text = Util.getFormattedDate(context!!, it.millis, "EE, dd. MMMM yyyy", false)
                binding.endTime.text = Util.getFormattedDate(context!!, it.millis, "HH:mm", false)

                startDateTime.value?.millis?.let { startMillis ->
                    val duration = Duration(it.minus(startMillis).millis)
                    durationHoursValue.onNext(duration.standardHours.toInt())
                    // standardMinutes counts the whole gap, so the full hours are taken off: 95
                    // minus 1×60 leaves 35.
                    durationMinutesValue.onNext((duration.standardMinutes - duration.standardHours * 60).toInt())
                }
            }.addTo(compositeDisposable)

        // A new RecyclerView and dialog are built on each tap, with rows mapped from channelList
        // in the same order, so adapter positions match channelList indices in onItemClick.
        binding.channelText.setOnClickListener {
            val builder = AlertDialog.Builder(context!!)
            val recyclerView = RecyclerView(context!!).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutManager = LinearLayoutManager(context)
                adapter = ListAdapter(channelList.map { ChannelItemSelection(it) }, context).apply {
                    addListener(this@ManualRecordingFragment)
                }
                setBackgroundColor(ColorManager.cellBackground())
            }
            builder.setCancelable(true)
            builder.setView(recyclerView)
            channelDialog = builder.create()
            channelDialog?.show()

            // Scrolls after show so the list opens on the channel picked last.
            recyclerView.scrollToPosition(selectedChannelPos)
        }

        binding.startDate.setOnClickListener {
            // This snapshot also gives the starting hour and minute of the time picker opened by
            // OK, even if a different day was tapped in between.
            val calendar = startDateTime.value ?: DateTime.now()
            val dateBinding: DatePickerLayoutBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.date_picker_layout, null, false)

            // The calendar refuses days before the channel's earliest start, or before today when
            // no channel has been picked.
            dateBinding.calendarView.minDate = (minDateTime.value ?: DateTime.now()).millis
            dateBinding.calendarView.date = calendar.millis

            // CalendarView months count from 0, hence m + 1; the start is replaced as soon as a
            // day is tapped, while the dialog buttons only dismiss.
            dateBinding.calendarView.setOnDateChangeListener { _, y, m, dayOfMonth ->
                startDateTime.value?.let { variableCal ->
                    variableCal.withYear(y).withMonthOfYear(m + 1).withDayOfMonth(dayOfMonth)
                        .let { startDateTime.onNext(it) }
                }
            }

            // When the primary text colour is not light, the calendar is switched to the light
            // text styles.
            if (context?.resources?.getColor(R.color.colorPrimaryText)?.isLight() == false) {
                dateBinding.calendarView.setWeekDayTextAppearance(R.style.CalenderViewWeekLightText)
                dateBinding.calendarView.setDateTextAppearance(R.style.CalenderViewDateLightText)
            }

            val dialog = ColoredAlertDialog(context!!, false)
                .setTitle("")
                .setView(dateBinding.root)
                .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()

                    // Confirming the date opens a second dialog for the time of day on the same
                    // start.
                    val timeBinding: TimePickerLayoutBinding =
                        DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false)
                    timeBinding.timePicker.setIs24HourView(true)
                    timeBinding.timePicker.setHour(calendar.hourOfDay)
                    timeBinding.timePicker.setMinute(calendar.minuteOfHour)

                    // Each wheel movement replaces only the hour and minute of the current start,
                    // which again resets the end to five minutes later.
                    timeBinding.timePicker.setOnTimeChangedListener { _, hod, moh ->
                       startDateTime.value?.let { variableCal ->
                           variableCal.withHourOfDay(hod).withMinuteOfHour(moh).let { startDateTime.onNext(it) }
                       }
                    }

                    val alertDialog = ColoredAlertDialog(context!!)
                        .setTitle("")
                        .setView(timeBinding.root)
                        .setPositiveButton(getLabel(Label.txt_ok)) { d: DialogInterface, _: Int ->
                            d.dismiss()
                        }
                        .setNegativeButton(getLabel(Label.txt_cancel)) { d: DialogInterface, _: Int ->
                            d.dismiss()
                        }.create()
                    alertDialog.show()
                }
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create()
            dialog.show()
        }

        binding.startTime.setOnClickListener {
            val calendar = startDateTime.value ?: DateTime.now()
            val timeBinding: TimePickerLayoutBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false)

            // Opens on the current start's time in 24-hour form; as in the date flow, changes take
            // effect live and OK or Cancel only close the dialog.
            timeBinding.timePicker.setHour(calendar.hourOfDay)
            timeBinding.timePicker.setMinute(calendar.minuteOfHour)
            timeBinding.timePicker.setIs24HourView(true)
            timeBinding.timePicker.setOnTimeChangedListener { _, hod, moh ->
                startDateTime.value?.let { variableCal ->
                    variableCal.withHourOfDay(hod).withMinuteOfHour(moh).let { startDateTime.onNext(it) }
                }
            }

            val alertDialog = ColoredAlertDialog(context!!)
                .setTitle("")
                .setView(timeBinding.root)
                .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create()
            alertDialog.show()
        }

        binding.durationValue.setOnClickListener {
            val builder = ColoredAlertDialog(context)

            // Builds the duration dialog in code as one horizontal row: the "h" label, the hour
            // wheel, the "min" label and the minute wheel.
            val container = LinearLayout(context).apply {
                setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                setBackgroundColor(ColorManager.windowBackground())
            }

            val hoursLabel = TextView(context).apply {
                text = "h"
                setTextAppearance(R.style.Headline)
                setTextColor(ColorManager.windowBackgroundText())
            }
            container.addView(hoursLabel)

            // Both wheels are created before either is set up because the hour wheel's listener
            // adjusts the minute wheel.
            val hourPicker = NumberPicker(context)
            val minutePicker = NumberPicker(context)

            hourPicker.apply {
                setNumberPickerTextColor(this, ColorManager.windowBackgroundText())
                wrapSelectorWheel = true
                // Hours are capped by the remaining free recording space
                val maxFreeSeconds = maxFreeRecordingDuration.value
                // The local maxValue shadows the picker's own property, which is why the picker's
                // field is written through this.maxValue.
                val maxValue = ManualRecordingBounds.maxHours(maxFreeSeconds, this@ManualRecordingFragment.maxHours)
                this.maxValue = maxValue

                // NumberPicker wants one display string per value from minValue (0 here) to
                // maxValue, so 0..maxValue yields exactly maxValue + 1 zero-padded labels.
                displayedValues = (0..maxValue).map {
                    it.toString().padStart(2, '0')
                }.toTypedArray()
                // An hour above the new maximum is clamped by NumberPicker to its range.
                value = durationHoursValue.value ?: 0

                val maxValueCaptured = maxValue
                // Every wheel move is pushed into durationHoursValue at once, which through
                // combineLatest moves the end before OK is pressed.
                setOnValueChangedListener { _, _, newVal ->
                    durationHoursValue.onNext(newVal)
                    // At the highest hour only the remaining free minutes can be chosen
                    if (newVal == maxValueCaptured) {
                        val maxFreeSeconds = maxFreeRecordingDuration.value
                        val minutesValue = ManualRecordingBounds.maxMinutes(maxFreeSeconds, this@ManualRecordingFragment.maxMinutes)
                        // When shrinking, maxValue is lowered before the shorter label array is
                        // set, and when growing, the longer array is set before maxValue is
                        // raised, so the labels always cover the current range.
                        minutePicker.maxValue = minutesValue
                        minutePicker.displayedValues = (0..minutesValue).map { it.toString().padStart(2, '0') }.toTypedArray()
                        // At the highest hour the minute wheel jumps to its new top, for example
                        // 20 if the remaining minutes allowed are 20.
                        minutePicker.value = minutesValue
                    } else {
                        minutePicker.displayedValues = (0..59).map { it.toString().padStart(2, '0') }.toTypedArray()
                        minutePicker.maxValue = 59
                    }
                }
            }
            container.addView(hourPicker)
            (hourPicker.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // Margins set after addView apply to the LinearLayout params the container
                // created; the 30 is in pixels.
                setMargins(30,0,0,0)
            }

            val minutesLabel = TextView(context).apply {
                text = "min"
                setTextAppearance(R.style.Headline)
                setTextColor(ColorManager.windowBackgroundText())
            }
            container.addView(minutesLabel)

            minutePicker.apply {
                setNumberPickerTextColor(this, ColorManager.windowBackgroundText())
                wrapSelectorWheel = true
                val maxFreeSeconds = maxFreeRecordingDuration.value
                val minutesValue = ManualRecordingBounds.maxMinutes(maxFreeSeconds, this@ManualRecordingFragment.maxMinutes)
                // Minutes are capped only when no whole hour is available; otherwise the full
                // 0..59 range is offered.
                maxValue = if (hourPicker.maxValue == 0) minutesValue else 59
                displayedValues = (0..if (hourPicker.maxValue != 0) 59 else minutesValue).map { it.toString().padStart(2, '0') }.toTypedArray()
                value = durationMinutesValue.value ?: 0
                setOnValueChangedListener { _, _, newVal -> durationMinutesValue.onNext(newVal) }
            }
            container.addView(minutePicker)

            builder.setCancelable(true)
            builder.setView(container)

            // Pushes the final wheel values once more; if they match what the listeners already
            // sent, combineLatest's distinctUntilChanged drops them.
            builder.setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                durationHoursValue.onNext(hourPicker.value)
                durationMinutesValue.onNext(minutePicker.value)
                dialog.dismiss()
            }
            builder.create().show()
        }

        binding.endDate.setOnClickListener {
            // The date picker opens on the current end and falls back to now plus the minimum
            // duration.
            val calendar = endDateTime.value ?: DateTime.now().plusMinutes(minDurationMinutes)
            val dateBinding: DatePickerLayoutBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.date_picker_layout, null, false)

            // startDateTime was created with a default, so its value is present here and the end
            // can't be set on a day before the start.
            dateBinding.calendarView.minDate = startDateTime.value?.millis!!
            // The latest day offered is start plus the free space; before the space has loaded
            // this adds 0, so only the start's day is available, and seven days from now is used
            // only when start has no value.
            dateBinding.calendarView.maxDate = startDateTime.value?.let { it.plus(maxFreeRecordingDuration.value?.millis ?: 0L) }
                ?.millis ?: DateTime.now().plusDays(7).millis
            dateBinding.calendarView.date = calendar.millis

            dateBinding.calendarView.setOnDateChangeListener { _, y, m, dayOfMonth ->
                endDateTime.value?.let { variableCal ->
                    variableCal.withYear(y)?.withMonthOfYear(m + 1)?.withDayOfMonth(dayOfMonth)?.let {
                        // ManualRecordingBounds.clampEnd gives the latest end it allows for this
                        // start and free space; a later pick is compared against it.
                        val maxDateTime = ManualRecordingBounds.clampEnd(startDateTime.value!!, maxFreeRecordingDuration.value, it)
                        Timber.e("maxTime = $maxDateTime, date = $it")
                        // Dates beyond the free recording space snap back to the latest allowed date
                        if (it.isAfter(maxDateTime)) {
                            Timber.e("jetzt ok")
                            // Moves the calendar back to the allowed day with animation and
                            // without centring, and emits no new end.
                            dateBinding.calendarView.setDate(maxDateTime!!.millis, true, false)
                        } else {
                            Timber.e("jetzt endDateTime setzen")
                            endDateTime.onNext(it)
                        }
                    }
                }
            }

            if (context?.resources?.getColor(R.color.colorPrimaryText)?.isLight() == false) {
                dateBinding.calendarView.setWeekDayTextAppearance(R.style.CalenderViewWeekLightText)
                dateBinding.calendarView.setDateTextAppearance(R.style.CalenderViewDateLightText)
            }

            val dialog = ColoredAlertDialog(context!!, false)
                .setTitle("")
                .setView(dateBinding.root)
                .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()

                    val timeBinding: TimePickerLayoutBinding =
                        DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false)
                    timeBinding.timePicker.setIs24HourView(true)
                    // Like the start flow, the time dialog opens on the end's time from when the
                    // date dialog opened.
                    timeBinding.timePicker.setHour(calendar.hourOfDay)
                    timeBinding.timePicker.setMinute(calendar.minuteOfHour)

                    timeBinding.timePicker.setOnTimeChangedListener { _, hod, moh ->
                        endDateTime.value?.let { variableCal ->
                            variableCal.withHourOfDay(hod).withMinuteOfHour(moh).let {
                                // A time past the allowed end snaps the wheels to that limit, a
                                // time before the start snaps them to the start's time, and only a
                                // time in between replaces the end.
                                val maxDateTime = ManualRecordingBounds.clampEnd(startDateTime.value!!, maxFreeRecordingDuration.value, it)
                                if (it.isAfter(maxDateTime)) {
                                    timeBinding.timePicker.setHour(maxDateTime.hourOfDay)
                                    timeBinding.timePicker.setMinute(maxDateTime.minuteOfHour)
                                }
                                else if (it.isBefore(startDateTime.value!!)) {
                                    timeBinding.timePicker.setHour(startDateTime.value!!.hourOfDay)
                                    timeBinding.timePicker.setMinute(startDateTime.value!!.minuteOfHour)
                                }
                                else {
                                    endDateTime.onNext(it)
                                }
                            }
                        }
                    }

                    val alertDialog = ColoredAlertDialog(context!!)
                        .setTitle("")
                        .setView(timeBinding.root)
                        .setPositiveButton(getLabel(Label.txt_ok)) { d: DialogInterface, _: Int ->
                            d.dismiss()
                        }
                        .setNegativeButton(getLabel(Label.txt_cancel)) { d: DialogInterface, _: Int ->
                            d.dismiss()
                        }.create()
                    alertDialog.show()
                }
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create()
            dialog.show()
        }

        binding.endTime.setOnClickListener {
            val calendar = endDateTime.value ?: DateTime.now().plusMinutes(minDurationMinutes)
            val timeBinding: TimePickerLayoutBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.time_picker_layout, null, false)

            timeBinding.timePicker.setIs24HourView(true)
            timeBinding.timePicker.setHour(calendar.hourOfDay)
            timeBinding.timePicker.setMinute(calendar.minuteOfHour)

            // Only the hour and minute change; the end keeps its date, and the same limits apply
            // as in the end-date flow.
            timeBinding.timePicker.setOnTimeChangedListener { _, hod, moh ->
                endDateTime.value?.let { variableCal ->
                    variableCal.withHourOfDay(hod).withMinuteOfHour(moh).let { newDate ->
                        val maxDateTime = ManualRecordingBounds.clampEnd(startDateTime.value!!, maxFreeRecordingDuration.value, newDate)
                        if (newDate.isAfter(maxDateTime)) {
                            timeBinding.timePicker.setHour(maxDateTime.hourOfDay)
                            timeBinding.timePicker.setMinute(maxDateTime.minuteOfHour)
                        }
                        else if (newDate.isBefore(startDateTime.value!!)) {
                            timeBinding.timePicker.setHour(startDateTime.value!!.hourOfDay)
                            timeBinding.timePicker.setMinute(startDateTime.value!!.minuteOfHour)
                        }
                        else {
                            endDateTime.onNext(newDate)
                        }
                    }
                }
            }

            val alertDialog = ColoredAlertDialog(context!!)
                .setTitle("")
                .setView(timeBinding.root)
                .setPositiveButton(getLabel(Label.txt_ok)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create()
            alertDialog.show()
        }

        return binding.root
    }

    // Tints the selector wheel through its private paint field and the embedded EditText
    private fun setNumberPickerTextColor(numberPicker: NumberPicker, color: Int) {
        // Reflection reaches the private paint that draws the unselected wheel numbers; if the
        // field is missing or inaccessible, the error is logged and only the EditText is tinted.
        try {
            val selectorWheelPaintField = numberPicker.javaClass.getDeclaredField("mSelectorWheelPaint")
            selectorWheelPaintField.isAccessible = true
            (selectorWheelPaintField.get(numberPicker) as Paint).color = color
        } catch (nfe: NoSuchFieldException) {
            Timber.e("setNumberPickerTextColor, $nfe")
        } catch (nfe: IllegalAccessException) {
            Timber.e("setNumberPickerTextColor, $nfe")
        } catch (nfe: IllegalArgumentException) {
            Timber.e("setNumberPickerTextColor, $nfe")
        }

        // The selected value is drawn by an EditText child of the picker, which the paint field
        // does not cover.
        for (i in 0 until numberPicker.childCount) {
            val child = numberPicker.getChildAt(i)
            if (child is EditText){
                child.setTextColor(color)
            }
        }
        // Forces a redraw so the wheel uses the new paint colour at once.
        numberPicker.invalidate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The toolbar is looked up in the fragment's own view and shows a back arrow.
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setTitle(getLabel(Label.txt_pvr_manual_caption))
        initSupportActionBar(toolbar, true)
        showBackArrowInToolbar()

        val fab = ContextCompat.getDrawable(context!!, R.drawable.done__24dp)
        fab?.setColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
        binding.fab.setImageDrawable(fab)
        binding.fab.setSupportBackgroundTintList(ColorStateList.valueOf (ColorManager.accent()))
        binding.fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.fab.setColorFilter(ColorManager.accentText())
        // Registered before recordingViewModel is assigned further down; it is read only when the
        // button is tapped, by which time it is set.
        binding.fab.setOnClickListener {

            // Sends the selected channel's id, the typed title, the start and the duration in
            // seconds; each tap starts a new request whose result message is shown as a toast.
            recordingViewModel.addManualRecording(channelList[selectedChannelPos].id,
                binding.titleTextView.text.toString(), startDateTime.value!!, durationInSeconds
            )
                .observe(viewLifecycleOwner, Observer {
                    baseActivity.showToast(it.message)
                })
        }

        // Scoped to this fragment and created through the injected factory.
        recordingViewModel = ViewModelProvider(this, viewModelFactory).get(RecordingViewModel::class.java)
        recordingViewModel.observableChannelList.observe(viewLifecycleOwner, Observer {
            // Only channels with pvr set are offered, and the first of them is shown as the
            // default that matches selectedChannelPos 0; an empty list leaves channelText
            // unchanged.
            channelList = it.filter { channel -> channel.pvr }
            channelList.firstOrNull()?.let { binding.channelText.setText(it.displayName) }
        })
        recordingViewModel.getSpaceCountObject().observe(viewLifecycleOwner, Observer {
            val recordingSpace: RecordingSpace? = it.data
            // free is taken as seconds: 5400 becomes 5,400,000 ms, that is 1 hour 30 minutes, and
            // a missing space gives a zero duration.
            val maxFreeDur =  Duration.millis(recordingSpace?.free?.times(1000)?.toLong() ?: 0)
            maxFreeRecordingDuration.onNext(maxFreeDur)
            Timber.e("maxFreeRecordingDuration, hours = ${maxFreeDur.standardHours}, minutes = ${maxFreeDur.standardMinutes}")
        })
        // Starts the space request; its result reaches maxFreeRecordingDuration through the
        // observer registered above.
        recordingViewModel.loadRecordingSpace()
    }

    /**
     * clear, not dispose, keeps the composite usable, so subscriptions added by a later
     * onCreateView are not disposed as soon as they are added.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Subscriptions made in onCreateView end with the view, so a recreated view starts fresh.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Any subject subscriptions still held are released here.
        compositeDisposable.clear()
    }

    /**
     * position comes from the dialog's adapter, whose items were mapped from channelList in order,
     * so it indexes channelList directly.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        val channelData = channelList[position]
        Timber.e("Selected channel = ${channelData.displayName}")
        binding.channelText.text = channelData.displayName
        selectedChannelPos = position

        // Channels with timeshift (or an SD fallback with it) allow a start that far in the past.
        minDateTime.onNext(ManualRecordingBounds.earliestStart(channelData, DateTime.now()))

        // Closes the channel dialog and reports the click as handled.
        channelDialog?.dismiss()
        return true
    }

    /**
     * Adds hours × 3600 and minutes × 60, for example 1h 35min gives 3600 + 2100 = 5700; minutes
     * are counted only inside the hours branch, and both subjects hold defaults.
     */
    private val durationInSeconds: Int
        get() {
            var seconds = 0
            durationHoursValue.value?.let {
                seconds += (it * 3600)
                durationMinutesValue.value?.let { minutes ->
                    seconds += (minutes * 60)
                }
            }
            return seconds
        }

    /**
     * List row for one channel in the selection dialog, shown with the platform's one-line list
     * layout.
     */
    class ChannelItemSelection(channelData: ChannelData) : AbstractFlexibleItem<ChannelItemSelection.ViewHolder>() {

        private val TAG = javaClass.name

        var channelData: ChannelData? = channelData

        override fun equals(other: Any?): Boolean {
            if (other is ChannelItemSelection) {
                // Two rows are equal when their channels share the same ogcn, including when both
                // are null.
                return channelData?.ogcn == other.channelData?.ogcn
            }
            return false
        }

        /**
         * FlexibleAdapter passes itself here, and the cast narrows its generic type for the
         * FlexibleViewHolder constructor.
         */
        override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
            return ViewHolder(
                view,
                adapter as FlexibleAdapter<*>
            )
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
            holder?.view?.let {
                it.setBackgroundColor(ColorManager.cellBackground())
            }
            holder?.text?.setTextColor(ColorManager.cellBackgroundText())
            // Uses the display name and falls back to the system name when the display name is
            // null.
            holder?.text?.text = channelData?.displayName ?: channelData?.systemName
        }

        override fun getLayoutRes(): Int {
            return android.R.layout.simple_list_item_1
        }

        class ViewHolder(val view: View?, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {

            /**
             * simple_list_item_1 holds a single TextView with the id text1, which this lookup
             * finds.
             */
            val text: TextView? = view?.findViewById(android.R.id.text1)

            init {
                text?.gravity = Gravity.CENTER
            }

        }

    }
}
