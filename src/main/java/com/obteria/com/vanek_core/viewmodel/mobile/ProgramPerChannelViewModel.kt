/*
 * Keeps one channel's guide as a sorted map from day key to entries. Each loadDateForChannel call
 * fills one day on an io thread and republishes the map as a copy after each change. Each
 * recording mapping the repository emits is written into every loaded entry. The map is shared by
 * the caller, the load callbacks and the mapping subscription, so all access locks on it. Days are
 * keyed by date only, so clearData must run before loading another channel, or days already
 * present are skipped.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

import timber.log.Timber

/**
 * The programmes of one channel, loaded a day at a time as the list scrolls.
 */
class ProgramPerChannelViewModel(
    private val programRepository: ProgramRepository,
    channelDataRepository: ChannelDataRepository,
    streamingManager: StreamingManager,
    private val recordingRepository: RecordingRepository
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    /**
     * In-flight day loads are kept apart from compositeDisposable so clearData can cancel them
     * without ending the channel and mapping subscriptions.
     */
    private val loads = CompositeDisposable()
    /**
     * "yyyy.MM.dd" keys sort as text in date order.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")
    private val days = TreeMap<String, List<ProgramEntry.Epg>>()

    val channelId: BehaviorSubject<Int> = BehaviorSubject.create()
    val channel = MutableLiveData<ChannelData>()

    /**
     * The loaded days, by day key; a day being loaded holds an empty list.
     */
    val programOfChannel = MutableLiveData<Resource<TreeMap<String, List<ProgramEntry.Epg>>>>()

    init {
        // switchMap drops the lookup for the previous id when a new one arrives, so a late result
        // for an old channel is not posted.
        compositeDisposable += channelId.switchMap { channelDataRepository.getChannelForId(it) }
            .subscribe({ channel.postValue(it) }, { Timber.e(it) })
        // A recording added or deleted changes the marks of the loaded programmes.
        compositeDisposable += recordingRepository.recordingMappingSubject.subscribe { mapping ->
            synchronized(days) { days.values.forEach { list -> list.forEach { it.recordingMapping = mapping } } }
            // Republishes only over a success, so a mapping change does not turn a loading or
            // error state into success.
            if (programOfChannel.value?.status == Resource.Status.SUCCESS) programOfChannel.postValue(Resource.success(copy()))
        }
    }

    /**
     * Observers get a snapshot, so a later load or mapping change never alters a map they are
     * still reading.
     */
    private fun copy() = synchronized(days) { TreeMap(days) }

    /**
     * Loads the day of date unless it is loaded or loading.
     */
    fun loadDateForChannel(id: Int, date: Date) {
        val day = dateFormat.format(date)
        synchronized(days) {
            // A day present in the map is either loaded or loading; e.g. two scroll events for the
            // same date start one request, and the second returns here.
            if (days.containsKey(day)) return
            // Loading is shown only for the first day, so days added while scrolling extend the
            // list without hiding it; after clearData the next call shows loading again.
            if (days.isEmpty()) programOfChannel.postValue(Resource.loading())
            days[day] = emptyList()
        }
        loads += programRepository.getProgramRangeForChannel(id, Date(date.time)).subscribeOn(Schedulers.io())
            .subscribe({ list ->
                synchronized(days) { days[day] = list }
                programOfChannel.postValue(Resource.success(copy()))
            }, {
                // Dropping the placeholder lets a later call retry this day; the error carries the
                // days still loaded.
                synchronized(days) { days.remove(day) }
                programOfChannel.postValue(Resource.error(it, copy()))
            })
    }

    fun clearData() {
        // Disposing loads first stops pending callbacks from writing old days back into the
        // cleared map.
        loads.clear()
        synchronized(days) { days.clear() }
    }

    fun addRecording(channel: ChannelData, epg: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, epg)
    }

    fun addSeriesRecording(channel: ChannelData, epg: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, epg)
    }

    fun deleteRecording(epg: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(epg)
    }

    override fun onCleared() {
        super.onCleared()
        loads.clear()
        compositeDisposable.clear()
    }
}
