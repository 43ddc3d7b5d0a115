package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(app: Application) : AndroidViewModel (app) {

    enum class ProgramType {
        NONE,

        LIVE,

        REPLAY,

        INSTANT_RESTART
    }

    companion object {
        /**
         * How close, in milliseconds, the position must be to the live edge to count as live in
         * isZapperLive.
         */
        private const val DURATION_15_SEC_IN_MILLIS = 15000L
    }


    private lateinit var uiManager: UIManager
    lateinit var streamingManager: StreamingManager
    lateinit var settingsRepository: SettingsRepository
    private lateinit var rightsRepository: RightsRepository
    private lateinit var context: Context

    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>

    private var playPauseSaving: Long = 0L

    private lateinit var program: MutableLiveData<ProgramEntry.Epg?>
    private lateinit var channel: MutableLiveData<ChannelData>

    private lateinit var isPlayerPaused: MutableLiveData<Boolean>

    lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable

    private var resumeTimerDisposable: Disposable? = null

    var switchedStreamDuringPlayback = false

    fun hasLivePause(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            val seekBarData = streamSeekBarData.value
            if (this == null || seekBarData == null) return false

            // An unknown device type is treated as MobileOtt for the rights check.
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            // The last argument marks the stream as instant-restart or live content.
            if (!Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, this.instantRestart || this.live)) return false

            val channelStartDate = getInstantRestartStartDate(channel, program, DateTime.now())

            // When the sub-channel's instant-restart window reaches back further than the main
            // channel's, the sub-channel's pause duration and start date decide instead.
            if (channel.subChannel != null && program?.fallbackEPG != null) {
                val subChannelStartDate = getInstantRestartStartDate(channel.subChannel!!, program?.fallbackEPG!!, DateTime.now())
                if (subChannelStartDate < channelStartDate) {
                    return channel.subChannel?.livePauseDuration ?: 0L > 0 && subChannelStartDate < (seekBarData.positionDate - playPauseSaving)
                }
            }

            // A missing livePauseDuration counts as 0, which disables live pause. The seek
            // position, moved back by playPauseSaving milliseconds, must still lie after the
            // restart start date.
            return channel.livePauseDuration ?: 0L > 0 && channelStartDate < (seekBarData.positionDate - playPauseSaving)
        }
    }

    fun hasTimeShift(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            // Content that is not TV never offers time shift.
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            return Util.isWatchingTimeShiftAllowed(channel, program, deviceType, getApplication<Application>().applicationContext)
        }
    }

    fun isPauseSeekReverseAvailable(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val isAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, true)
            return isAllowed && (channel.pauseSeekReverse || (channel.subChannel?.pauseSeekReverse == true && (this.instantRestart || this.live)))
        }
    }

    fun isPauseSeekForwardAvailable(): Boolean {
        return with(streamingManager.streamContentSubject.value as? StreamingContentTypeTv) {
            if (this == null) return@with false

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val isAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, getApplication<Application>().applicationContext, true)
            return isAllowed && (channel.pauseSeekForward || (channel.subChannel?.pauseSeekForward == true && (this.instantRestart || this.live)))
        }
    }

    fun isPlayingLive(): Boolean {
        // Falls back to the player's own flag until the subject has a value.
        return isLiveStreaming.value ?: player.isLiveStreaming
    }

    fun isZapperLive(): Boolean {
        // A channel without time shift is always live; otherwise live means being close to the live edge
        return when (val value = streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> value.channel.timehiftDurationIncludingFallback == 0
            is StreamingContentTypeRadio -> value.channel.timehiftDurationIncludingFallback == 0
            else -> false
        }
                || (player.isLiveStreaming && player.maxPosition - player.position < DURATION_15_SEC_IN_MILLIS)
    }

    fun pausePlayer() {
        // postValue delivers on the main thread later, so observers may see the flag after pause()
        // has already run.
        isPlayerPaused.postValue(true)
        player.pause()
    }

    fun playPlayer() {
        isPlayerPaused.postValue(false)
        player.play()
    }

    private fun handleOnPauseProgram() {
        if (!isTvContent()) return

        val channel = channel.value ?: return
        val program = program.value ?: return
        val streamSeekBarData = streamSeekBarData.value ?: return
        val positionDate = streamSeekBarData.positionDate.millis

        val minimumTime = getMinimumTime(channel, program)
        // A null minimum time counts as 0 here.
        val minDate = minimumTime?.millis ?: 0L

        val millis = positionDate - minDate

        Timber.e("resumeTimerDisposable millis = $millis")

        // Fires once the paused position would fall out of the allowed window, then toggles
        // playback back on. For example, a position of 10:30 and a minimum time of 10:00 give
        // 1,800,000 ms.
        resumeTimerDisposable = Single.timer(millis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    Timber.e("resumeTimerDisposable togglePlayPause")
                    togglePlayPause(null)
                }) { error ->
                    Timber.e(error)
                }
    }

    fun handleOnPlayProgram() {
        // Content that is not TV has no restart or fallback handling and simply resumes.
        if (!isTvContent()) {
            player.play()
            return
        }

        val streamSeekBarData = streamSeekBarData.value ?: return

        Timber.e("handleOnPlayProgram isLive = ${(streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live}")

        val channel = channel.value
        val program = program.value

        val allowedProgram = getAllowedProgram(
                channel,
                program,
                streamSeekBarData.positionDate,
                DateTime.now(),
                false,
                (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live ?: false
        )

        // Without an allowed channel and program, nothing is started and playback stays paused.
        if (allowedProgram.channel == null || allowedProgram.program == null) return

        if (allowedProgram.channel == this.channel.value && allowedProgram.program == this.program.value) {
            // Same channel and program, but the current stream is not instant restart while the
            // position needs it: switch streams at the same point. For example, a program starting
            // 20:00 and a position of 20:12 give 720,000 ms.
            if ((streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart != true
                && allowedProgram.programType == ProgramType.INSTANT_RESTART) {
                val position = streamSeekBarData.positionDate.millis - allowedProgram.program.actualStartDate.toDateTime().millis
                // Marks that the stream was replaced rather than resumed.
                switchedStreamDuringPlayback = true
                startInstantRestartProgram(allowedProgram, position)
            } else {
                player.play()
            }
        } else {
            // The allowed program is on another channel or is another program, so a new stream is
            // started at the matching offset.
            val application = getApplication<Application>()
            val streamStartAction: () -> Unit = {
                val position = streamSeekBarData.positionDate.millis - allowedProgram.program.actualStartDate.toDateTime().millis
                switchedStreamDuringPlayback = true
                startInstantRestartProgram(allowedProgram, position)
            }
            // Stores the YES choice both through the settings repository and in the local provider
            // params.
            val onProviderParamApplied: () -> Unit = {
                settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES"))
                        .subscribe { _: Any?, _: Any? -> }.addTo(compositeDisposable)
                PrefManager.getInstance(application).providerParams?.sdFallbackValue = SDFallbackValue.YES
            }

            // A fallback stream needs confirmation only while the preference asks for it.
            // Answering "No" has no action, so nothing plays.
            if (allowedProgram.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                uiManager.messageBoxSubject.onNext(
                    MessageBoxModel(
                        title = getLabel(application, Label.txt_messagebox_title_replay),
                        text = getLabel(application, Label.txt_pause_play_fallback, this.channel.value?.displayName, allowedProgram.channel?.displayName),
                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                        actionDatas = listOf(
                            MessageBoxModel.ActionData(streamStartAction, getLabel(application, Label.txt_yes), true),
                            MessageBoxModel.ActionData(null, getLabel(application, Label.txt_no), true)
                        ),
                        checkBoxOption = MessageBoxModel.CheckBoxOption(
                            onProviderParamApplied,
                            getLabel(application, Label.txt_messagebox_hint),
                            false,
                            getLabel(application, Label.txt_yes)
                        )
                    )
                )
            } else {
                streamStartAction()
            }
        }
    }

}
