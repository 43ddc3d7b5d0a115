package com.obteria.com.vanek_core.viewmodel.all

import android.content.Context

import com.auth0.android.jwt.JWT
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.jvm.internal.Ref

import org.joda.time.DateTime

import timber.log.Timber

/**
 * Every stream request goes through here: a request is checked by parental control and, once
 * allowed, becomes the current stream content the player plays.
 */
@Singleton
class StreamingManager @Inject constructor(private val context: Context,
                                           private val streamingService: StreamingService,
                                           private val channelService: ChannelService,
                                           private val programRepository: ProgramRepository,
                                           private val settingsRepository: SettingsRepository,
                                           private val utilRepository: UtilRepository,
                                           private val uiManager: UIManager,
                                           parentalControlManager: ParentalControlManager) {

    @get:JvmName("streamContent")
    val streamContentSubject: BehaviorSubject<StreamingContentType> = BehaviorSubject.createDefault(StreamingContentTypeOff)

    /**
     * The content before the current one, emitted just before each new content.
     */
    val streamContentSubjectOldValue: BehaviorSubject<StreamingContentType> = BehaviorSubject.createDefault(StreamingContentTypeOff)

    val requestedStreamContent: Subject<StreamingContentType> = PublishSubject.create()

    @get:JvmName("iPlayer")
    val iPlayerSubject: BehaviorSubject<IPlayer> = BehaviorSubject.create()

    internal val compositeDisposable = CompositeDisposable()

    /**
     * Streams are asked to run on past the program's end; the player follows into the next program.
     */
    internal val infinitePlaylist = true

    /**
     * All stream objects pass here, so the server's clock is read from their tokens.
     */
    internal val apiService = object : StreamingService by streamingService {
        override fun getTvStreamObject(channelId: Int, programId: String, keepSessionAlive: Boolean) =
            streamingService.getTvStreamObject(channelId, programId, keepSessionAlive).timed()

        override fun getTvStreamObjectInstantRestart(channelId: Int, programId: String) =
            streamingService.getTvStreamObjectInstantRestart(channelId, programId).timed()

        override fun getRecordingStreamObject(jobId: Int) = streamingService.getRecordingStreamObject(jobId).timed()
    }

    private var serverOffset = 0L

    private var updatePvrWatchtime: (() -> Unit)? = null

    @get:JvmName("serverNow")
    val serverDateTime: DateTime get() = DateTime.now().plus(serverOffset)

    @get:JvmName("radio")
    val isRadio: Boolean get() = streamContentSubject.value is StreamingContentTypeRadio

    val channel: ChannelData? get() = streamContentSubject.value?.channelData

    init {
        // A newer request replaces one still waiting for its PIN.
        requestedStreamContent.switchMap { parentalControlManager.checkContent(it, streamContentSubject.value) }
            .subscribe({ it.passedContent?.let(::publish) }, Timber::e)
            .addTo(compositeDisposable)
        streamContentSubject.buffer(2, 1).subscribe { streamContentSubjectOldValue.onNext(it[0]) }.addTo(compositeDisposable)
    }

    fun getStreamContentSubject() = streamContentSubject

    fun getIPlayerSubject() = iPlayerSubject

    fun getServerDateTime() = serverDateTime

    fun isRadio() = isRadio

    /**
     * Plays the channel: its running program live, or program if given (from its start with
     * fromBegin; a past one as replay). autoStarted content opens no player screen and asks for no
     * parental PIN, a seek (fromSeek) does not disturb the user; endOfCurrentProgram ends the
     * stream with the program.
     */
    fun startChannelAction(channel: ChannelData, program: ProgramEntry.Epg? = null, autoStarted: Boolean = false,
                           fromBegin: Boolean = false, fromSeek: Boolean = false, additionalAction: (() -> Unit)? = null,
                           endOfCurrentProgram: Boolean = false) {
        (program?.let { Single.just(it) } ?: programRepository.programNowAsSingle().map { list ->
            list.first { it.channel == channel.systemName }.epg
        }).subscribe({ epg ->
            if (channel.isTV && (fromBegin || !epg.isActualProgram())) {
                programAction(channel, epg, epg.isActualProgram(), 0, additionalAction ?: {})
                return@subscribe
            }
            val stream = apiService.getTvStreamObject(channel.id, epg.id.toString(), infinitePlaylist)
            requestedStreamContent.onNext(if (channel.isTV) StreamingContentTypeTv(channel, epg, true, stream, null,
                autoStarted, -1, doNotDisturbUserFlow = fromSeek,
                xStreamEnd = if (endOfCurrentProgram) DateTime(epg.actualEndDate) else null)
            else StreamingContentTypeRadio(program = epg, channel = channel, loadStream = stream, autoStarted = autoStarted))
            additionalAction?.invoke()
        }, Timber::e).addTo(compositeDisposable)
    }

    /**
     * Plays channel number numberInput (1-based) of the user's list, or the first with -1.
     */
    fun startChannelActionWithFirstChannel(numberInput: Int = -1) {
        channelService.getChannels("tv").subscribe(ChannelListCallback(numberInput, this)).addTo(compositeDisposable)
    }

    /**
     * Plays program from progress seconds on: the running one as instant restart, a past one as
     * replay.
     */
    fun startProgramAction(ch: ChannelData, program: ProgramEntry.Epg, progress: Int = 0) =
        programAction(ch, program, program.isActualProgram(), progress)

    fun startProgramWithPosition(ch: ChannelData, program: ProgramEntry.Epg, position: DateTime) =
        startProgramAction(ch, program, ((position.millis - program.actualStartDate.time) / 1000).toInt())

    /**
     * Plays allowedProgram from position seconds on as its type says (live, replay or instant restart).
     */
    fun startProgramActionWhileSeeking(allowedProgram: PlayerViewModel.AllowedProgram, position: Int, fromSeek: Boolean,
                                       customTimeShiftStart: DateTime? = null, customTimeShiftEnd: DateTime? = null,
                                       isRetry: Boolean = false) {
        val ch = allowedProgram.channel ?: return
        val program = allowedProgram.program ?: return
        val restart = allowedProgram.programType == PlayerViewModel.ProgramType.INSTANT_RESTART
        val stream = if (restart) apiService.getTvStreamObjectInstantRestart(ch.id, program.id.toString())
            else apiService.getTvStreamObject(ch.id, program.id.toString(), infinitePlaylist)
        requestedStreamContent.onNext(StreamingContentTypeTv(ch, program, allowedProgram.programType == PlayerViewModel.ProgramType.LIVE,
            stream, null, progress = position, doNotDisturbUserFlow = fromSeek, xStreamStart = customTimeShiftStart,
            xStreamEnd = customTimeShiftEnd, instantRestart = restart, isRetry = isRetry))
    }

    fun startRecordingWithPosition(recording: Recording, seconds: Int, isRetry: Boolean) =
        requestedStreamContent.onNext(StreamingContentTypeRecording(recording, seconds,
            apiService.getRecordingStreamObject(recording.jobId), null, isRetry = isRetry))

    /**
     * The server gave the SD stream of content: play its SD channel, after asking while the user
     * wants to be asked; the check box stores the answer.
     */
    fun startFallbackProgramAction(content: StreamingContentTypeTv) {
        val ch = content.channel.subChannel ?: return
        val program = content.program?.fallbackEPG ?: return
        val start = { if (content.live) startChannelAction(ch, program) else startProgramAction(ch, program, content.progress) }
        if (!PrefManager.getInstance(context).askForSDFallback()) return start()
        val yes = getLabel(context, Label.txt_yes)
        uiManager.messageBoxSubject.onNext(MessageBoxModel(getLabel(context, Label.txt_messagebox_title_replay),
            getLabel(context, Label.txt_pause_play_fallback, content.channel.displayName, ch.displayName),
            actions = listOf(MessageBoxModel.ActionData(start, yes), MessageBoxModel.ActionData(null, getLabel(context, Label.txt_no))),
            checkBoxOption = MessageBoxModel.CheckBoxOption({
                settingsRepository.setSDFallback(SettingsService.SDFallbackProxy("YES")).subscribe(SdFallbackCallback)
                PrefManager.getInstance(context).providerParams?.sdFallbackValue = SDFallbackValue.YES
            }, getLabel(context, Label.txt_messagebox_hint), false, yes)))
    }

    fun stopStreaming() = publish(StreamingContentTypeOff)

    /**
     * Player status goes to the server with the app's event log.
     */
    fun sendStatus(status: StreamingStatusJson) = utilRepository.addEventToLogList(jacksonObjectMapper().writeValueAsString(status))

    fun sendErrorLog(log: UtilService.LogMessageProxyObject) = utilRepository.sendStreamingErrorLog(log)

    /**
     * callback stores the watched time of a recording before other content replaces it.
     */
    fun setUpdatePvrWatchtimeCallback(callback: () -> Unit) {
        updatePvrWatchtime = callback
    }

    private fun programAction(ch: ChannelData, program: ProgramEntry.Epg, instantRestart: Boolean, progress: Int,
                              additionalAction: () -> Unit = {}) {
        ProgramActionFunction(Ref.BooleanRef().apply { element = instantRestart }, this, ref(ch), ref(program),
            programRepository.nextProgramEntry(ch.id, program.id), additionalAction, progress, false).invoke()
    }

    private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

    private fun publish(content: StreamingContentType) {
        if (streamContentSubject.value is StreamingContentTypeRecording) updatePvrWatchtime?.invoke()
        streamContentSubject.onNext(content)
    }

    private fun Single<StreamObject>.timed() = doOnSuccess { stream ->
        runCatching { JWT(stream.accessToken!!.removePrefix("Bearer ")).issuedAt!!.time }
            .onSuccess { serverOffset = it - System.currentTimeMillis() }
    }
}
