/*
 * Loads the recorder's lists from RecordingRepository on io threads and publishes each through its
 * own LiveData as a Resource that goes to loading, then to success or error. The overview zips
 * four requests into one Overview. Each list loader except the space count stores itself as
 * reload, so a confirmed delete refreshes whichever list was loaded last. All subscriptions share
 * one CompositeDisposable, which is cleared with the ViewModel.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime

import timber.log.Timber

/**
 * The recorder: the overview's sections, the full lists, and manual recordings.
 */
class RecordingViewModel(
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository
) : ViewModel() {

    /**
     * The overview's sections: finished and scheduled recordings with their channels, the series
     * jobs, and the recording time left.
     */
    class Overview(
        val singleRecordings: List<Pair<Recording, ChannelData?>>,
        val scheduledRecordings: List<Pair<Recording, ChannelData?>>,
        val seriesRecordings: List<RecordingSeries>,
        val space: RecordingSpace
    )

    private val compositeDisposable = CompositeDisposable()
    // The last list loaded, loaded again after a recording was deleted.
    private var reload: () -> Unit = {}

    val recordingOverviewObject = MutableLiveData<Resource<Overview>>()
    val singleRecordings = MutableLiveData<Resource<List<Pair<Recording, ChannelData?>>>>()
    val scheduledRecordings = MutableLiveData<Resource<List<Pair<Recording, ChannelData?>>>>()
    val seriesRecordings = MutableLiveData<Resource<List<RecordingSeries>>>()
    /**
     * The series job whose episodes singleRecordings holds; null once the job is gone.
     */
    val recordingSeries = MutableLiveData<RecordingSeries?>()
    private val spaceCount = MutableLiveData<Resource<RecordingSpace>>()

    /**
     * Lazy: the request starts on the first read and runs once; an error is only logged, and the
     * LiveData is then left without a value.
     */
    val observableChannelList: LiveData<List<ChannelData>> by lazy {
        MutableLiveData<List<ChannelData>>().also { list ->
            compositeDisposable += channelDataRepository.getTvChannels().subscribeOn(Schedulers.io())
                .subscribe({ list.postValue(it) }, { Timber.e(it) })
        }
    }

    fun getSpaceCountObject(): LiveData<Resource<RecordingSpace>> = spaceCount

    /**
     * Pairs each recording with its own channel field; the channel slot is nullable in every list
     * these pairs feed.
     */
    private fun withChannels(list: List<Recording>) = list.map { Pair(it, it.channel) }

    /**
     * again replaces reload only when given, so after loadRecordings then loadRecordingSpace a
     * delete still reloads the recordings list.
     */
    private fun <T> load(data: MutableLiveData<Resource<T>>, single: Single<T>, again: (() -> Unit)? = null) {
        again?.let { reload = it }
        data.postValue(Resource.loading())
        compositeDisposable += single.subscribeOn(Schedulers.io())
            .subscribe({ data.postValue(Resource.success(it)) }, { data.postValue(Resource.error(it)) })
    }

    /**
     * Zip succeeds only when all four requests do; one failure turns the whole overview into an
     * error.
     */
    fun loadRecordingOverview() = load(recordingOverviewObject, Single.zip(
        recordingRepository.loadRecordingList(), recordingRepository.loadRecordingScheduled(),
        recordingRepository.loadRecordingSeriesList(), recordingRepository.loadRecordingSpace()
    ) { single, scheduled, series, space -> Overview(withChannels(single), withChannels(scheduled), series, space) }, ::loadRecordingOverview)

    fun loadRecordings() = load(singleRecordings, recordingRepository.loadRecordingList().map(::withChannels), ::loadRecordings)

    /**
     * The episodes of series job jobId, and the job itself.
     */
    fun loadSeriesJob(jobId: Int) {
        // The reload lambda captures jobId, so a delete reloads this job's episodes.
        load(singleRecordings, recordingRepository.loadRecordingList(jobId).map(::withChannels)) { loadSeriesJob(jobId) }
        // When no job matches, as after the job is deleted, this posts null; a failed request is
        // only logged and leaves the previous job in place.
        compositeDisposable += recordingRepository.loadRecordingSeriesList(false).subscribeOn(Schedulers.io())
            .subscribe({ list -> recordingSeries.postValue(list.firstOrNull { it.jobId == jobId }) }, { Timber.e(it) })
    }

    fun loadSeriesRecordings() = load(seriesRecordings, recordingRepository.loadRecordingSeriesList(), ::loadSeriesRecordings)

    fun loadRecordingScheduled() = load(scheduledRecordings, recordingRepository.loadRecordingScheduled().map(::withChannels), ::loadRecordingScheduled)

    fun loadRecordingSpace() = load(spaceCount, recordingRepository.loadRecordingSpace())

    /**
     * The lambda reads reload when the repository calls it, so the list refreshed is the one
     * loaded last at that moment.
     */
    fun deleteRecording(recording: Recording) = recordingRepository.pushMessageBoxDeleteRecording(recording) { reload() }

    /**
     * Passes the caller's action straight on; reload is not involved.
     */
    fun deleteSeries(series: RecordingSeries, season: Int?, action: () -> Any?) =
        recordingRepository.pushMessageBoxDeleteSeries(series, season, action)

    fun deleteSeriesRecording(message: String, jobId: Int, name: String?, action: () -> Any?, deleteAllEpisodes: Boolean) =
        recordingRepository.pushMessageBoxDeleteSeriesRecording(message, jobId, name ?: "", action, deleteAllEpisodes)

    /**
     * Records channelId from start for durationInSeconds; the result carries the text to show:
     * the server's error message, or the title on success.
     */
    fun addManualRecording(channelId: Int, title: String, start: DateTime, durationInSeconds: Int): LiveData<ServiceError> {
        // A new LiveData is made per call and returned at once; it stays empty until the request
        // ends, so each caller sees only its own result.
        val result = MutableLiveData<ServiceError>()
        // Both outcomes are posted as ServiceError: on failure, the server's error from
        // Resource.error if it has one, else the exception's localized message.
        compositeDisposable += recordingRepository.addManualRecording(RecordingsService.ManualRecordingProxy(channelId, title, start, durationInSeconds))
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Runs before the result is posted; it is not awaited here.
                recordingRepository.fetchRecordingMapping()
                // On success the text is the manual-caption label, a colon and the title, e.g. the
                // title News gives the label followed by ": News".
                result.postValue(ServiceError(message = "${getLabel(Label.txt_pvr_manual_caption)}: $title"))
            }, { result.postValue(Resource.error<Any>(it).serviceError ?: ServiceError(message = it.localizedMessage)) })
        return result
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every pending request, the lazy channel load included, so no result is posted
        // after this.
        compositeDisposable.clear()
    }
}
