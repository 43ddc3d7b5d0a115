package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * The EPG search: results as (channel, entry) pairs, and the user's search history.
 */
class SearchViewModel(
    application: Application,
    private val searchRepository: SearchRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    private val searchDisposable = SerialDisposable().also { compositeDisposable += it }

    /**
     * The typed text, and whether it is still being typed: SearchFragment posts true while the
     * text changes and false once the edit is done (that post wins), so a done edit is searched
     * and stored in the history.
     */
    val searchQuery = MutableLiveData<Pair<String, Boolean>>()
    val searchHistory = MutableLiveData<Resource<List<String>>>()
    val epgEntries = MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>>()

    /**
     * Entries of channels the user does not have are left out.
     */
    fun search(query: String, typing: Boolean) {
        epgEntries.postValue(Resource.loading())
        // getTvChannels loads the channel lists when they are not cached yet.
        searchDisposable.set(Single.zip(searchRepository.search(query, !typing), channelDataRepository.getTvChannels()) { list, _ ->
            val channels = channelDataRepository.allChannels.value.orEmpty()
            list.mapNotNull { entry ->
                (channels.firstOrNull { it.systemName == entry.channel }
                        ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)?.let {
                    entry.epg.channel = it
                    entry.epg.recordingMapping = recordingRepository.recordingMappingSubject.value
                    Pair(it, entry)
                }
            }
        }.subscribeOn(Schedulers.io())
            .subscribe({ epgEntries.postValue(Resource.success(it)) }, { epgEntries.postValue(Resource.error(it)) }))
    }

    fun getSearchHistory() {
        compositeDisposable += searchRepository.loadSearchHistory().subscribeOn(Schedulers.io())
            .subscribe({ searchHistory.postValue(Resource.success(it)) }, { searchHistory.postValue(Resource.error(it)) })
    }

    fun deleteItemFromSearchHistory(value: String) {
        compositeDisposable += searchRepository.deleteItemFromSearchHistory(value).subscribeOn(Schedulers.io())
            .subscribe({ getSearchHistory() }, { Timber.e(it) })
    }

    fun deleteSearchHistory() {
        compositeDisposable += searchRepository.deleteSearchHistory().subscribeOn(Schedulers.io())
            .subscribe({ getSearchHistory() }, { Timber.e(it) })
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
