/*
 * Drives the programme guide and the player's now-running lists. currentProgramSubject is the one
 * source of the chosen time, and each of its emissions runs loadProgram. loadProgram picks the
 * repository stream for that time and posts its entries, paired with their channels, into
 * epgEntries. Only one guide load is live at a time. The player lists load separately through
 * loadCurrent and take only the first emission of their stream.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.program.ProgramTime
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The programme overview (what runs on every channel at the time chosen in currentProgramSubject)
 * and the player's list of what runs now.
 */
class ProgramViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    channelDataRepository: ChannelDataRepository,
    recordingRepository: RecordingRepository,
    private val streamingManager: StreamingManager
) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * The guide load is held apart from compositeDisposable because every loadProgram call
     * replaces it.
     */
    private var programDisposable: Disposable? = null

    val epgEntries = MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>>()
    val currentProgramEntries = MutableLiveData<Resource<Pair<StreamingContentType, List<Pair<ChannelData, ProgramEntry>>>>>()
    val currentRadioProgramEntries = MutableLiveData<Resource<Pair<StreamingContentType, List<Pair<ChannelData, ProgramEntry>>>>>()
    val filterConstraint = MutableLiveData<String>()
    val currentProgramSubject: BehaviorSubject<ProgramTime> = BehaviorSubject.createDefault(ProgramTime.NOW)
    var firstItemPosition = 0

    /**
     * The time ProgramTime.OTHER shows, in milliseconds.
     */
    var otherTime = System.currentTimeMillis()

    val headerTitle: String
        get() = when (currentProgramSubject.value) {
            ProgramTime.LATER -> getLabel(Label.txt_program_next)
            ProgramTime.PRIME_TIME -> "20:15"
            ProgramTime.LATE_TIME -> "22:00"
            // Shows otherTime as day.month.year hour:minute, with leading zeros and a 24-hour
            // clock.
            ProgramTime.OTHER -> SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date(otherTime))
            else -> getLabel(Label.txt_now_on)
        }

    /**
     * A BehaviorSubject hands its current value to each new subscriber, so this runs loadProgram
     * once right away with NOW; every later time reloads.
     */
    init {
        // Choosing a time loads its programmes.
        compositeDisposable += currentProgramSubject.subscribe { loadProgram() }
    }

    /**
     * Entries whose epg has no channel are dropped rather than paired with null; an empty input
     * gives an empty list.
     */
    private fun withChannels(list: List<ProgramEntry>) = list.mapNotNull { entry -> entry.epg.channel?.let { Pair(it, entry) } }

    /**
     * Loads the programmes of the chosen time; a refresh keeps the list shown until they arrive.
     */
    fun loadProgram(refresh: Boolean = false) {
        if (!refresh) epgEntries.postValue(Resource.loading())
        // Disposing first cancels a load still running for the previous time, so its result cannot
        // overwrite the new one.
        programDisposable?.dispose()
        // Any time not matched below, NOW included, falls through to programNow.
        programDisposable = when (currentProgramSubject.value) {
            ProgramTime.LATER -> programRepository.getProgramNext()
            ProgramTime.PRIME_TIME -> programRepository.programPrimeTime2
            ProgramTime.LATE_TIME -> programRepository.programLateTime2
            ProgramTime.OTHER -> programRepository.getProgramForDateObservable(Date(otherTime))
            else -> programRepository.programNow()
        }.subscribeOn(Schedulers.io())
            .subscribe({ epgEntries.postValue(Resource.success(withChannels(it))) }, { epgEntries.postValue(Resource.error(it)) })
    }

    fun refreshProgram() {
        // The cache is cleared first, so the reload does not just return the cached entries.
        programRepository.invalidateEpgCache()
        loadProgram(true)
    }

    fun onChannelFilterTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The position arguments only match the onTextChanged signature and are ignored; a null
        // text posts null.
        filterConstraint.postValue(s?.toString())
    }

    private fun loadCurrent(data: MutableLiveData<Resource<Pair<StreamingContentType, List<Pair<ChannelData, ProgramEntry>>>>>,
                            programs: Observable<List<ProgramEntry>>, showLoading: Boolean) {
        if (showLoading) data.postValue(Resource.loading())
        // firstOrError takes only the first list, so the subscription then ends, and a stream that
        // completes empty posts an error. The list is paired with whatever plays at the moment it
        // arrives, or with StreamingContentTypeOff when nothing does.
        compositeDisposable += programs.firstOrError().subscribeOn(Schedulers.io()).subscribe({
            data.postValue(Resource.success(Pair(streamingManager.streamContentSubject.value ?: StreamingContentTypeOff, withChannels(it))))
        }, { data.postValue(Resource.error(it)) })
    }

    /**
     * What runs now on the TV channels, with the content playing. A swipe refresh or a load in the
     * background leaves the list shown until the new one arrives.
     */
    fun loadCurrentPlayerProgram(isSwipeToRefresh: Boolean = false, loadParallelEPG: Boolean = false) =
        loadCurrent(currentProgramEntries, programRepository.programNow(), !isSwipeToRefresh && !loadParallelEPG)

    fun loadCurrentRadioPlayerProgram(isSwipeToRefresh: Boolean = false) =
        loadCurrent(currentRadioProgramEntries, programRepository.programNowRadio(), !isSwipeToRefresh)

    override fun onCleared() {
        super.onCleared()
        // programDisposable is not part of compositeDisposable, so it has to be disposed on its
        // own.
        programDisposable?.dispose()
        compositeDisposable.clear()
    }
}
