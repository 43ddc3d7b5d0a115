package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

import timber.log.Timber

/**
 * View model that turns player and rights streams into seekbar, seek and stream-status updates. A
 * seek is written to seekPositionDate and carried out in openPlayer.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = application
    private var deviceType: DeviceType? = null
    private lateinit var rightsRepository: RightsRepository
    private lateinit var uiManager: UIManager
    private lateinit var streamingManager: StreamingManager
    private lateinit var parentalControlManager: ParentalControlManager

    val isLiveStreaming: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val streamSeekBarData: BehaviorSubject<StreamingSeekbar> = BehaviorSubject.create()
    /**
     * A SeekPositionDate whose seekDatePosition is null means no seek is pending. It is emitted
     * after every handled or rejected seek, and the seek pipeline ignores it.
     */
    val seekPositionDate: BehaviorSubject<SeekPositionDate> = BehaviorSubject.create()
    private val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()
    var program: MutableLiveData<ProgramEntry.Epg> = MutableLiveData()
    var channel: MutableLiveData<ChannelData> = MutableLiveData()
    var isUserSeeking: MutableLiveData<Boolean> = MutableLiveData()
    var isPlaying: MutableLiveData<Boolean> = MutableLiveData()
    private val compositeDisposable = CompositeDisposable()

    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var deviceTypeDisposable: Disposable? = null
    /**
     * When set, the next debounced seek position is dropped and the position is cleared instead.
     * The flag resets after one use.
     */
    private var skipFirstSeekPositionDate = false

    private lateinit var parentControlConsumer: Consumer<Int>

    /**
     * rightsRepository, uiManager, streamingManager, parentalControlManager and
     * parentControlConsumer must be initialized before this runs. Each tracked subscription is
     * disposed before it is rebuilt, so a repeated call replaces it instead of adding a second
     * one.
     */
    fun openPlayer() {
        streamingSeekbarFromPlayerDisposable?.dispose()
        // If no player has been emitted yet, nothing is forwarded and this field stays null until
        // the next call.
        streamingSeekbarFromPlayerDisposable = iPlayer.value
            ?.streamingSeekbar
            ?.subscribe {
                streamSeekBarData.onNext(it)
            }

        streamingSeekbarDisposable?.dispose()
        streamingSeekbarDisposable = streamSeekBarData.subscribeOn(Schedulers.computation()).subscribe(
            {
                updateSeekbar()
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e("streamingSeekbarDisposable:" + it.message)
                    it.printStackTrace()
                } else {
                    Timber.w("streamingSeekbarDisposable:" + it.message)
                }
            }
        )

        seekPositionDateDisposable?.dispose()
        seekPositionDateDisposable = seekPositionDate.subscribeOn(Schedulers.computation()).subscribe(
            { seekPositionDate ->
                seekPositionDate.seekDatePosition?.let {
                    // Only a pending seek refreshes the seekbar. Cleared positions do not.
                    updateSeekbar()
                }
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e(it)
                    it.printStackTrace()
                } else {
                    Timber.w(it)
                }
            }
        )

        deviceTypeDisposable?.dispose()
        deviceTypeDisposable = rightsRepository.getDeviceType().subscribe (
            {
                // The first emission only records the type. A later change re-emits the current
                // position as a seek, so playback continues at the same point.
                if (
                    deviceType != null &&
                    it != deviceType
                ) {
                    val value = streamSeekBarData.value
                    if (value != null) {
                        seekPositionDate.onNext(SeekPositionDate(value.positionDate))
                    }
                }
                deviceType = it
            },
            {
                if (SharedInfo.getDebug()) {
                    Timber.e(it)
                    it.printStackTrace()
                } else {
                    Timber.w(it)
                }
            }
        )


        // Applies the debounced seek position to the running stream once the user has stopped seeking
        setPositionAfterSeekingDisposable?.dispose()
        // Only the last position after a 1000 ms pause is handled. It is paired with the latest
        // seekbar of the player returned at subscription time. Positions that arrive before that
        // player's seekbar has emitted are dropped.
        setPositionAfterSeekingDisposable = seekPositionDate
                .filter { true }
                .debounce (1000, TimeUnit.MILLISECONDS)
                .withLatestFrom(getPlayer().streamingSeekbar, BiFunction{
                    t1: SeekPositionDate, t2: StreamingSeekbar -> Pair(t1, t2)
                })
                .subscribe(
                        consumer@ { (seekPositionDate, streamingSeekbar) ->
                            if (isUserSeeking.value == true) {
                                // While the user is still dragging, the latest position is pushed
                                // again. This restarts the debounce, so the seek is applied only
                                // after release.
                                val seekPositionDate = this@PlayerViewModel.seekPositionDate.value
                                if (seekPositionDate != null) {
                                    this@PlayerViewModel.seekPositionDate.onNext(seekPositionDate)
                                    toggleWidgetVisibility(true)
                                    return@consumer
                                }
                            }

                            if (skipFirstSeekPositionDate) {
                                this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                skipFirstSeekPositionDate = false
                                return@consumer
                            }
                            // Null means no pending seek. The null values emitted below come back
                            // through here and stop at this point.
                            seekPositionDate.seekDatePosition?.let {
                                when (val streamContentTypeValue = streamingManager.streamContentSubject.value) {
                                    is StreamingContentTypeTv -> {
                                        // A flag of null does not block the seek; only an explicit
                                        // false does. The direction is decided against the current
                                        // player position.
                                        if (
                                                it > streamingSeekbar.positionDate &&
                                                streamContentTypeValue.channel.forwardWinding == false) {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        if (
                                                it < streamingSeekbar.positionDate &&
                                                streamContentTypeValue.channel.backwardWinding == false) {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        // Only set when the live position comes from the server time
                                        var serverDateTime: DateTime? = null
                                        // CustomPlayer reports its own live edge. Other players
                                        // use server time, which is also kept for startProgram.
                                        val livePosition: DateTime = getPlayer().let {
                                            if (it is CustomPlayer) {
                                                streamingSeekbar.livePosition
                                            } else {
                                                streamingManager.serverDateTime.also { serverTime -> serverDateTime = serverTime }
                                            }
                                        }
                                        var correctedPosition = it

                                        // The target is limited to the program's actual bounds,
                                        // then to the live position, then to getMinimumTime.
                                        // Example: program 20:00–21:00, target 21:10, live 20:40
                                        // gives 21:00, then 20:40.
                                        program.value?.let { program ->
                                            correctedPosition = if (it > program.actualEndDate.toDateTime()) {
                                                program.actualEndDate.toDateTime()
                                            } else if (it < program.actualStartDate.toDateTime()) {
                                                program.actualStartDate.toDateTime()
                                            } else {
                                                it
                                            }

                                            correctedPosition = if (correctedPosition > livePosition) {
                                                livePosition
                                            } else {
                                                channel.value?.let { channel ->
                                                    getMinimumTime(channel, program)
                                                        ?.let { minimumTime ->
                                                            if (correctedPosition < minimumTime) {
                                                                minimumTime
                                                            } else {
                                                                correctedPosition
                                                            }
                                                        }
                                                        ?: correctedPosition
                                                } ?: correctedPosition
                                            }
                                        }
                                        // This may return a different channel or program, or a
                                        // fallback. The live flag is true only for live TV
                                        // content.
                                        val allowedProgramAndPosition = getAllowedProgram(channel.value, program.value, correctedPosition, livePosition, false, streamingManager.streamContentSubject.value.let { value ->
                                            if (value is StreamingContentTypeTv) {
                                                value.live
                                            } else {
                                                false
                                            }
                                        })

                                        if (allowedProgramAndPosition.channel != null && allowedProgramAndPosition.program != null) {
                                            // Both values are offsets from the allowed program's
                                            // start. Example: start 20:00, live 20:40, target
                                            // 20:15 gives dateTimeTrans 2,400,000 ms and
                                            // correctedTime 900,000 ms.
                                            var dateTimeTrans = livePosition.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                            var correctedTime = correctedPosition.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis


                                            // Keeps the offset within 0 and the program length.
                                            if (correctedTime > allowedProgramAndPosition.program.actualEndDate.toDateTime().millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                correctedTime = allowedProgramAndPosition.program.actualEndDate.toDateTime().millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                            } else if (correctedTime < 0) {
                                                correctedTime = 0
                                            }

                                            // For the current channel and program, the seek stays
                                            // inside the existing stream, so the offset is also
                                            // held within the seekbar's min and max dates.
                                            if (allowedProgramAndPosition.channel == channel.value && allowedProgramAndPosition.program == program.value) {
                                                if (correctedTime > streamingSeekbar.maxDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                    correctedTime = streamingSeekbar.maxDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                } else if (correctedTime < streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis) {
                                                    correctedTime = streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                }

                                                // For players other than StbPlayer, positions count
                                                // from the stream's own start when that is later
                                                // than the program start. Example: program 20:00,
                                                // minDate 20:05 gives 300,000 ms to subtract, so
                                                // 900,000 becomes 600,000.
                                                if (getPlayer() !is StbPlayer) {
                                                    var streamingTsRecTrans = streamingSeekbar.minDate.millis - allowedProgramAndPosition.program.actualStartDate.toDateTime().millis
                                                    if (streamingTsRecTrans < 0) {
                                                        streamingTsRecTrans = 0
                                                    }
                                                    correctedTime -= streamingTsRecTrans
                                                    dateTimeTrans -= streamingTsRecTrans
                                                }

                                                onSeek(allowedProgramAndPosition, correctedTime, dateTimeTrans, correctedPosition, streamContentTypeValue)
                                            } else {
                                                // A different channel or program means a new program
                                                // must be started instead of a seek.
                                                val application = getApplication<Application>()
                                                val startProgramAction: () -> Unit = {
                                                    startProgram(allowedProgramAndPosition, correctedTime, serverDateTime)
                                                }
                                                val resetPositionDateAction: () -> Unit = {
                                                    resetSeekDiffValue.onNext(true)
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                                // Ticking the checkbox stops the fallback prompt
                                                // from showing again.
                                                val checkBoxAction: () -> Unit = {
                                                    PrefManager.getInstance(application).setAskForSDFallback(false)
                                                }
                                                // The user is asked only for a fallback and only
                                                // while the preference allows it. Otherwise the
                                                // program starts at once.
                                                if (allowedProgramAndPosition.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                                                    val mbm = MessageBoxModel(
                                                        title = application.getLabel(Label.txt_messagebox_title_replay),
                                                        message = application.getLabel(Label.txt_replay_fallback, channel.value?.displayName, allowedProgramAndPosition.channel?.displayName),
                                                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                                        actionData = listOf(
                                                            MessageBoxModel.ActionData(
                                                                startProgramAction,
                                                                application.getLabel(Label.txt_yes),
                                                                true
                                                            ),
                                                            MessageBoxModel.ActionData(
                                                                resetPositionDateAction,
                                                                application.getLabel(Label.txt_no),
                                                                true
                                                            )
                                                        ),
                                                        checkboxOption = MessageBoxModel.CheckBoxOption(
                                                            checkBoxAction,
                                                            application.getLabel(Label.txt_messagebox_hint),
                                                            false,
                                                            application.getLabel(Label.txt_yes)
                                                        ),
                                                        artRoute = { resetPositionDateAction() }
                                                    )
                                                    uiManager.messageBoxSubject.onNext(mbm)
                                                } else {
                                                    startProgramAction()
                                                }
                                            }
                                        } else {
                                            // No allowed program was found. The pending position
                                            // is cleared after 100 ms on RxJava's computation
                                            // scheduler.
                                            Single
                                                .timer(100, TimeUnit.MILLISECONDS)
                                                .subscribe { _ ->
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                        }
                                    }
                                    is StreamingContentTypeRecording -> {
                                        // For recordings, the winding flags come from the channel
                                        // found by name. A missing chName rejects the seek. A
                                        // channel that cannot be found does not block it.
                                        streamContentTypeValue.recording.chName?.let { chName ->
                                            if (it > streamingSeekbar.positionDate) {
                                                getChannel(chName)?.let {
                                                    if (it.pvrForwardWinding == false) {
                                                        resetSeekDiffValue.onNext(true)
                                                        this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                        return@consumer
                                                    }
                                                }
                                            }
                                            if (it < streamingSeekbar.positionDate) {
                                                getChannel(chName)?.let {
                                                    if (it.pvrBackwardWinding == false) {
                                                        resetSeekDiffValue.onNext(true)
                                                        this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                        return@consumer
                                                    }
                                                }
                                            }
                                        } ?: run {
                                            resetSeekDiffValue.onNext(true)
                                            this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                            return@consumer
                                        }
                                        // The seek date's millis are used directly as the position
                                        // in the recording. They are clamped to 0 and the
                                        // seekbar's maxDate minus minDate.
                                        var correctedTime = it.millis
                                        val duration = streamingSeekbar.maxDate.millis - streamingSeekbar.minDate.millis

                                        if (correctedTime < 0) {
                                            correctedTime = 0
                                        } else if(correctedTime > duration) {
                                            correctedTime = duration
                                        }
                                        Timber.e("PlayerViewModel StreamingContentTypeRecording setPosition = $correctedTime")

                                        getPlayer().setPosition(correctedTime)
                                        isLiveStreaming.onNext(false)
                                        resetSeekDiffValue.onNext(true)

                                        // The position is cleared 100 ms after the seek, on the
                                        // computation scheduler.
                                        Single
                                                .timer(100, TimeUnit.MILLISECONDS)
                                                .subscribe { _ ->
                                                    this@PlayerViewModel.seekPositionDate.onNext(SeekPositionDate(null))
                                                }
                                    }
                                }
                            }
                        },
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)

        // Reports the stream status while content is playing
        streamStatusDisposable?.dispose()
        // The 30 s interval changes the tuple on every tick, so distinctUntilChanged lets it
        // through. The filter keeps only playing with content open. After 2 s without change, a
        // status is sent, so it repeats about every 30 s during playback.
        streamStatusDisposable = Observable
                .combineLatest(
                        iPlayer.value?.isPlaying(),
                        getPlayer().isContentOpened(),
                        Observable.interval(0, 30, TimeUnit.SECONDS),
                        Function3 { isPlaying, isContentOpened, interval -> Triple(isPlaying, isContentOpened, interval) }
                )
                .distinctUntilChanged()
                .filter {
                    it.first && it.second
                }
                .debounce (2, TimeUnit.SECONDS)
                .subscribe(
                        { (isPlaying, isContentOpened, interval) ->
                            iPlayer.value?.streamStatus?.let {
                                streamingManager.sendStatus(it)
                            }
                        },
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)

        // This subscription is not held in a field, so it is not disposed at the start of a call.
        // It ends only when compositeDisposable does.
        parentalControlManager
                .temporaryGrantedFskLevel
                .subscribeOn(Schedulers.computation())
                .subscribe(parentControlConsumer,
                        {
                            Timber.e(it)
                            it.printStackTrace()
                        }
                )
                .addTo(compositeDisposable)
    }

    companion object
}
