/*
 * Loads TV or radio channel lists from the repository on an IO thread and publishes them to
 * observers as loading, success or error Resource states. A separate sorting flow keeps the first
 * fetched list in originalChannels and an edited list in changedChannels, which callers assign.
 * isChannellistEqual compares the two, and each save method sends the edited order and then makes
 * it the new original. Subscriptions are collected in compositeDisposable and cleared in
 * onCleared, while the reset methods block the calling thread instead.
 */
package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Response

import timber.log.Timber

class ChannelDataViewModel(
        private val repository: ChannelDataRepository,
        private val providerRepository: ProviderRepository
) : ViewModel() {

    val channels = MutableLiveData<Resource<List<ChannelData>>>()
    val channelsForSorting = MutableLiveData<Resource<List<ChannelData>>>()
    /**
     * Assigned by callers; once it is non-null, the sorting getters return it rather than fetching
     * again.
     */
    var changedChannels: List<ChannelData>? = null
    /**
     * Baseline for the change check; set by a sorting fetch and again after a successful save.
     */
    var originalChannels: List<ChannelData>? = null

    fun getRadioChannels() {
        // Loading is posted first so observers can show progress. postValue is needed because,
        // without observeOn, the callbacks below run on an IO scheduler thread.
        channels.postValue(Resource.loading())
        repository.getRadioChannels_2()
                .subscribeOn(Schedulers.io())
                .subscribe(fun(channel: List<ChannelData>) {
                    channels.postValue(Resource.success(channel))
                },
                        fun(error: Throwable) {
                            channels.postValue(Resource.error(error))
                        }).addTo(compositeDisposable)
    }

    /**
     * The property channels already compiles to a JVM getter named getChannels, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("getChannels_2")
    fun getChannels() {
        channels.postValue(Resource.loading())
        repository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe(fun(channel: List<ChannelData>) {
                    channels.postValue(Resource.success(channel))
                },
                        fun(error: Throwable) {
                            channels.postValue(Resource.error(error))
                        }).addTo(compositeDisposable)
    }

    fun getRadioChannelsForSorting() {
        channelsForSorting.postValue(Resource.loading())
        // An edited list that has not been saved is returned as is, so reopening the sorting view
        // keeps the user's pending order.
        if (changedChannels == null) {
            repository.radioChannels
                    .subscribeOn(Schedulers.io())
                    .subscribe(fun(channelList: List<ChannelData>) {
                        originalChannels = channelList
                        channelsForSorting.postValue(Resource.success(channelList))
                    },
                            fun(error: Throwable) {
                                channelsForSorting.postValue(Resource.error(error))
                            }).addTo(compositeDisposable)
        } else {
            channelsForSorting.postValue(Resource.success(changedChannels!!))
        }
    }

    /**
     * Renamed on the JVM for the same reason as getChannels: the property channelsForSorting
     * already produces getChannelsForSorting.
     */
    @JvmName("getChannelsForSorting_2")
    fun getChannelsForSorting() {
        channelsForSorting.postValue(Resource.loading())
        if (changedChannels == null) {
            repository.tvChannels
                    .subscribeOn(Schedulers.io())
                    .subscribe(fun(channelList: List<ChannelData>) {
                        originalChannels = channelList
                        channelsForSorting.postValue(Resource.success(channelList))
                    },
                            fun(error: Throwable) {
                                channelsForSorting.postValue(Resource.error(error))
                            }).addTo(compositeDisposable)
        } else {
            channelsForSorting.postValue(Resource.success(changedChannels!!))
        }
    }

    val hasChannellistChanged = MutableLiveData<Boolean>()

    // Both lists must be present and deeply equal to count as unchanged
    fun isChannellistEqual() {
        // The check is element by element and in order, using ChannelData equality. For example,
        // [A, B] against [B, A] is not equal, so true is posted. If either list is null, the
        // comparison is not true, so the list also counts as changed.
        val equal = (originalChannels?.toTypedArray()?.contentDeepEquals(changedChannels?.toTypedArray()) == true)
        hasChannellistChanged.postValue(!equal)
    }

    val channellistSaving = MutableLiveData<Resource<Response<Void>>>()
    fun saveChannellist() {
        // Nothing is sent when no edited list exists. The safe calls also skip the save if the
        // repository returns null.
        changedChannels?.let {
            repository.saveChannelOrder(it)?.subscribeOn(Schedulers.io())
                    ?.subscribe({ result ->
                        hasChannellistChanged.postValue(false)
                        channellistSaving.postValue(Resource.success(result))
                        // The saved list becomes the baseline, so a later isChannellistEqual
                        // reports no change.
                        originalChannels = it
                    },
                            fun(error: Throwable) {
                                channellistSaving.postValue(Resource.error(error))
                            })?.addTo(compositeDisposable)
        }
    }

    fun saveChannellistRadio() {
        changedChannels?.let { channelList ->
            repository.saveChannelOrderRadio(channelList)
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                        channellistSaving.postValue(Resource.success(it))
                        hasChannellistChanged.postValue(false)
                        originalChannels = channelList
                    },
                            fun(error: Throwable) {
                                channellistSaving.postValue(Resource.error(error))
                            })?.addTo(compositeDisposable)
        }
    }

    fun resetRadioChannelSorting() {
        try {
            // blockingGet waits on the caller's thread. If there is no reply within 2 seconds,
            // timeout raises an error that the catch below logs.
            val result = repository.resetChannelSorting()
                    .timeout(2L, TimeUnit.SECONDS)
                    .blockingGet()
            if (result.isSuccessful) {
                // The cache is removed only when the reset response is successful, so a failed
                // reset leaves the cached order in place.
                repository.removeChannelCache()
            } else {
                Timber.e("resetChannelSorting failed!")
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    /**
     * Makes the same repository calls as resetRadioChannelSorting.
     */
    fun resetTvChannelSorting() {
        try {
            val result = repository.resetChannelSorting()
                    .timeout(2L, TimeUnit.SECONDS)
                    .blockingGet()
            if (result.isSuccessful) {
                repository.removeChannelCache()
            } else {
                Timber.e("resetChannelSorting failed!")
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    fun resetChannelSorting() {
        try {
            val result = repository.resetChannelSorting()
                    .timeout(2L, TimeUnit.SECONDS)
                    .blockingGet()

            if (result.isSuccessful) repository.removeChannelCache()
            else Timber.e("resetChannelSorting failed!")
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    /**
     * Collects every subscription made above so that all of them can be disposed together.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // clear disposes the pending requests so that their callbacks stop posting once the
        // ViewModel is gone.
        compositeDisposable.clear()
    }
}
