/*
 * Keeps an EPG grid for a TV guide screen: a map from channel id to a date-keyed, sorted map of
 * program lists, filled one channel-day at a time and published through LiveData. Construction
 * waits up to two seconds for the first channel list, and a recording subscription re-stamps every
 * loaded entry and republishes the grid. startLoading picks a window of up to seven channels and
 * asks loadMatrixForChannel for today's programs, which marks each slot before fetching so
 * repeated calls are skipped. Selecting an entry posts its image URL and, when its details hold
 * several images, starts a timed carousel in its own disposable.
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
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.TvGuideParams
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

import timber.log.Timber

class EpgMatrixViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val providerRepository: ProviderRepository
) :
    AndroidViewModel(application) {

    val compositeDisposable = CompositeDisposable()
    /**
     * The year comes first and fields are zero-padded, so the TreeMap's string order matches
     * calendar order. It is only used inside the synchronized loadMatrixForChannel.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")
    /**
     * An empty list under a date marks a day whose fetch has started or returned nothing.
     */
    private val programMatrix =
        ConcurrentHashMap<Int, TreeMap<String, List<ProgramEntry.Epg>>>()
    var tvGuideParams : TvGuideParams? = null
    /**
     * Every post hands over programMatrix itself, not a copy, so observers see later changes to
     * it.
     */
    var matrix = MutableLiveData<Resource<ConcurrentHashMap<Int, TreeMap<String, List<ProgramEntry.Epg>>>>>()
    var currImagePos : Int = 0

    /**
     * Kept apart from compositeDisposable so that a new selection can cancel the details fetch and
     * carousel without stopping channel or program loads.
     */
    private var imageCarouselDisposable: CompositeDisposable = CompositeDisposable()

    var channelList : BehaviorSubject<List<ChannelData>> = BehaviorSubject.create()
    var channels : List<ChannelData> =
        listOf()
        private set

    init {
        // Until this emits, tvGuideParams is null and the carousel falls back to 5000 ms.
        providerRepository.getProviderParams().subscribe { t, throwable ->
            t?.let {
                tvGuideParams = it.tvGuide
            }
        }
        try {
            // Blocks the constructing thread. On timeout or error, channels stays empty and
            // startLoading fetches the list itself.
            val first =
                channelDataRepository.tvChannels.timeout(2, TimeUnit.SECONDS).blockingFirst()
            channelList.onNext(first)
            channels = first
        }catch (e : Exception){
            Timber.e("catch this execption")
            Timber.e(e.localizedMessage)
        }

            // Each emission is assigned to every loaded entry, and then the whole grid is posted
            // again.
            recordingRepository.recordingMappingSubject.subscribe { recordings ->
                programMatrix.entries.forEach {
                    it.value.entries.forEach {
                        it.value.forEach {
                            it.recordingMapping = (recordings)
                        }
                    }
                }
                matrix.postValue(Resource.success(programMatrix))
            }.addTo(compositeDisposable)


    }

    val filterConstraint = MutableLiveData<String>()

    var image = MutableLiveData<String>()

    /**
     * Stops any running carousel first, so images from an earlier selection stop arriving.
     */
    fun setImage(entry : ProgramEntry.Epg, channelId : Int) {
        clearImageCarouselDisposable()


        if (entry.image.isNotEmpty()) {

            image.postValue("${PrefManager.getInstance(getApplication<Application>().applicationContext).epgImageUrl}${entry.image}")
        }


        loadDetailsForSelectedItem(entry, channelId)

    }

    private fun loadDetailsForSelectedItem(epgEntry: ProgramEntry.Epg, channelId: Int) {
        Timber.e("loadDetailsForSelectedItem")
        programRepository.getProgramEntryDetails(channelId, epgEntry.id)
            .subscribe({ details ->


                if (details?.imageList?.size?:0 > 1) {
                    currImagePos = 1
                    val imageList: List<String>? = details?.imageList
            Timber.e("imageRefreshInterval = ${tvGuideParams?.imageRefreshInterval}")
            val imageRefreshInterval = tvGuideParams?.imageRefreshInterval?.toLong() ?: 5000

                    clearImageCarouselDisposable()
                    // The interval is both the first delay and the period. With three images and
                    // 5000 ms, the first tick shows index 1, then 2, then 0, and so on in a loop.
                    imageCarouselDisposable += Observable.interval(imageRefreshInterval, imageRefreshInterval, TimeUnit.MILLISECONDS)
                        .subscribeOn(
                            Schedulers.io()
                        ).subscribe {
                            // cycle through the detail images on every tick
                            imageList?.let { list ->
                                image.postValue("${PrefManager.getInstance(getApplication<Application>().applicationContext).epgImageUrl}${list[currImagePos % list.size]}")
                                currImagePos = (currImagePos + 1) % list.size
                            }
                        }
                }

            }, { Timber.e(it) }
            ).addTo(imageCarouselDisposable)

    }

    val EPG_ROW_COUNT = 7

    /**
     * atIndex must not exceed the channel count, or subList throws.
     */
    fun startLoading(atIndex : Int = 0) {

        // With no channels yet, the list is fetched on the io scheduler and the window is loaded
        // in its callback. Otherwise the window is loaded at once.
        if (channels.isEmpty()) {
            channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    channelList.onNext(it)
                    channels = it

                    // The end index is exclusive and capped at the list size. With 20 channels
                    // and atIndex 0, channels 0 to 6 are loaded for today.
                    val lastIndex = if (atIndex+EPG_ROW_COUNT > channels.size) channels.size else atIndex+EPG_ROW_COUNT
                    it.subList(atIndex, lastIndex).forEach { channel ->
                        loadMatrixForChannel(
                            channel.id,
                            Date()
                        )
                    }
                }, { Timber.e(it) }).addTo(compositeDisposable)
        } else {
            val lastIndex = if (atIndex+EPG_ROW_COUNT > channels.size) channels.size else atIndex+EPG_ROW_COUNT
            channels.subList(atIndex, lastIndex).forEach { channel ->
                loadMatrixForChannel(
                    channel.id,
                    Date()
                )
            }
        }

    }

    @Synchronized
    fun loadMatrixForChannel(channelId: Int, date: Date) {
        val dateString = dateFormat.format(date)
        // A placeholder counts as existing, so a day that is already loading is not requested
        // twice.
        if (programMatrix.containsKey(channelId) && programMatrix[channelId]?.containsKey(dateString) == true) return // already exists
        // A channel flagged with no EPG is skipped only once it has an entry in the map.
        if (programMatrix.containsKey(channelId) && channels.find { it.id == channelId }?.noEpgAvailable == true) return // no EPG for this channel
        if (!programMatrix.containsKey(channelId)) // if we are not yet loading a range
            programMatrix[channelId] = TreeMap() // start a new range
        // Placeholder that marks this day as in flight.
        programMatrix[channelId]?.put(dateString, listOf())
        programRepository.getProgramRangeForChannel(channelId, date)
            .subscribe({ programRange ->
                if (programRange != null) {
                    // If the channel's map was removed in the meantime, for example by onCleared,
                    // a new one is created to hold the result.
                    if (programMatrix.containsKey(channelId))
                        programMatrix[channelId]?.put(dateString, programRange)
                    else programMatrix[channelId] = TreeMap<String, List<ProgramEntry.Epg>>().also {
                        it[dateString] = programRange
                    }
                }
                matrix.postValue(Resource.success(programMatrix))

            }, {
                // HTTP 400 flags the channel as having no EPG and leaves the placeholder, so the
                // day is not asked for again. Other errors remove the placeholder so that a later
                // call retries it.
                if ((it is HttpException) && (it as HttpException).code() == 400)
                    channels.find { it.id == channelId }?.noEpgAvailable = true
                else
                    programMatrix[channelId]?.remove(dateString)
                matrix.postValue(Resource.error(it, programMatrix))
            }).addTo(compositeDisposable)
    }


    /**
     * Matches a text-watcher callback. Only the text is used, and a null CharSequence posts null.
     */
    fun onChannelFilterTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        filterConstraint.postValue(s?.toString())
    }

    fun addRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, entry)
    }

    fun deleteRecording(epgEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(epgEntry)
    }

    /**
     * Records a single program unless the entry has a series and the channel supports series
     * recording. In that case, the user is asked to choose.
     */
    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        if (epgEntry.series == null || !channel.seriesPvr)
            addRecording(channel, epgEntry)
        else recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
    }

    fun clearImageCarouselDisposable() {
        imageCarouselDisposable.clear()
    }



    /**
     * Clears both disposables so that no callback posts into a released view model.
     */
    override fun onCleared() {
        super.onCleared()
        programMatrix.clear()
        compositeDisposable.clear()
        clearImageCarouselDisposable()
    }
}
