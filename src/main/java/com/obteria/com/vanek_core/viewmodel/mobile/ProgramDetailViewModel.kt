/*
 * Feeds the detail page of either a programme or a recording. For a programme, setData posts the
 * pair and its first image at once, then loads the full details. When those details bring more
 * than one image, a timed carousel starts rotating image. For a recording, details are fetched
 * only if they are missing. Recording changes from the repository are written into the shown
 * programme, and the add and delete actions hand off to repository message boxes.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * The detail page of a programme (setData(channel, epg)) or of a recording (setData(rec, channel)).
 */
class ProgramDetailViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept separate so setData can stop a previous programme's carousel without cancelling the
     * other subscriptions.
     */
    private val imageCarouselDisposable = CompositeDisposable()
    private val prefManager = PrefManager.getInstance(application)

    val uiCommand = SingleLiveEvent<Command>()
    val channelProgramPair = MutableLiveData<Pair<ChannelData?, ProgramEntry.Epg?>>()
    val channelRecordingPair = MutableLiveData<Pair<ChannelData?, Recording?>>()
    val recordingLiveData = MutableLiveData<Recording>()

    /**
     * The URL of the image shown, "" when the programme has none.
     */
    val image = MutableLiveData<String>()
    var currImagePos = 0

    init {
        // A recording added or deleted elsewhere changes what the page offers for its programme.
        compositeDisposable += recordingRepository.recordingMappingSubject.subscribe { mapping ->
            channelProgramPair.value?.let { pair ->
                pair.second?.recordingMapping = mapping
                // The same pair is posted again after its epg has been changed, so observers are
                // told even though the reference is unchanged.
                channelProgramPair.postValue(pair)
            }
        }
    }

    fun setData(channel: ChannelData, epg: ProgramEntry.Epg) {
        // Clearing the carousel and resetting currImagePos first stops the old programme's images
        // from still being posted over the new one.
        imageCarouselDisposable.clear()
        currImagePos = 0
        channelProgramPair.postValue(Pair(channel, epg))
        // The epg's image name is appended to the provider's image base URL.
        image.postValue(if (epg.image.isEmpty()) "" else prefManager.epgImageUrl + epg.image)
        compositeDisposable += programRepository.getProgramEntryDetails(channel.id, epg.id).subscribeOn(Schedulers.io())
            .subscribe({ details ->
                epg.details = details
                channelProgramPair.postValue(Pair(channel, epg))
                val images = details.imageList
                // Several images take turns, starting with the second.
                if (images.size > 1) {
                    // Falls back to 5000 ms when the provider params or their interval are
                    // missing.
                    val interval = prefManager.providerParams?.tvGuide?.imageRefreshInterval?.toLong() ?: 5000
                    imageCarouselDisposable += Observable.interval(interval, TimeUnit.MILLISECONDS).subscribe {
                        // With 3 images, the ticks show indices 1, 2, 0, 1 and so on; the first
                        // tick comes only after one interval.
                        currImagePos = (currImagePos + 1) % images.size
                        image.postValue(prefManager.epgImageUrl + images[currImagePos])
                    }
                }
            }, { Timber.e(it) })
    }

    fun setData(rec: Recording, channel: ChannelData?) {
        recordingLiveData.postValue(rec)
        channelRecordingPair.postValue(Pair(channel, rec))
        // Details that are already present are reused; fetched ones are stored on the same
        // Recording object, which is then posted again.
        if (rec.details == null) {
            compositeDisposable += recordingRepository.getDetailsForRecording(rec.jobId).subscribeOn(Schedulers.io())
                .subscribe({
                    rec.details = it
                    recordingLiveData.postValue(rec)
                }, { Timber.e(it) })
        }
    }

    fun addRecording(channel: ChannelData, epg: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, epg)
    }

    fun addSeriesRecording(channel: ChannelData, epg: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, epg)
    }

    /**
     * Deletes the recording shown; a deleted recording closes its page.
     */
    fun deleteRecording() {
        // A shown recording is deleted through a message box whose callback closes the page.
        // Otherwise the programme's epg is passed instead, and that deletion leaves the page open.
        recordingLiveData.value?.let { rec ->
            recordingRepository.pushMessageBoxDeleteRecording(rec) { uiCommand.postValue(Command.CloseFragment()) }
        } ?: channelProgramPair.value?.second?.let { recordingRepository.pushMessageBoxDeleteRecording(it) }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
        imageCarouselDisposable.clear()
    }

    sealed class Command {
        class CloseFragment : Command()
    }
}
