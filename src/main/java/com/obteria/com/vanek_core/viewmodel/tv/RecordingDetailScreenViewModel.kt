/*
 * Holds the state a TV recording detail screen observes as LiveData: the selected recording, its
 * channel, the logo, image, description and two channel/recording pairs. setData fills this state,
 * and when the recording has no schedule it also asks the recording repository for details on an
 * IO thread. Two subscriptions started in the constructor keep the state current: watched-seconds
 * updates are written into the matching recording, and later mapping changes either attach the new
 * mapping or ask the screen to close. Every subscription goes into one CompositeDisposable, which
 * onCleared clears; the add and delete methods only forward to repository message boxes.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.containsEntry
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class RecordingDetailScreenViewModel(
    val app: Application,
    private val streamingManager: StreamingManager,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(app) {
    private val TAG = this.javaClass.simpleName

    private val compositeDisposable = CompositeDisposable()

    /**
     * One-shot commands for the screen; the code here only ever posts CloseFragment.
     */
    val uiCommand = SingleLiveEvent<Command>()

    val recording = MutableLiveData<Recording>()
    val descriptionText = MutableLiveData<String>()
    val channelLogo = MutableLiveData<String>()
    var channel = MutableLiveData<ChannelData>()
    /**
     * Posted by setData as soon as data arrives.
     */
    val channelRecordingPair = MutableLiveData<Pair<ChannelData?, Recording?>>()
    /**
     * Posted only by getDetails, after the details request succeeds or fails.
     */
    val channelRecordingDetailsPair = MutableLiveData<Pair<ChannelData?, Recording?>>()

    val imageRefreshInterval = BehaviorSubject.create<Long>()
    private var imageCarouselDisposable: Disposable? = null

    var currImagePos: Int = 0
    var image = MutableLiveData<String>()
    var images = MutableLiveData<List<String>>()

    init {
        // Each emission pairs a jobId with a watched-seconds value. The matching Recording is
        // changed in place and then posted again, so observers are notified; postValue can be
        // called from any thread.
        recordingRepository.updateRecordingWatchedSeconds
            .subscribe({ pair ->
                recording.value?.let {rec->
                    if(rec.jobId == pair.first){
                        rec.watchedSeconds = pair.second
                        recording.postValue(rec)
                    }
                }
                channelRecordingPair.value?.let {
                    // The update applies only when a channel is present and the recording's jobId
                    // equals the emitted one; a new Pair with the same members is then posted.
                    if (it.first != null && it.second?.jobId == pair.first) {
                        it.second!!.watchedSeconds = pair.second

                        channelRecordingPair.postValue(
                            Pair(
                                it.first,
                                it.second
                            )
                        )
                    }
                }
                channelRecordingDetailsPair.value?.let {
                    if (it.first != null && it.second?.jobId == pair.first) {
                        it.second!!.watchedSeconds = pair.second

                        channelRecordingDetailsPair.postValue(
                            Pair(
                                it.first,
                                it.second
                            )
                        )
                    }
                }
            }) {
                // Errors are only printed, and under Rx rules this subscription receives nothing
                // after an error.
                it.printStackTrace()
            }.addTo(compositeDisposable)

        // skip the current mapping, react only to later changes
        recordingRepository.recordingMappingSubject.skip(1)
            .subscribe {
                // Acts only when both channel and recording already hold values. If the new
                // mapping still contains this recording for the channel's systemName, the mapping
                // is attached; otherwise the screen is told to close. setData posts its values, so
                // they are visible here only after the main thread has applied them.
                channel.value?.let { chnl ->
                    recording.value?.let { rec ->
                        if (it.containsEntry(
                                chnl.systemName!!,
                                rec
                            )
                        )
                            rec.recordingMapping = it
                        else
                            uiCommand.postValue(Command.CloseFragment())
                    }
                }
            }.addTo(compositeDisposable)

    }

    fun setData(rec: Recording, channel: ChannelData) {
        Log.e(TAG, "setData with Recording")
        imageCarouselDisposable?.dispose()
        this.channel.postValue(channel)
        channelLogo.postValue(channel.logo)
        image.postValue(rec.image)
        // Details are requested only for recordings without a schedule; the other values below are
        // posted either way.
        if (rec.schedule == null) {
            getDetails(channel, rec)
        }
        recording.postValue(rec)

        channelRecordingPair.postValue(
            Pair(
                channel,
                rec
            )
        )
        descriptionText.postValue(rec.shortDescription)
    }

    private fun getDetails(channel: ChannelData, entry: Recording) {
        Log.e(TAG, "getDetails")
        imageCarouselDisposable?.dispose()
        recordingRepository.getDetailsForRecording(entry.jobId)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The emitted result is not read, so the same entry is posted again with its
                // channel.
                recording.postValue(entry)
                channelRecordingDetailsPair.postValue(
                    Pair(
                        channel,
                        entry
                    )
                )
            }, {
                // The failure path posts the same values as success, so observers of
                // channelRecordingDetailsPair still receive a value; only the log differs.
                recording.postValue(entry)
                channelRecordingDetailsPair.postValue(
                    Pair(
                        channel,
                        entry
                    )
                )
                Log.e(TAG, it.localizedMessage ?: it.toString())
            }).addTo(compositeDisposable)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg?) {
        // A null entry throws here, before the repository is reached.
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry!!)
    }

    fun addRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, epgEntry)
    }

    fun deleteRecording(recording: Recording) {
        recordingRepository.pushMessageBoxDeleteRecording(recording)
    }

    fun deleteRecording(programEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(programEntry)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the constructor subscriptions and any pending details request.
        compositeDisposable.clear()
    }

    sealed class Command {
        /**
         * A class rather than an object, so each posted command is a separate instance.
         */
        class CloseFragment : Command()
    }
}
