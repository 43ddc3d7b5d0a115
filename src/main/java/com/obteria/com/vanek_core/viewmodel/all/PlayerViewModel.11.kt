package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime

/**
 * Holds the player's permission flags (live, restart) and answers the pause and seek checks for
 * the content that is playing now.
 */
class PlayerViewModel(
        application: Application,
        private val uiManager: UIManager,
        internal val streamingManager: StreamingManager,
        internal val settingsRepository: SettingsRepository,
        private val rightsRepository: RightsRepository
) : AndroidViewModel(application) {

    companion object

    private val context: Context = application.applicationContext

    private val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()

    private var program = MutableLiveData<ProgramEntry.Epg>()

    private var channel = MutableLiveData<ChannelData>()

    private val error = MutableLiveData<Throwable>()
    private val channels = MutableLiveData<List<ChannelData>>()
    private var channelProgramData = MutableLiveData<List<Pair<ChannelData, ProgramEntry>>>()
    private val isRestartAllowed = MutableLiveData<Boolean>()

    internal val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()

    private val isLiveAllowed = MutableLiveData<Boolean>()


    /**
     * Posts only when the flag would change, so observers are not told the same value again.
     * Content that is not TV always turns live off.
     */
    internal fun checkIfLiveIsAllowed(streamContent: StreamingContentType?){
        if (streamContent is StreamingContentTypeTv) {
            streamContent.run {
                val actualChannel = getParentProgram(channel, program).first
                val live = getProgramNow(actualChannel)
                // Falls back to MobileOtt while the rights repository has no device type yet.
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                if (Util.isWatchingLiveAllowed(actualChannel, live, deviceType, getApplication<Application>().applicationContext)){
                    if (isLiveAllowed.value != true) {
                        isLiveAllowed.postValue(true)
                    }
                }else {
                    if (isLiveAllowed.value != false){
                        isLiveAllowed.postValue(false)
                    }
                }
            }
        }else{
            if (isLiveAllowed.value != false){
                isLiveAllowed.postValue(false)
            }
        }
    }

    /**
     * Looks up the matching channel by id, not by object equality. Returns null for a null
     * channel, for missing channel program data, or when no entry matches.
     */
    fun getProgramNow(channel: ChannelData?) : ProgramEntry.Epg?{
        return channel?.let { channelNN ->
            return channelProgramData.value?.firstOrNull { it.first.id == channelNN.id }?.second?.epg
        }
    }

    /**
     * A recording can always be restarted. A TV stream needs both a channel and a program, plus
     * either time shift or instant restart.
     */
    internal fun checkIfRestartIsAllowed(streamContent: StreamingContentType?){
        when (streamContent) {
            is StreamingContentTypeTv -> {
                streamContent.run {
                    val (actualChannel, program) = getParentProgram(channel, program)
                    if (actualChannel != null && program != null){
                        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
                        if (Util.isWatchingTimeShiftAllowed(actualChannel, program, deviceType, getApplication<Application>().applicationContext)
                                || Util.isInstantRestartAllowed(actualChannel, program, deviceType, getApplication<Application>().applicationContext)){
                            if (isRestartAllowed.value != true) {
                                isRestartAllowed.postValue(true)
                            }
                        }else {
                            if (isRestartAllowed.value != false){
                                isRestartAllowed.postValue(false)
                            }
                        }
                    }else {
                        if (isRestartAllowed.value != false){
                            isRestartAllowed.postValue(false)
                        }
                    }
                }
            }
            is StreamingContentTypeRecording -> {
                if (isRestartAllowed.value != true) {
                    isRestartAllowed.postValue(true)
                }
            }
            else -> {
                if (isRestartAllowed.value != false){
                    isRestartAllowed.postValue(false)
                }
            }
        }
    }

    /**
     * Pausing is blocked once the TV position has reached the earliest position it can go back to.
     */
    fun canBePaused() : Boolean {
        return !isPlayingOnMinPosition()
    }

    /**
     * Content that is not TV only needs forward winding. TV also needs time shift or forward
     * seeking while paused.
     */
    fun isForwardSeekingAllowed() : Boolean {
        return ((!isTvContent() || hasTimeShift()  || isPauseSeekForwardAvailable()) && hasForwardWinding())
    }

    /**
     * Same rule as forward seeking, but with reverse seeking while paused and backward winding.
     */
    fun isBackwardSeekingAllowed() : Boolean {
        return ((!isTvContent() || hasTimeShift()  || isPauseSeekReverseAvailable()) && hasBackwardWinding())
    }

    fun isPausingAllowed() : Boolean {
        return (hasTimeShift() || hasLivePause() || !isTvContent()) && canBePaused()
    }

    /**
     * True only for a TV stream that has a program and a seek position at or before the minimum
     * time. Every other case gives false.
     */
    private fun isPlayingOnMinPosition() : Boolean {
        streamingManager.streamContentSubject.value?.let {
            if (it is StreamingContentTypeTv) {
                it.program?.let { it1 ->
                    val minimumTime = getMinimumTime(it.channel, it1)
                    streamSeekBarData.value?.let { streamSeekbar ->
                        streamSeekbar.positionDate?.let { positionDate ->
                            if (positionDate <= minimumTime)
                                return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns null when the list is unset or empty. Because the comparison is strict, the first
     * channel wins a tie.
     */
    fun getChannelWithHighestTimeShiftDuration() : ChannelData? {
        var actualChannel: ChannelData? = null
        channels.value?.forEach {
            if (actualChannel == null || it.timehiftDurationIncludingFallback > actualChannel!!.timehiftDurationIncludingFallback)
                actualChannel = it
        }
        return actualChannel
    }

    /**
     * Both lock errors resend the current content with the start flags reset and retry set. The
     * error is matched on its exact localized message text.
     */
    fun onRetryButtonClicked() {
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            streamingManager.streamContentSubject.value?.let {
                it.autoStarted = false
                it.shouldBeStarted = true
                it.withOutLoadingPlaylist = false
                it.alreadyProofed = false
                it.doNotDisturbUserFlow = false
                it.retry = true

                streamingManager.requestedStreamContent.onNext(it)
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            streamingManager.streamContentSubject.value?.let {
                it.autoStarted = false
                it.shouldBeStarted = true
                it.withOutLoadingPlaylist = false
                it.alreadyProofed = false
                it.doNotDisturbUserFlow = false
                it.retry = true

                streamingManager.requestedStreamContent.onNext(it)
            }
        } else {
            streamingManager.streamContentSubject.value?.let { streamContent ->
                streamSeekBarData.value?.let { seek ->
                    if (streamContent is StreamingContentTypeTv) {
                        val actualProgram = program.value
                        val actualChannel = channel.value
                        val seekPosition = seek.positionDate
                        val now = DateTime.now()
                        val liveTv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                        val isLive = liveTv?.live == true
                        // First tries the current seek position. If that gives no channel or
                        // program, it tries again with the present time as the position.
                        var allowedProgram = getAllowedProgram(actualChannel, actualProgram, seekPosition, now, false, isLive)
                        if (allowedProgram.channel == null || allowedProgram.program == null) {
                            val lastAvailablePosition = DateTime.now()
                            val lastLiveTv = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                            allowedProgram = getAllowedProgram(channel.value, program.value, lastAvailablePosition, DateTime.now(), false, lastLiveTv?.live == true)
                        }

                        if (allowedProgram.channel != null && allowedProgram.program != null) {
                            val action: () -> Unit = {
                                streamingManager.startProgramWithPosition(allowedProgram.channel!!, allowedProgram.program!!, seek.positionDate)
                            }
                            // Switching to a different channel as a fallback needs the user's
                            // consent. "Yes" starts playback, "No" does nothing.
                            if (allowedProgram.channel != channel.value && allowedProgram.isFallback) {
                                // Stores the SD fallback choice when the check box is ticked
                                val retry = {
                                    settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                                            .subscribe { _, _ ->
                                            }.addTo(compositeDisposable)
                                    PrefManager.getInstance(context).providerParams?.sdFallbackValue = SDFallbackValue.YES
                                }
                                val title = getLabel(context, Label.txt_messagebox_title_replay)
                                val message = getLabel(context, Label.txt_pause_play_fallback, channel.value?.displayName, allowedProgram.channel?.displayName)
                                val buttonActions = listOf(
                                        MessageBoxModel.ActionData(action, getLabel(context, Label.txt_yes), true),
                                        MessageBoxModel.ActionData(null, getLabel(context, Label.txt_no), true)
                                )
                                // The check box runs the retry lambda, which stores the SD
                                // fallback choice both in the settings repository and in the local
                                // provider parameters.
                                val checkBoxOption = MessageBoxModel.CheckBoxOption(retry, getLabel(context, Label.txt_messagebox_hint), false, getLabel(context, Label.txt_yes))
                                val messageBoxData = MessageBoxModel(title, message, MessageBoxModel.Companion.Orientation.HORIZONTAL, buttonActions, option = checkBoxOption)
                                uiManager.messageBoxSubject.onNext(messageBoxData)
                            } else {
                                action.invoke()
                            }
                        } else {
                            // Nothing can be played within the available time, so playback stops
                            // before the error is shown.
                            stopPlayer()
                            val title = getLabel(context, Label.txt_error)
                            val message = getLabel(context, Label.txt_replay_messagebox_program_not_available_withintime)
                            val buttonActions = listOf(MessageBoxModel.ActionData(null, getLabel(context, Label.txt_ok), true))
                            val messageBoxData = MessageBoxModel(title, message, MessageBoxModel.Companion.Orientation.HORIZONTAL, buttonActions)
                            uiManager.messageBoxSubject.onNext(messageBoxData)
                        }
                    } else if (streamContent is StreamingContentTypeRecording) {
                        // Requires a non-null position. Integer division drops partial seconds: a
                        // start of 20:00:00 and a position of 20:02:15.900 give 135900 ms, which
                        // is 135 s.
                        val secondsFromBeginning = ((seek.positionDate!!.millis - seek.minDate.millis) / 1000).toInt()
                        streamingManager.startRecordingWithPosition(streamContent.recording, secondsFromBeginning, true)
                    }
                }
            }
        }
    }
}
