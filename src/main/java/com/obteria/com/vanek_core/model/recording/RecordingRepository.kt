/*
 * Keeps the app's record of scheduled recordings and drives the dialogs that add or remove
 * recordings. The mapping of channels to recorded event ids and series schedules is loaded from
 * the recordings API into recordingMappingSubject, and it is loaded again after each add or
 * delete. Loaders read that subject's current value to enrich recordings, and getRecordingType
 * checks it to classify a programme. The add and delete flows check the device's rights and offer
 * a fallback to the SD sub channel. They then push one or two MessageBoxModel dialogs to
 * UIManager, and the user's choices there trigger the API calls.
 */
package com.obteria.com.vanek_core.model.recording

import android.app.Application

import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import com.obteria.com.vanek_core.viewmodel.all.UIManager

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.toSingle
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime

import retrofit2.Response

import timber.log.Timber

/**
 * Application-wide singleton, so the mapping subject and the disposables are shared by every
 * screen that injects it. Construction starts the first mapping fetch.
 */
@Singleton
class RecordingRepository @Inject constructor(
    internal val app: Application,
    internal val apiService: RecordingsService,
    private val channelsService: ChannelService,
    internal val uiManager: UIManager,
    private val channelDataRepository: ChannelDataRepository,
    private val rightsRepository: RightsRepository,
    private val settingsRepository: SettingsRepository
) {
    /**
     * Holds the subscriptions this repository starts itself, such as deletes, additions and
     * mapping fetches. Singles returned to callers are not added here.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * A BehaviorSubject, so a new subscriber gets the latest mapping at once, and `.value` stays
     * null until the first fetch succeeds. Every fetchRecordingMapping replaces the whole list.
     */
    val recordingMappingSubject = BehaviorSubject.create<List<RecordingMapping>>()
    /**
     * Emits (jobId, watchedSeconds) each time updateWatchTime is called, before the backend
     * request is made, so observers can update watch progress locally.
     */
    val updateRecordingWatchedSeconds: PublishSubject<Pair<Int, Int>> = PublishSubject.create()

    /**
     * Starts a fetch with the default 500 ms delay. The subject is empty until that request
     * succeeds.
     */
    init {
        Timber.e("recordingMappingSubject fetch in init")
        fetchRecordingMapping()
    }

    /**
     * updates the [recordingMappingSubject] on after an [eventId] has been marked as scheduled
     * @param channel to which the Epg of the [eventId] belongs
     * @param eventId of the program that is marked as scheduled
     * @param jobId of the recording
     */
    private fun updateRecordingMappingLocally(channel: ChannelData, eventId: ULong, jobId: Int) {
        Timber.e("updateRecordingMappingLocally")
        // Copies the list, so observers get a new list instance on onNext. The RecordingMapping
        // objects inside are the same ones, though, so putting into eventIds changes the existing
        // entry in place. If no mapping has been loaded yet, nothing happens.
        val mappingList = recordingMappingSubject.value?.toMutableList()
        if (mappingList != null) {
            // Channels are matched by systemName, so sub channel recordings are stored under the
            // sub channel's own name.
            val mappingOfChannel = mappingList.find { it.chName == channel.systemName }
            if (mappingOfChannel != null) {
                // If this entry's eventIds is null, the put is skipped, but the list is still
                // emitted again below.
                mappingOfChannel.eventIds?.put(eventId, jobId)
                Timber.e("mappingOfChannel add eventId ob recording")
            } else {
                //we didn't have any entries for the channel yet
                Timber.e("add new entry to recordingMappingSubject")
                // The new entry has no series mapping, so getRecordingType can only report Single
                // for this event id.
                mappingList.add(
                    RecordingMapping(
                        channel.systemName,
                        mutableMapOf(eventId to jobId),
                        null
                    )
                )
            }
            Timber.e("recordingMappingSubject.onNext(mappingList)")
            // Emitting the list is what makes subscribers such as getRecordingType's callers see
            // the new event as recorded.
            recordingMappingSubject.onNext(mappingList)
        }
    }

    /**
     * Passes straight through to the API. The returned recording gets no channel or mapping
     * attached, unlike the ones from loadRecordingList.
     */
    fun loadRecordingFromJobId(jobId: Int): Single<Recording> {
        return apiService.getRecording(jobId)
    }

    /**
     * Passes straight through. The request is only sent when the caller subscribes.
     */
    fun getDetailsForRecording(jobId: Int): Single<ProgramEntry.Epg.Details>{
        return apiService.getRecordingDetails(jobId)
    }

    /***
     * @param jobId the jobId used by the autoseries vector job
     * @param season the season of the episodes to filter
     * @return a list of [Recording] objects containing the recordings that are
     * part of the specified series vector identified by the [jobId]
     */
    fun loadRecordingList(jobId: Int = -1, season: Int? = null): Single<List<Recording>>{
        // The default jobId of -1 means all recorded content. Any other jobId loads only the
        // episodes of that series vector, filtered by season when one is given.
        val single = if (jobId == -1){
            // RxKotlin's toSingle on a plain object is Single.just, so the zip gets the subject
            // objects themselves and not their emissions. The lambda reads `.value` when the API
            // response arrives, and a mapping subject that has not loaded yet gives a null
            // recordingMapping on every recording.
            Single.zip(
                apiService.getRecordings(RecordingsService.ContentType.CONTENT.content),
                channelDataRepository.tvChannels.toSingle(),
                recordingMappingSubject.toSingle(),
            ) { recordings, channels, recordingMapping ->
                recordings.forEach { recording  ->
                    // the last matching channel wins; a match on the sub channel yields the sub channel itself
                    var channel: ChannelData? = null
                    // Example: a recording with chName "b" and a channel list [A(sub=b), B] gets
                    // A's sub channel. If no channel or sub channel name matches, channel stays
                    // null.
                    channels.value?.forEach { channelData ->
                        if (channelData.systemName == recording.chName)
                            channel = channelData
                        else if (channelData.subChannel?.systemName == recording.chName)
                            channel = channelData.subChannel
                    }
                    // Each recording gets the same mapping list, so it can work out its own
                    // recording type later.
                    recording.recordingMapping = recordingMapping.value
                    recording.channel = channel
                }
                recordings
            }
        } else {
            // Same enrichment as the all-recordings branch, using the episodes of the series
            // vector jobId.
            Single.zip(
                apiService.getRecordingsOfSeries(jobId = jobId, season = season),
                channelDataRepository.tvChannels.toSingle(),
                recordingMappingSubject.toSingle(),
            ) { recordings, channels, recordingMapping ->
                recordings.forEach { recording  ->
                    var channel: ChannelData? = null
                    channels.value?.forEach { channelData ->
                        if (channelData.systemName == recording.chName)
                            channel = channelData
                        else if (channelData.subChannel?.systemName == recording.chName)
                            channel = channelData.subChannel
                    }
                    // Marks every episode as part of a series, which
                    // pushMessageBoxDeleteRecording(Recording) and getNextRecordingForStreaming
                    // use to pick the episode path.
                    recording.partOfSeriesRecording = true
                    recording.recordingMapping = recordingMapping.value
                    recording.channel = channel
                }
                recordings
            }
        }

        return single
    }

    /**
     * @return the list of series of recordings as [RecordingSeries]
     */
    fun loadRecordingSeriesList(splitSeason: Boolean = true): Single<List<RecordingSeries>> {
        // The -1 asks for all series. With splitSeason the backend may return one entry per season
        // instead of one per series.
        return apiService.getRecordingsSeries(-1, splitSeason = splitSeason)
    }

    fun loadRecordingScheduled(): Single<List<Recording>>{
        // Same channel and mapping enrichment as loadRecordingList, applied to planned (SCHEDULE)
        // recordings, which are not yet recorded.
        val single = Single.zip(
            apiService.getRecordings(RecordingsService.ContentType.SCHEDULE.content),
            channelDataRepository.tvChannels.toSingle(),
            recordingMappingSubject.toSingle()
        ){recordings, channels, recordingMapping ->
            recordings.forEach { recording  ->
                var channel: ChannelData? = null
                channels.value?.forEach { channelData ->
                    if (channelData.systemName == recording.chName)
                        channel = channelData
                    else if (channelData.subChannel?.systemName == recording.chName)
                        channel = channelData.subChannel
                }
                recording.recordingMapping = recordingMapping.value
                recording.channel = channel
            }
            recordings
        }
        return single
    }

    /**
     * Fetches the mapping in two steps: a timer on the computation scheduler, then the API call on
     * io, and the result goes to recordingMappingSubject. Every add or delete path calls this,
     * usually through the default 500 ms delay, so the backend has time to apply the change before
     * the mapping is read again.
     */
    fun fetchRecordingMapping(delay: Long = 500){
        Timber.e("getRecordingMapping")
        // Each call starts its own timer, so calls made close together each send their own
        // request, and the last response to arrive wins.
        Single.timer(delay, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe({
                // This inner subscription is added to compositeDisposable. The outer timer
                // subscription is not.
                apiService.getRecordingsMapping()
                    .subscribeOn(Schedulers.io())
                    .subscribe({ mapping ->
                        recordingMappingSubject.onNext(mapping)
                    }, {
                        // On failure only the message is logged, and the subject keeps its
                        // previous mapping, or stays empty.
                        Timber.e(it.message)
                    }).addTo(compositeDisposable)
            }, {
                Timber.e(it)
            })
    }

    /**
     * Passes straight through. The request is only sent when the caller subscribes.
     */
    fun loadRecordingSpace(): Single<RecordingSpace> {
        return apiService.getRecordingSpace()
    }

    /**
     * Sends the delete on io and pushes successMessageBox only on success. A failure is logged and
     * nothing is shown to the user, so the success dialog is the only sign that the delete worked.
     */
    fun deleteRecording(jobId: Int, successMessageBox: MessageBoxModel){
        Timber.e("deleteRecording for jobId = $jobId")
        apiService.deleteRecording(jobId)
            .subscribeOn(Schedulers.io())
            .subscribe({
                uiManager.messageBoxSubject.onNext(successMessageBox)
            }, {
                Timber.e(it)
            })
            .addTo(compositeDisposable)
    }


    /**
     * Shared by the series delete flows: it runs the prepared request and posts model on success,
     * and only logs on failure. The model usually carries the OK action that refreshes the
     * mapping.
     */
    private fun executeCallAndShowConfirmMessagebox(
        single: Single<Response<Void>>,
        model: MessageBoxModel
    ){
        single
            .subscribeOn(Schedulers.io())
            .subscribe({
                uiManager.messageBoxSubject.onNext(model)
            }, {
                Timber.e(it)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Records one programme. If the programme already began before the earliest point that can
     * still be recorded, the user must first confirm a recording that starts later. Otherwise the
     * request is sent right away.
     */
    fun addEventRecording(
        channel: ChannelData,
        epgEntry: ProgramEntry.Epg,
    ) {
        // Deferred so it can either run right away or be attached to the dialog's Yes button. Once
        // it succeeds, the mapping is fetched again so the programme shows as recorded.
        val action = { ->
            apiService.addRecording(
                RecordingsService.EventRecordingProxy(
                    chId = channel.id,
                    eventId = epgEntry.id.toString()
                )
            ).doOnSuccess {
                // doOnSuccess runs before the subscriber's success callback, so the mapping
                // refresh is scheduled even if nothing else observes the result.
                fetchRecordingMapping()
            }.subscribe({
                Timber.e("addRecording success for ${epgEntry.name}")
            }, { ex ->
                val message = Resource.error<Throwable>(ex).serviceError?.message ?: getLabel(
                    app,
                    Label.txt_messagebox_title_recording
                )
                // The message is the service's error text if the backend gave one, and otherwise
                // the generic recording title.
                uiManager.messageBoxSubject.onNext(
                    MessageBoxModel(
                        title = getLabel(app, Label.txt_messagebox_title_recording),
                        message = message,
                        orientation = MessageBoxModel.Orientation.HORIZONTAL,
                        actions = listOf(
                            MessageBoxModel.ActionData(
                                onAction = null,
                                getLabel(app, Label.txt_ok)
                            )
                        )
                    )
                )
            }).addTo(compositeDisposable)
        }

        // The earliest recordable moment. If timeshift viewing is allowed and the channel records
        // timeshift (recordTs), it is now minus the channel's timeshift duration; otherwise it is
        // now. A device type that is not known yet counts as MobileOtt. Example: with a 3600 s
        // timeshift at 20:00, the earliest moment is 19:00.
        val watchingAllowed: DateTime = if (Util.isWatchingTimeShiftAllowed(
                channel = channel,
                programEntry = epgEntry,
                deviceType = rightsRepository.getDeviceType().value ?: DeviceType.MobileOtt,
                context = app.applicationContext
            ) && channel.recordTs
        ) DateTime.now()
            .minusSeconds(channel.timehiftDurationIncludingFallback) else DateTime.now()
        // Continuing the example: a programme that started at 18:30 leads to the confirmation
        // dialog, and one that started at 19:30 is recorded at once. Without timeshift, any
        // programme that has already started leads to the dialog.
        if (watchingAllowed.isAfter(epgEntry.startDate.toDateTime())) {
            // SimpleDateFormat is not thread safe, so a new one is made for each call. The German
            // locale fixes the day.month.year, hour:minute layout shown in the dialog.
            val recordingFormatter =
                SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY)
            val allowedDate = recordingFormatter.format(watchingAllowed.toDate()).toString()


            // Yes runs the same action as the direct path. Cancel has no action, so nothing is
            // recorded.
            uiManager.messageBoxSubject.onNext(
                MessageBoxModel(
                    title = getLabel(app, Label.txt_messagebox_title_recording),
                    message = getLabel(app, Label.txt_recording_not_allowed_from_start, allowedDate),
                    orientation = MessageBoxModel.Orientation.HORIZONTAL,
                    actions = listOf(
                        MessageBoxModel.ActionData(
                            onAction = action,
                            getLabel(app, Label.txt_yes)
                        ),
                        MessageBoxModel.ActionData(
                            null,
                            getLabel(app, Label.txt_cancel)
                        )
                    )
                )
            )

        } else action()
    }

    /**
     * adds a new Series autoRecording vector for the given [channel] and [eventId]
     * @param channel The channel to add series recording
     * @param program The program whose name is shown in the success message
     * @param eventId The eventId of the recordable series item
     */
    fun addSeriesRecording(channel: ChannelData, program: ProgramEntry.Epg, eventId: ULong){
        // Creates the autoseries vector on the backend, with eventId as its starting episode. The
        // mapping is fetched again on success, before the success dialog is shown.
        apiService.addRecordingsSeries(RecordingsService.SeriesRecordingProxy(
            chId = channel.id,
            eventId = eventId.toString()
        )).doOnSuccess {
            fetchRecordingMapping()
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                val newList = ArrayList<RecordingMapping>()
                newList.addAll(0, recordingMappingSubject.value.orEmpty())
                // The success text names program, which may differ from the programme eventId
                // refers to. A missing name becomes an empty string.
                val successMessage = MessageBoxModel(
                    title = getLabel(app, Label.txt_messagebox_title_recording),
                    message = getLabel(
                        app, Label.txt_add_seriesjob_success_v2, program.name ?: ""
                    ),
                    orientation = MessageBoxModel.Orientation.HORIZONTAL,
                    actions = listOf(
                        MessageBoxModel.ActionData(
                            null,
                            getLabel(app, Label.txt_ok)
                        )
                    )
                )
                // Pushed from the io thread, because this subscriber has no observeOn.
                uiManager.messageBoxSubject.onNext(successMessage)

            }, { ex ->
                val message = Resource.error<Throwable>(ex).serviceError?.message ?: getLabel(
                    app,
                    Label.txt_messagebox_title_recording
                )
                // Failures show the backend's error message if there is one, with a single OK
                // button that does nothing else.
                uiManager.messageBoxSubject.onNext(
                    MessageBoxModel(
                        title = getLabel(app, Label.txt_messagebox_title_recording),
                        message = message,
                        orientation = MessageBoxModel.Orientation.HORIZONTAL,
                        actions = listOf(
                            MessageBoxModel.ActionData(
                                onAction = null,
                                getLabel(app, Label.txt_ok)
                            )
                        )
                    )
                )
            }).addTo(compositeDisposable)
    }

    /**
     * sends the watchTime progress to the backend to store the current watch position in the recording
     * @param jobId The jobId of the recording to send the update to
     * @param watchedSeconds The amount of seconds to store for the jobId
     */
    fun updateWatchTime(jobId: Int, watchedSeconds: Int): Single<Response<Void>>{
        // Emitted before the request is sent, and even if it later fails, so local progress can
        // run ahead of what the backend has stored.
        updateRecordingWatchedSeconds.onNext(jobId to watchedSeconds)
        // Returned without being subscribed: the position is only sent when the caller subscribes.
        return apiService.addRecordingWatchtime(jobId, RecordingsService.WatchedSeconds(watchedSeconds))
    }

    /**
     * Passes straight through. The returned job id is not added to the mapping here; that only
     * happens on the next fetchRecordingMapping.
     */
    fun addManualRecording(manualRecordingProxy: RecordingsService.ManualRecordingProxy): Single<RecordingsService.RecordingJobId>{
        return apiService.addRecordingManual(manualRecordingProxy)
    }

    /**
     * Classifies a programme using only the cached mapping, with no network call. Series takes
     * priority over Single, and None is returned when the mapping is empty or has no match. Only
     * entries whose chName equals the channel's systemName are checked.
     */
    fun getRecordingType(channel: ChannelData, programEntry: ProgramEntry.Epg) : ProgramEntry.Epg.RecordingType{
        //1. check if there is a series recording vector
        recordingMappingSubject.value?.let { list ->
            list.forEach { recordingDataModel ->
                if (recordingDataModel.chName?.equals(channel.systemName) == true) {
                    // The series check is done first. When the series is mapped on this channel,
                    // the single event ids of that entry are not looked at.
                    if (recordingDataModel.seriesIdsMapping!= null && recordingDataModel.seriesIdsMapping.containsKey(programEntry.series?.id)){
                        //there is already a series recording vector set starting at earliest date
                        val date = programEntry.startDate
                        // timestamp is where the series vector starts. Example: with a vector from
                        // 20:00, an episode at 21:00 is Series, and an episode at 18:00 goes on to
                        // the event id check below.
                        if (date.after(recordingDataModel.timestamp)){
                            //program is after autorecording vector -> part of series recording
                            return ProgramEntry.Epg.RecordingType.Series
                        } else {
                            //program is before autorecording started
                            //check if there is an entry for the season
                            val seriesId = programEntry.series?.id
                            // The series id's mapping holds the event ids recorded for this series
                            // before the vector started, so earlier episodes can still count as
                            // Series.
                            val recordingJobIds = recordingDataModel.seriesIdsMapping[seriesId]

                            // This `return` exits getRecordingType itself, because forEach is
                            // inline. It does not just skip to the next entry.
                            if (recordingJobIds?.eventIds?.containsKey(programEntry.id) == true)
                                return ProgramEntry.Epg.RecordingType.Series
                        }
                        // the series is mapped on this channel, so the single event ids are not checked
                        return@forEach
                    }
                    // Only reached for entries whose series is not mapped, so a recorded single
                    // event is reported as Single.
                    recordingDataModel.eventIds?.apply {
                        if (containsKey(programEntry.id)) {
                            return ProgramEntry.Epg.RecordingType.Single
                        }
                    }
                }
            }
        }
        // Reached when the mapping is not loaded, no entry matches the channel, or the programme
        // is in neither map.
        return ProgramEntry.Epg.RecordingType.None
    }

    /**
     * Convenience overload that classifies the Epg part of a ProgramEntry.
     */
    fun getRecordingType(channel: ChannelData, programEntry: ProgramEntry) : ProgramEntry.Epg.RecordingType{
        return getRecordingType(channel, programEntry.epg)
    }



    /**
     * records the series of the provided [entry], checking the recording rights and
     * offering the sd fallback channel if only sd recording is allowed
     */
    fun pushMessageBoxSeriesEpisode(channel: ChannelData, entry: ProgramEntry.Epg){
        // These are vars so the ONLY_SD branch can switch them to the sub channel and its fallback
        // programme before the closure below reads them. The closure reads them when it runs, not
        // when it is created.
        var channelToRecord = channel
        var programToRecord = entry
        // Loads the programme's episodes first and starts the series recording only if that call
        // succeeds. A failure is only logged, and no dialog is shown.
        val addSeriesRecording = fun(){
            // The episode response itself is not used. Success of this call is only a precondition
            // for the add.
            getEpisodesFromEpg(channelToRecord.id, programToRecord.id)
                .subscribe({
                    // The programme's own id is used as the event id that starts the series
                    // vector.
                    this@RecordingRepository.addSeriesRecording(channelToRecord, programToRecord, programToRecord.id)
                }, {
                    Timber.e(it)
                }).addTo(compositeDisposable)
        }
        // If the device type is not known yet, rights are not checked and the series is recorded
        // on the given channel, through the elvis fallback at the end of the let.
        rightsRepository.getDeviceType().value?.let {

            // Rights are checked against the original HD channel and programme, even when the SD
            // fallback is recorded afterwards.
            when (Util.getProgramSeriesRecordingRights(channel = channel, entry = entry, deviceType = it, context = app.applicationContext)){
                Right.ONLY_SD -> {
                    // Without both a sub channel and a fallback programme there is nothing to fall
                    // back to, so the method returns silently, without a dialog.
                    if (channel.subChannel != null && (entry.fallbackEPG != null)){
                        channelToRecord = channel.subChannel!!
                        programToRecord = entry.fallbackEPG!!
                    } else {
                        //fallback channel or epg not available, no rights to record series
                        return
                    }

                    // If the user no longer wants to be asked about the SD fallback, the series is
                    // recorded on the sub channel at once.
                    if (!PrefManager.getInstance(app).askForSDFallback()) {
                        //allowed to record sd channel and epg entry
                        addSeriesRecording()
                        return
                    }

                    // Run when the checkbox is ticked. It stores the choice on the backend and in
                    // the local provider params, so later askForSDFallback calls can skip the
                    // dialog. A failure of the backend call is only logged.
                    val dont_ask_again: () -> Unit = {
                        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                            .subscribe { _, throwable ->
                                throwable?.let { error -> Timber.e(error) }
                            }.addTo(compositeDisposable)

                        PrefManager.getInstance(app).getProviderParams()?.sdFallbackValue = SDFallbackValue.YES
                    }

                    // The message names both the HD channel and the SD channel. Yes records on the
                    // fallback, and No does nothing.
                    val fbRecordingMsgModal = MessageBoxModel(
                        title = getLabel(app, Label.txt_messagebox_title_recording),
                        message = getLabel(
                            app,
                            Label.txt_recording_fallback,
                            channel.displayName,
                            channel.subChannel?.displayName
                        ),
                        orientation = MessageBoxModel.Orientation.HORIZONTAL,
                        actions = listOf(
                            MessageBoxModel.ActionData(
                                onAction = { addSeriesRecording() },
                                getLabel(app, Label.txt_yes),
                                persistOnAction = true
                            ), MessageBoxModel.ActionData(
                                null,
                                getLabel(app, Label.txt_no), persistOnAction = true
                            )
                        ),
                        checkBoxOption = MessageBoxModel.CheckBoxOption(
                            dont_ask_again,
                            getLabel(app, Label.txt_messagebox_hint),
                            false,
                            getLabel(app, Label.txt_yes)
                        )
                    )
                    // The dialog is the last step here. The recording happens only through its Yes
                    // action.
                    uiManager.messageBoxSubject.onNext(fbRecordingMsgModal)
                }
                // Shows an error dialog with only OK, so nothing is recorded.
                Right.NOT_ALLOWED -> {

                    uiManager.messageBoxSubject.onNext(
                        MessageBoxModel(
                            title = getLabel(app, Label.txt_error),
                            message = getLabel(app, Label.txt_replay_messagebox_program_not_available_withintime),
                            orientation = MessageBoxModel.Orientation.HORIZONTAL,
                            actions = listOf(
                                MessageBoxModel.ActionData(
                                    onAction = null,
                                    getLabel(app, Label.txt_ok),
                                    persistOnAction = true
                                )
                            )
                        )
                    )
                    return
                }
                else -> {
                    // Every other right records the series on the original channel and programme.
                    addSeriesRecording()
                    return
                }
            }
        } ?: addSeriesRecording()
    }

    /**
     * performs a recording and checks for possible sd fallback
     * @param channel the selected channel
     * @param epgEntry the selected epgEntry
     */
    fun pushMessageBoxAddRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg){


        // Same flow as pushMessageBoxSeriesEpisode, but for one event. If the device type is not
        // known yet, the elvis fallback below records the event without checking rights.
        rightsRepository.getDeviceType().value?.let { deviceType ->
            var channelToRecord = channel
            var programToRecord = epgEntry

            // Rights are evaluated for the original channel and programme. Only ONLY_SD and
            // NOT_ALLOWED are handled on their own, and any other result records normally.
            when (Util.getProgramRecordingRights(channel = channel, entry = epgEntry, deviceType = deviceType, context = app.applicationContext)){
                Right.ONLY_SD -> {
                    // Returns silently when no SD sub channel or fallback programme exists, so the
                    // user sees no feedback.
                    if (channel.subChannel != null && (epgEntry.fallbackEPG != null)){
                        channelToRecord = channel.subChannel!!
                        programToRecord = epgEntry.fallbackEPG!!
                    } else {
                        //fallback channel or epg not available, no rights to record
                        return
                    }

                    // When the user has already agreed to SD fallbacks, the fallback programme is
                    // recorded on the sub channel without asking.
                    if (!PrefManager.getInstance(app).askForSDFallback()) {
                        //allowed to record sd channel and epg entry
                        addEventRecording(channelToRecord, programToRecord)
                    } else {
                        // Ticking the checkbox saves the choice on the backend and locally. A
                        // failure of the backend call is only logged.
                        val dont_ask_again: () -> Unit = {
                            settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                                .subscribe { _, throwable ->
                                    throwable?.let { error -> Timber.e(error) }
                                }
                                .addTo(compositeDisposable)

                            PrefManager.getInstance(app).getProviderParams()?.sdFallbackValue = SDFallbackValue.YES
                        }
                        // addEventRecording may show its own confirmation dialog after this one,
                        // if the fallback programme has already started.
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(app, Label.txt_messagebox_title_recording),
                                message = getLabel(
                                    app,
                                    Label.txt_recording_fallback,
                                    channel.displayName,
                                    channel.subChannel?.displayName
                                ),
                                orientation = MessageBoxModel.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        {
                                            // Captures the switched sub channel and fallback
                                            // programme set above.
                                            addEventRecording(channelToRecord, programToRecord)
                                        },
                                        getLabel(app, Label.txt_yes),
                                        persistOnAction = true
                                    ), MessageBoxModel.ActionData(
                                        null,
                                        getLabel(app, Label.txt_no),
                                        persistOnAction = true
                                    )
                                ),
                                checkBoxOption = MessageBoxModel.CheckBoxOption(
                                    dont_ask_again,
                                    getLabel(app, Label.txt_messagebox_hint),
                                    false,
                                    getLabel(app, Label.txt_yes)
                                )
                            )
                        )
                    }
                }
                // Shows an error dialog with only OK, and nothing is recorded.
                Right.NOT_ALLOWED -> {
                    uiManager.messageBoxSubject.onNext(
                        MessageBoxModel(
                            title = getLabel(app, Label.txt_error),
                            message = getLabel(app, Label.txt_replay_messagebox_program_not_available_withintime),
                            orientation = MessageBoxModel.Orientation.HORIZONTAL,
                            actions = listOf(
                                MessageBoxModel.ActionData(
                                    onAction = null,
                                    getLabel(app, Label.txt_ok),
                                    persistOnAction = true
                                )
                            )
                        )
                    )
                    return
                }
                else -> addEventRecording(channelToRecord, programToRecord)
            }
        } ?: addEventRecording(channel, epgEntry)

    }

    /**
     * removes the recordings of the series represented by [series], optionally only of the given [season],
     * and pushes the following messageBox dialog to the [uiManager]:
     * |-------------------------------|
     * | | Recording                 ||
     * | |                           ||
     * | | [message]                 ||
     * | ---------------------------
     * | [Yes]               [Cancel] |
     * |-------------------------------|
     *
     * This method optionally executes an action on success if the function [action] is not null
     */
    fun pushMessageBoxDeleteSeries(series: RecordingSeries, season: Int? = null, action: (() -> Any?)?){
        // Builds two dialogs, a confirmation and a success message. The delete request runs only
        // when Yes is pressed, and the success dialog's OK refreshes the mapping.
        val seriesName = series.name
        val message = getLabel(app, Label.txt_pvr_delete_season_messagebox, seriesName)
        // With a season, only that season's recordings are deleted. Without one, all recordings of
        // the series job are deleted.
        val call = if (season != null){
            apiService.deleteRecordingsOfSeries(series.jobId, season)
            ?: apiService.deleteRecordingsOfSeries(series.jobId)
        } else {
            apiService.deleteRecordingsOfSeries(series.jobId)
        }
        // Runs when the success dialog's OK is pressed. The mapping is refreshed first, then the
        // caller's optional action runs.
        val onOk = { ->
          fetchRecordingMapping()
          action?.invoke()
        }
        // Pushed only after a successful delete. dismissOnAction closes it once OK is pressed.
        val messageBoxModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = getLabel(app,  Label.txt_pvr_delete_season_confirm_messagebox, seriesName),
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(MessageBoxModel.ActionData(onOk, getLabel(app, Label.txt_ok), persistOnAction = true, dismissOnAction = true))
        )
        // The request was built above, but a Retrofit Single only sends it on subscribe, which
        // happens here when Yes is pressed.
        val confirmAction: () -> Unit = { executeCallAndShowConfirmMessagebox( call, messageBoxModel) }
        val model = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = message,
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
                MessageBoxModel.ActionData(confirmAction, getLabel(app, Label.txt_yes), persistOnAction = true),
                MessageBoxModel.ActionData(null,getLabel(app,  Label.txt_cancel), persistOnAction = true)
            )
        )
        // Only the confirmation dialog is pushed now. The success dialog follows from the Yes
        // action.
        uiManager.messageBoxSubject.onNext(model)
    }


    /**
     * Pushes the removal dialog matching the recording type of [programEntry] to the [uiManager].
     *
     * The onAction for the [Yes] option calls apis and displays a success messageBox in the UI.
     */
    fun pushMessageBoxDeleteRecording(programEntry: ProgramEntry.Epg, onSuccess: (() -> Any?)? = null){
        // For a programme recorded from the SD sub channel, names and series data come from
        // fallbackEPG and the channel name from the sub channel. This makes the delete requests
        // and texts refer to what was actually recorded.
        val isRecordingFromSubChannel = programEntry.isRecordingFromSubChannel
        // The channel name is only used to address a series schedule delete. A null name is sent
        // as an empty string.
        val currentChName = if (!isRecordingFromSubChannel) programEntry.channel?.systemName
            else programEntry.channel?.subChannel?.systemName
        val seriesId = if (!isRecordingFromSubChannel) programEntry.series?.id else programEntry.fallbackEPG?.series?.id
        val programName = if (!isRecordingFromSubChannel) programEntry.name else programEntry.fallbackEPG?.name
        val seriesRelay = if (!isRecordingFromSubChannel) programEntry.series?.relay else programEntry.fallbackEPG?.series?.relay
        val subName = if (!isRecordingFromSubChannel) programEntry.subname else programEntry.fallbackEPG?.subname

        // Chooses the delete path from the recordingType the programme already carries, not from
        // the current mapping.
        when (programEntry.recordingType) {
            ProgramEntry.Epg.RecordingType.Single -> {
                val message = getLabel(app, Label.txt_pvr_delete, programEntry.name)
                // A Single recording needs its mappingJobId. If that is null, no dialog is shown.
                programEntry.mappingJobId?.let { jobIdOfSingleRecording ->
                    if (!isRecordingFromSubChannel) pushMessageBoxDeleteRecording(message, jobIdOfSingleRecording, programEntry.name?:"", onSuccess)
                    else pushMessageBoxDeleteRecording(message, jobIdOfSingleRecording, programEntry.fallbackEPG?.name ?: "", onSuccess)

                }
            }
            // A series episode is deleted as a recording when it has a job id. Otherwise the whole
            // series schedule is deleted.
            ProgramEntry.Epg.RecordingType.Series -> {
                // A positive seriesRelay picks one of the two episode labels, depending on whether
                // a subname exists. number and relay are passed in a different order to each
                // label, so keep each order with its own label. Without a relay, only the
                // programme name is used.
                val message = if ((seriesRelay ?: 0) > 0) {
                    when {
                        !subName.isNullOrEmpty() -> getLabel(
                            app, Label.txt_remove_single_episode_v2,
                            subName, seriesRelay?.toString() ?: "", programEntry.series?.number?.toString() ?: "", programName)
                        else -> getLabel(app, Label.txt_remove_single_episode_no_subname_v2, programEntry.series?.number?.toString() ?: "", seriesRelay?.toString() ?: "", programName)
                    }
                } else {
                    getLabel(app, Label.txt_remove_single_episode_title_only_v2, programName)
                }
                // Deletes the schedule for channel name plus series id, sending 0 if the id is
                // missing. The request is built only when this lambda runs.
                val isActiveSeriesScheduleAction: () -> Unit = {
                    pushMessageBoxDeleteSeriesScheduleRecording(
                        getLabel(app, Label.txt_remove_seriesrecordingjob_v2, programName, " "),
                        apiService.deleteRecordingSeriesSchedule(
                            RecordingsService.RecordingSeriesSchedule(currentChName ?: "", seriesId ?: 0)
                        ),
                        programName ?: "",
                        onSuccess
                    )
                }
                //[mappingJobId] has the jobId of the recording, -1 if only the series schedule is active
                programEntry.mappingJobId?.let { jobIdOfSeriesMapping ->
                    if (jobIdOfSeriesMapping != -1) {
                        // Deleting the recorded episode leaves the series schedule in place.
                        pushMessageBoxDeleteRecording(message, jobIdOfSeriesMapping, programName ?: "", onSuccess)
                    } else
                        isActiveSeriesScheduleAction()
                } ?: isActiveSeriesScheduleAction()
            }
            else -> {val message = getLabel(app,  Label.txt_remove_seriesrecordingjob_v2, programEntry.name, " ")
                // Any other type, such as None, is treated as an active series schedule on the
                // channel, and its removal is offered.
                pushMessageBoxDeleteSeriesScheduleRecording(message, apiService.deleteRecordingSeriesSchedule(RecordingsService.RecordingSeriesSchedule(currentChName ?: "", seriesId ?: 0)), programName ?: "", onSuccess)}
        }
    }

    /**
     * Overload for items from the recordings list. The item's own fields decide between removing a
     * schedule, an episode or a single recording.
     */
    fun pushMessageBoxDeleteRecording(recording: Recording, onSuccess: (() -> Any?)? = null){
        var message = ""
        // A recording with a schedule is a planned series job. It is removed by job id when it has
        // no series data, and otherwise by channel name and series id.
        if (recording.schedule != null){
            message = getLabel(app, Label.txt_remove_seriesrecordingjob_v2, recording.name, " ")
            pushMessageBoxDeleteSeriesScheduleRecording(message,
                if (recording.series == null){
                    apiService.deleteRecordingSeriesJob(recording.jobId)
                } else apiService.deleteRecordingSeriesSchedule(RecordingsService.RecordingSeriesSchedule(recording.chName ?: "", recording.series?.id ?: 0)),
                recording.name ?: "", onSuccess)

        } else
        if (recording.isPartOfSeriesRecording){
            // The labels and argument order are the same as in the Epg overload's series case,
            // using the recording's own series and subname.
            message = when {
                (recording.series?.relay ?: 0) > 0 -> {
                    when {
                        recording.subname.isNullOrEmpty().not() -> {
                            getLabel(
                                app, Label.txt_remove_single_episode_v2,
                                recording.subname, recording.series?.relay?.toString() ?: "", recording.series?.number?.toString() ?: "", recording.name
                            )
                        }
                        else -> getLabel(
                            app,
                            Label.txt_remove_single_episode_no_subname_v2,
                            recording.series?.number?.toString() ?: "", recording.series?.relay?.toString() ?: "", recording.name
                        )
                    }
                }
                else -> {
                    getLabel(app, Label.txt_remove_single_episode_title_only_v2, recording.name)
                }
            }
            // An episode is deleted by its own jobId, so the series job keeps running.
            pushMessageBoxDeleteRecording(message, recording.jobId, recording.name ?: "", onSuccess)
        } else {
            //single recording
            message = getLabel(app, Label.txt_pvr_delete, recording.name)
            pushMessageBoxDeleteRecording(message, recording.jobId, recording.name ?: "", onSuccess)
        }

    }

    /**
     * pushes a confirmation dialog to remove the recording with [jobId] and shows the success message afterwards
     * @param message the message to display
     * @param jobId the jobId of the recording to delete
     * @param name the name of the item to delete
     * @param action the callback to execute when the success message is confirmed
     */
    private fun pushMessageBoxDeleteRecording(message: String, jobId: Int, name: String, action: (() -> Any?)?){
        // The OK action on the success dialog always refreshes the mapping, and then runs action
        // if one was given.
        val successMessageModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = getLabel(app, Label.txt_pvr_delete_success, name),
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
            MessageBoxModel.ActionData(action?.let { onSuccessAction ->
                { fetchRecordingMapping(); onSuccessAction.invoke() }
            } ?: {fetchRecordingMapping()}, getLabel(app, Label.txt_ok), persistOnAction = true, dismissOnAction = true)))

        // Runs deleteRecording when Yes is pressed. The success dialog only appears if that delete
        // succeeds.
        val mbm: () -> Unit = {
            deleteRecording(jobId, successMessageModel)
        }
        // Cancel has no action, so nothing is deleted or refreshed.
        val messageBoxModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = message,
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
                MessageBoxModel.ActionData(mbm, getLabel(app, Label.txt_yes), persistOnAction = true),
                MessageBoxModel.ActionData(null, getLabel(app, Label.txt_cancel), persistOnAction = true)
            )
        )

        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * gets the episodes data from the CHANNELS API for the given [channelId] and [eventId]
     * @param channelId The channelId of the program
     * @param eventId The eventId of the program to load the episode information from
     */
    fun getEpisodesFromEpg(channelId: Int, eventId: ULong): Single<ProgramEntry.EpisodesProxy> {
        // The event id is sent as its decimal string, because the API takes a string.
        return channelsService.getChannelEpgEntryEpisodes(channelId, eventId.toString())
    }

    /**
     * executes the call to remove the series job and displays the success or failed message to the UI
     * @param message the message to display
     * @param single the call to execute
     * @param name the name of the item to delete
     * @param action the callback to execute when the success message is confirmed
     */
    internal fun pushMessageBoxDeleteSeriesScheduleRecording(message: String, single: Single<Response<Void>>, name: String, action: (() -> Any?)? = null){
        // Same two-step pattern as the private delete-recording dialog. The message text is the
        // one for a removed series job.
        val successMessageModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = getLabel(app, Label.txt_remove_seriesrecordingjob_success_v2, name),
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
            MessageBoxModel.ActionData(action?.let { onSuccessAction ->
                { fetchRecordingMapping(); onSuccessAction.invoke() }
            } ?: {fetchRecordingMapping()}, getLabel(app, Label.txt_ok), persistOnAction = true, dismissOnAction = true)))
        // single is subscribed only when Yes is pressed, so a prepared but cancelled request is
        // never sent.
        val mbm: () -> Unit = {
            executeCallAndShowConfirmMessagebox(single, successMessageModel)
        }
        val messageBoxModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = message,
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
                MessageBoxModel.ActionData(mbm, getLabel(app, Label.txt_yes), persistOnAction = true),
                MessageBoxModel.ActionData(null, getLabel(app, Label.txt_cancel), persistOnAction = true)
            )
        )
        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * @param message the message to display
     * @param jobId the jobId of the recording to delete
     * @param name the name of the item to delete
     * @param action the callback to execute when the deletion was successful
     * @param deleteAllEpisodes indicates whether to delete all episodes of the series
     */
    fun pushMessageBoxDeleteSeriesRecording(message: String, jobId: Int, name: String, action: () -> Any?, deleteAllEpisodes: Boolean){
        // The action is run in doOnSuccess on the io thread. That is right after the delete
        // succeeds and before the success dialog is pushed, not when its OK is pressed.
        val onSuccessCall: Single<Response<Void>> = if (deleteAllEpisodes) {
            apiService.deleteRecordingsOfSeries(jobId).doOnSuccess { action.invoke() }
        } else
            apiService.deleteRecordingSeriesJob(jobId).doOnSuccess { action.invoke() }

        // The text depends on whether all episodes or only the series job were removed.
        val successMessageModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = if(deleteAllEpisodes) getLabel(app, Label.txt_remove_all_episodes_success_v2, name)
            else getLabel(app, Label.txt_pvr_delete_success, name),
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
            MessageBoxModel.ActionData({
                // Here OK only refreshes the mapping. The caller's action has already run on
                // success.
                fetchRecordingMapping()
            }, getLabel(app, Label.txt_ok), persistOnAction = true, dismissOnAction = true)))

        // Nothing is sent until the user confirms with Yes.
        val mbm: () -> Unit = {
            executeCallAndShowConfirmMessagebox(onSuccessCall, successMessageModel)
        }
        val messageBoxModel = MessageBoxModel(
            title = getLabel(app, Label.txt_messagebox_title_recording),
            message = message,
            orientation = MessageBoxModel.Orientation.HORIZONTAL,
            actions = listOf(
                MessageBoxModel.ActionData(mbm, getLabel(app, Label.txt_yes), persistOnAction = true),
                MessageBoxModel.ActionData(null, getLabel(app, Label.txt_cancel), persistOnAction = true)
            )
        )

        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * Returns null for recordings that are not part of a series, so callers must handle having no
     * next item.
     */
    fun getNextRecordingForStreaming(recording: Recording): Single<Recording>?{
        return when (recording.isPartOfSeriesRecording){
            // Loads all episodes of the parent series job; -1 is passed as the season.
            true -> apiService.getRecordingsOfSeries(recording.parentId, -1).map { recordings ->
                // the recording following the given one, or the given one if there is none
                val index = recordings.indexOfFirst { it.jobId == recording.jobId }
                // Example with jobIds [10, 11, 12]: 11 gives 12, and 12 gives itself because index
                // 3 does not exist. If the jobId is not in the list, indexOfFirst gives -1, and
                // the first episode is returned.
                recordings.getOrElse(index + 1) { recording }
            }
            else -> null
        }

    }

    /**
     * pushes a messagebox to the UI containing the options to either record the [epgEntry] single or series (if it has an series id)
     * @param channel The channel to record the [epgEntry] from
     * @param epgEntry The epgEntry to record
     */
    fun pushRecordSingleOrSeriesQuestion(channel: ChannelData, epgEntry: ProgramEntry.Epg){
        // The choice dialog. Single records only this event through addEventRecording, and Series
        // starts the rights-checked series flow in pushMessageBoxSeriesEpisode.
        val showMsgBoxSingleOrSeries = fun() {
            MessageBoxModel(
                title = getLabel(app, Label.txt_messagebox_title_recording),
                message = getLabel(
                    app,
                    Label.txt_program_part_of_series_v2,
                    epgEntry.name
                ),
                orientation = MessageBoxModel.Orientation.HORIZONTAL,
                actions = listOf(
                    MessageBoxModel.ActionData(
                        { addEventRecording(channel, epgEntry) },
                        getLabel(app, Label.txt_single),
                        persistOnAction = true
                    ),
                    MessageBoxModel.ActionData(
                        { pushMessageBoxSeriesEpisode(channel, epgEntry) },
                        getLabel(app, Label.txt_series),
                        persistOnAction = true
                    ),
                    MessageBoxModel.ActionData(
                        null,
                        getLabel(app, Label.txt_cancel),
                        persistOnAction = true
                    )
                )
            ).let { uiManager.messageBoxSubject.onNext(it) }
        }

        // records the program on the sd fallback channel
        val addEvent: () -> Unit = {
            val subChannel = channel.subChannel
            val fallbackProgram = epgEntry.fallbackEPG
            if (subChannel != null && fallbackProgram != null) {
                // Only the single fallback event is recorded. Without a sub channel or fallback
                // programme, nothing happens and no dialog is shown.
                addEventRecording(subChannel, fallbackProgram)
            }
        }

        // If the device type is not known, the single-or-series choice is shown without checking
        // rights, through the elvis fallback at the end.
        rightsRepository.getDeviceType().value?.let {
            when (Util.getProgramSeriesRecordingRights(channel = channel, entry = epgEntry, deviceType = it, context = app.applicationContext)){
                // With SD-only series rights, no choice is offered and only the single fallback
                // event can be recorded, either directly or after the fallback dialog.
                Right.ONLY_SD -> {
                    // A saved wish not to be asked records the fallback event at once.
                    if (!PrefManager.getInstance(app).askForSDFallback()) {
                        //allowed to record sd channel and epg entry
                        addEvent.invoke()
                    } else {
                        val dont_ask_again: () -> Unit = {
                            settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                                .subscribe { _, throwable ->
                                    throwable?.let { error -> Timber.e(error) }
                                }.addTo(compositeDisposable)

                            PrefManager.getInstance(app).getProviderParams()?.sdFallbackValue = SDFallbackValue.YES
                        }
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(app, Label.txt_messagebox_title_recording),
                                message = getLabel(
                                    app,
                                    Label.txt_recording_fallback,
                                    channel.displayName,
                                    channel.subChannel?.displayName
                                ),
                                orientation = MessageBoxModel.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        addEvent,
                                        getLabel(app, Label.txt_yes),
                                        persistOnAction = true
                                    ), MessageBoxModel.ActionData(
                                        null,
                                        getLabel(app, Label.txt_no),
                                        persistOnAction = true
                                    )
                                ),
                                checkBoxOption = MessageBoxModel.CheckBoxOption(
                                    dont_ask_again,
                                    getLabel(app, Label.txt_messagebox_hint),
                                    false,
                                    getLabel(app, Label.txt_yes)
                                )
                            )
                        )
                    }
                }
                // With full rights, the user chooses between a single and a series recording.
                Right.ALLOWED -> showMsgBoxSingleOrSeries.invoke()
                // Shows an error dialog with only OK, and nothing is recorded.
                Right.NOT_ALLOWED -> {
                    uiManager.messageBoxSubject.onNext(
                        MessageBoxModel(
                            title = getLabel(app, Label.txt_error),
                            message = getLabel(app, Label.txt_replay_messagebox_program_not_available_withintime),
                            orientation = MessageBoxModel.Orientation.HORIZONTAL,
                            actions = listOf(
                                MessageBoxModel.ActionData(
                                    onAction = null,
                                    getLabel(app, Label.txt_ok),
                                    persistOnAction = true
                                )
                            )
                        )
                    )
                    return
                }
            }
        } ?: showMsgBoxSingleOrSeries.invoke()
    }

    /**
     * Loads the recordings for the widget of the given [type] from the API.
     * @return a single [List] of [Recording] objects
     */
    fun loadRecordingsForWidget(type: Int): Single<List<Recording>> {
        // Passes straight through. The type value selects the widget's data on the backend, and
        // the recordings are returned without channel or mapping enrichment.
        return apiService.getRecordingsForWidgetData(type)
    }
}
