/*
 * Gates playback of streamed content behind a parental PIN, chosen by age rating, or an adult PIN
 * for adult channels, and counts failed PIN attempts with a timed reset and a timed lockout whose
 * deadlines are stored in PrefManager so they outlast a restart. Settings arrive through
 * settingsRepository's cached parental control object, which fills in the PINs and limits, resets
 * the temporarily granted rating level and restores the stored failure count into
 * pinFailedAttempts. A subscriber on that subject stores each count and starts timers: the first
 * failure opens a reset window, reaching the maximum opens a lock window, and either timer pushes
 * the count back to 0. checkContent is called for each content change and either sends a PIN
 * dialog request to uiManager and returns the next dialog emission, or returns an immediate pass.
 * Events on inBackground drop any temporary rating grant after a long time in the background.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.content.Context

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.Serializable
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import timber.log.Timber

/**
 * Being a singleton, one instance holds the PIN state, subjects and timers for every class that
 * injects it.
 */
@Singleton
class ParentalControlManager @Inject constructor (private val app: Context,
                                                  private val settingsRepository: SettingsRepository,
                                                  private val uiManager: UIManager) {

    val TAG: String = javaClass.simpleName
    /**
     * The JvmName keeps this getter's JVM name apart from the explicit getContent() below, which
     * would otherwise clash; the same applies to the other two renamed getters.
     */
    @get:JvmName("contentSubject")
    lateinit var content: BehaviorSubject<StreamingContentType>
    /**
     * True means the app went to the background and false means it came back; the init block
     * measures the time between the two.
     */
    val inBackground: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * The highest rating allowed without a PIN. It starts at -1, because fskLevel is still -1 when
     * the init block runs, and only settings, setTemporaryParentalRating or a long background
     * change it.
     */
    @get:JvmName("temporaryGrantedFskLevelSubject")
    lateinit var temporaryGrantedFskLevel: BehaviorSubject<Int>
    /**
     * -1 marks "not loaded yet" and is filtered out by the subscriber in init; real counts start
     * at 0.
     */
    @get:JvmName("pinFailedAttemptsSubject")
    lateinit var pinFailedAttempts: BehaviorSubject<Int>
    /**
     * Receives a value only when the settings carry maxUnlockTries.
     */
    lateinit var maxPinUnlockTries: BehaviorSubject<Int>
    /**
     * Null means no limit, because the comparisons fall back to Int.MAX_VALUE.
     */
    private var MAX_FAILED_PARENTAL_PIN_ATTEMPTS: Int? = null
    /**
     * Both durations are in minutes and stay -1 until settings arrive.
     */
    private var pinLockedDurInMin: Int = -1
    private var pinResetDurInMin: Int = -1
    var isParentalControlActive: Boolean = false
    private var fskLevel: Int = -1
    private var pin: String? = null
    private var resetPinDisposable: Disposable? = null
    private var pinLockedDisposable: Disposable? = null
    private var prefManager = PrefManager.getInstance(app)

    // time measurement for parental control
    private var isInBackgroundDateTime: DateTime? = null

    // depending on parental settings, we have an adult pin and a parental pin!
    // adult pin is needed for channel.adult = true
    // parental pin is needed for streamingContent != channel.adult
    private var parentalPin: String? = null
    private var adultPin: String? = null
    /**
     * Converts minutes to milliseconds; for example 5 minutes gives 5 * 60 * 1000 = 300000.
     */
    private val pinLockDurMillis
        get() = (pinLockedDurInMin * 60 * 1000).toLong()

    private val pinResetDurMillis
        get() = (pinResetDurInMin * 60 * 1000).toLong()

    private val compositeDisposable = CompositeDisposable()

    init {
        maxPinUnlockTries = BehaviorSubject.create()
        pinFailedAttempts = BehaviorSubject.createDefault(-1)
        content = BehaviorSubject.create()
        temporaryGrantedFskLevel = BehaviorSubject.createDefault(fskLevel)

        // Repeated counts are dropped, bursts are throttled to the latest value every 200 ms, and
        // the -1 placeholder never reaches the timer logic.
        pinFailedAttempts.distinctUntilChanged()
                .throttleLatest(200, TimeUnit.MILLISECONDS)
                .filter { it != -1 }
                .subscribe { pinFailedAttempts ->
                    Timber.e("pinFailedAttempts = $pinFailedAttempts")
                    // Stores the count so that the settings subscription can restore it after a
                    // restart.
                    prefManager.parentalControlPinAttemptsFailed = pinFailedAttempts

                    val pinFailedDate = prefManager.getParentControlPinFailedReset()
                    if (pinFailedDate != null) {
                        Timber.e("pinFailedDate != null, $pinFailedDate")
                        // Only a count between 1 and max - 1 checks the stored reset deadline: if
                        // the deadline has passed, the count is cleared at once, otherwise the
                        // timer restarts for the remaining time, so a deadline 90 s ahead gives a
                        // 90000 ms timer.
                        if (pinFailedAttempts > 0 && pinFailedAttempts < (MAX_FAILED_PARENTAL_PIN_ATTEMPTS ?: Int.MAX_VALUE)) {
                            if (DateTime.now() > pinFailedDate) {
                                Timber.e("pinFailedDate != null, prefManager.setParentalControlPinFailed(null), pinFailedAttempts.onNext(0)")
                                prefManager.setParentalControlPinFailedReset(null)
                                this.pinFailedAttempts.onNext(0)
                            } else {
                                resetPinFailedAttempts(pinFailedDate.minus(DateTime.now().millis).millis)
                            }
                        }
                    } else if (pinFailedAttempts == 1) {
                        prefManager.setParentalControlPinFailedReset(DateTime.now().plus(pinResetDurMillis))
                        resetPinFailedAttempts(pinResetDurMillis)
                    }

                    // Reaching the maximum exactly starts the lock. A stored future deadline
                    // resumes the timer for the remaining time, a deadline already passed releases
                    // the lock after 1 ms, and no stored deadline stores and starts a fresh lock
                    // of full length. When the maximum is null, the equality is never true.
                    if(pinFailedAttempts == MAX_FAILED_PARENTAL_PIN_ATTEMPTS) {
                        val pinLockedDate = prefManager.getParentControlPinLockedReset()
                        if (pinLockedDate != null) {
                            if (pinLockedDate > DateTime.now()) {
                                resetPinLocked(pinLockedDate.minus(DateTime.now().millis).millis)
                            } else {
                                resetPinLocked(1)
                            }
                        }

                        if (pinLockedDate == null) {
                            prefManager.setParentalControlPinLockedReset(DateTime.now().plus(pinLockDurMillis))
                            resetPinLocked(pinLockDurMillis)
                        }
                    }
                }
                .addTo(compositeDisposable)

        // Coming back to the foreground after longer than the lock duration, for example 6 minutes
        // away with a 5-minute lock, sets the granted level back to fskLevel. Without a stored
        // timestamp the difference is 0, so nothing changes.
        inBackground
                .subscribeOn(Schedulers.computation())
                .subscribe { inBackground ->
                    isInBackgroundDateTime = if (inBackground) {
                        DateTime.now()
                    } else {
                        if (DateTime.now().minus((isInBackgroundDateTime ?: DateTime.now()).millis).millis > pinLockDurMillis) {
                            Timber.e("we change temporaryGrantedFskLevel to $temporaryGrantedFskLevel because app was in background for specified time!!!")
                            temporaryGrantedFskLevel.onNext(fskLevel)
                        }
                        null
                    }
                }
                .addTo(compositeDisposable)

        // Each emission that carries data overwrites all PIN state; an emission without data
        // changes nothing here.
        settingsRepository.cachedParentalControlObject
                .subscribe { parentalControlObjectResource ->
                    parentalControlObjectResource.data?.let { parentalControlObject ->
                        isParentalControlActive = parentalControlObject.active
                        fskLevel = parentalControlObject.fsk
                        pin = parentalControlObject.pin

                        parentalPin = parentalControlObject.parentalPin
                        adultPin = parentalControlObject.adultPin

                        Timber.e("we change temporaryGrantedFskLevel because parental control was changed!!!")
                        // Resetting the granted level here stops temporary grants from surviving a
                        // change to the settings.
                        temporaryGrantedFskLevel.onNext(parentalControlObject.fsk)

                        Timber.e("parental control object subscribed, pin set = ${!pin.isNullOrEmpty()}, parentalPin set = ${!parentalPin.isNullOrEmpty()}, adultPin set = ${!adultPin.isNullOrEmpty()}")

                        // A null maximum removes the limit, but maxPinUnlockTries keeps its
                        // previous value because it is only updated when the maximum is not null.
                        MAX_FAILED_PARENTAL_PIN_ATTEMPTS = parentalControlObject.maxUnlockTries
                        parentalControlObject.maxUnlockTries?.let { maxUnlockTries ->
                            maxPinUnlockTries.onNext(maxUnlockTries)
                        }
                        // The !! operators throw if either duration is missing, and the state
                        // assigned above stays in place.
                        pinLockedDurInMin = parentalControlObject.pinLockedDur!!
                        pinResetDurInMin = parentalControlObject.pinResetDur!!

                        Timber.e("MAX_FAILED_PARENTAL_PIN_ATTEMPTS = ${MAX_FAILED_PARENTAL_PIN_ATTEMPTS.toString()}, pinLockedDurInMin = $pinLockedDurInMin, pinResetDurInMin = $pinResetDurInMin")

                        var initFailedAttempts = 0
                        val pinFailedDate = prefManager.getParentControlPinFailedReset()
                        val pinLockedDate = prefManager.getParentControlPinLockedReset()

                        Timber.e("settingsRepository.getParentalControl(), pinFailedDate = $pinFailedDate, pinLockedDate = $pinLockedDate")

                        // The stored count is restored only while both stored deadlines are absent
                        // or still ahead; if either expired while the app was closed, counting
                        // starts again at 0. Pushing the count lets the subscriber above resume
                        // the timers.
                        if ((pinFailedDate == null || DateTime.now() <= pinFailedDate) && (pinLockedDate == null || DateTime.now() <= pinLockedDate)) {
                            initFailedAttempts = prefManager.parentalControlPinAttemptsFailed
                        }

                        Timber.e("pinFailedAttempts.onNext( initFailedAttempts = $initFailedAttempts )")
                        pinFailedAttempts.onNext(initFailedAttempts)
                    }

                    // Errors are only logged and the current state is kept.
                    parentalControlObjectResource.throwable?.let {
                        Timber.e(it.localizedMessage)
                    }
                }
    }

    fun getContent() = content

    fun getTemporaryGrantedFskLevel() = temporaryGrantedFskLevel

    fun getPinFailedAttempts() = pinFailedAttempts

    /**
     * Null values fall back to 0. With a maximum of 3, a count of 3 means locked; before any
     * maximum arrives, a count of 0 already gives true.
     */
    fun isPinInputLocked(): Boolean = (pinFailedAttempts.value ?: 0) >= (maxPinUnlockTries.value ?: 0)

    /**
     * Nothing is returned; the state here changes only when cachedParentalControlObject emits.
     */
    fun loadParentalControlSettings() {
        Timber.e("loadParentalControlSettings")
        settingsRepository.getParentalControl(true)
    }

    fun showLockedPinMessage() {
        Timber.e("showLockedPinMessage")

        val pinLockedDate = prefManager.getParentControlPinLockedReset()

        // Interpreting the remaining milliseconds as a UTC instant lets minute-of-hour and
        // second-of-minute read the remaining minutes and seconds, correct for spans under an
        // hour. For example, 2 min 5 s left shows "2", and 45 s left gives minutes "0" and shows
        // "0:45".
        val timeLeft = pinLockedDate?.minus(DateTime.now().millis)?.withZone(DateTimeZone.UTC)
        val minutes = timeLeft?.minuteOfHour()?.asShortText
        val seconds = timeLeft?.secondOfMinute()?.asShortText?.padStart(2, '0')
        val remainingTime = if (minutes == "0") {
            "$minutes:$seconds"
        } else {
            minutes
        }

        // The message shows the configured lock length, the maximum number of attempts and the
        // remaining time.
        uiManager.messageBoxSubject.onNext(MessageBoxModel(
                getLabel(app, Label.txt_messagebox_title_security),
                getLabel(app, Label.txt_pinunlock_disabled_message_long_minutes, pinLockedDurInMin.toString(), MAX_FAILED_PARENTAL_PIN_ATTEMPTS.toString()),
                MessageBoxModel.Orientation.VERTICAL,
                listOf(MessageBoxModel.ActionData(null, getLabel(app, Label.txt_ok), true, false)),
                true,
                getLabel(app, Label.txt_pinunlock_next_possible_input_long_minutes, remainingTime)))
    }

    /**
     * Only one reset timer exists at a time, because the earlier one is disposed. When it fires,
     * it clears the stored deadline and pushes 0.
     */
    private fun resetPinFailedAttempts(timeToWait: Long) {
        Timber.e("resetPinFailedAttempts, timeToWait = $timeToWait")

        resetPinDisposable?.dispose()

        resetPinDisposable = Single.timer(timeToWait, TimeUnit.MILLISECONDS).subscribe { _ ->
            Timber.e("resetPinFailedAttempts, timerDisposable, pinFailedAttempts.onNext(0)")
            prefManager.setParentalControlPinFailedReset(null)
            pinFailedAttempts.onNext(0)
        }
    }

    private fun resetPinLocked(timeToWait: Long) {
        // The reset timer is cancelled as well, so during a lock only the lock timer can clear the
        // count.
        resetPinDisposable?.dispose()
        pinLockedDisposable?.dispose()

        pinLockedDisposable = Single.timer(timeToWait, TimeUnit.MILLISECONDS).subscribe { _ ->
            Timber.e("resetPinLocked, pinLockedDisposable, pinFailedAttempts.onNext(0)")
            pinFailedAttempts.onNext(0)
            prefManager.setParentalControlPinLockedReset(null)
        }
    }

    /**
     * Stores the content, then picks one outcome in a fixed order: a parental PIN, then an adult
     * PIN, then a pass. In the PIN branches the dialog request is sent, or the lock message is
     * shown once the attempts are used up, and the returned observable is uiManager.pinDialog
     * limited to one item.
     */
    fun checkContent(content: StreamingContentType, currentContent: StreamingContentType?): Observable<PinDialogTransferObject> {
        Timber.e("checkContent")
        this.content.onNext(content)

        Timber.e("content is already proofed = ${content.isAlreadyProofed}")

        // The parental PIN is asked only for content that was started by the user, is allowed to
        // interrupt, and has not yet been checked.
        return if (isParentalPinNeeded(content) && !content.isAutoStarted && !content.doNotDisturbUserFlow && !content.isAlreadyProofed) {
            Timber.e("isParentalPinNeed = ${isParentalPinNeeded(content)}")

            if ((pinFailedAttempts.value ?: 0) < (MAX_FAILED_PARENTAL_PIN_ATTEMPTS ?: Int.MAX_VALUE)) {
                Timber.e("pinFailedAttempts = ${pinFailedAttempts.value.toString()}")
                uiManager.pinDialog.onNext(PinDialogTransferObject(content, null, PinDialogType.Parental))
            } else {
                Timber.e("showLockedPinMessage()")
                showLockedPinMessage()
            }

            uiManager.pinDialog.take(1)

        } else if (isAdultPinNeeded(content) && !content.isAlreadyProofed && !(content.isAutoStarted && currentContent?.channelData?.let { it.id == (content.channelData?.id ?: -1) } == true)) {

            Timber.e("adult -> pin is needed")

            // No dialog is shown here; the content passes through unchecked, with isAlreadyProofed
            // left false, so a later call still asks for the PIN.
            if (content.doNotDisturbUserFlow) {
                Timber.e("adult -> doNotDisturbUserFlow is set")
                content.isAlreadyProofed = false
                Observable.just(PinDialogTransferObject(null, content, null))
            } else {
                if ((pinFailedAttempts.value ?: 0) < (MAX_FAILED_PARENTAL_PIN_ATTEMPTS ?: Int.MAX_VALUE)) {
                    Timber.e("adult -> show pin dialog")

                    uiManager.pinDialog.onNext(PinDialogTransferObject(content, null, PinDialogType.Adult))
                } else {
                    showLockedPinMessage()
                }

                uiManager.pinDialog.take(1)
            }
        } else {
            Timber.e("checkContent, isParentalPinNeeded(content) = ${isParentalPinNeeded(content)} && " +
                    "!content.isAutoStarted = ${!content.isAutoStarted} && " +
                    "!content.doNotDisturbUserFlow = ${!content.doNotDisturbUserFlow} && " +
                    "!content.isAlreadyProofed = ${!content.isAlreadyProofed}")

            // Marking the content as checked makes later calls for this same object skip both PIN
            // branches.
            content.isAlreadyProofed = true

            Observable.just(PinDialogTransferObject(null, content, null))
        }
    }

    /**
     * Applies only when an adult PIN is set: TV content uses its channel's adult flag, a recording
     * uses the flag of its channel, and any other type needs no PIN.
     */
    private fun isAdultPinNeeded(content: StreamingContentType): Boolean {
        return if (adultPin.isNullOrEmpty()) {
            false
        } else {
            when (content) {
                is StreamingContentTypeTv -> content.channel.adult
                is StreamingContentTypeRecording -> content.recording.channel?.adult == true
                else -> false
            }
        }
    }

    /**
     * The rating comes from the program or recording, falls back to the channel, and is -1 when
     * neither has one. It is compared with the granted level, where null counts as 0. For example,
     * rating 16 against level 12 needs a PIN, while a missing program rating with channel rating 0
     * against level 12 needs none.
     */
    private fun isParentalPinNeeded(content: StreamingContentType): Boolean {
        return if (!isParentalControlActive || parentalPin.isNullOrEmpty())
            false
        else {
            when (content) {
                is StreamingContentTypeTv -> {
                    Timber.e("checkContent, ${content.program?.name}, parentalRating = ${content.program?.parentalRating}, fskLevel = $fskLevel, temporaryGrantedFskLevel = ${temporaryGrantedFskLevel.value}")

                    var parentalRating = content.program?.parentalRating ?: -1
                    if (parentalRating == -1) {
                        parentalRating = content.channel.parentalRating ?: -1
                    }

                    Timber.e("isParentalPinNeeded, return = pRat = $parentalRating > temporaryGrantedFskLevel = ${temporaryGrantedFskLevel.value ?: 0} == ${parentalRating > (temporaryGrantedFskLevel.value ?: 0)} ")
                    parentalRating > (temporaryGrantedFskLevel.value ?: 0)
                }

                is StreamingContentTypeRecording -> {
                    var parentalRating = content.recording.parentalRating ?: -1
                    if (parentalRating == -1) {
                        parentalRating = content.recording.channel?.parentalRating ?: -1
                    }
                    parentalRating > (temporaryGrantedFskLevel.value ?: 0)
                }

                is StreamingContentTypeRadio -> false
                is StreamingContentTypeOff -> false
                else -> false
            }
        }
    }

    /**
     * The level can only go up: from a granted 12, a call with 16 sets 16, while a call with 6
     * leaves 12.
     */
    fun setTemporaryParentalRating(parentalRating: Int) {
        Timber.e("setTemporaryParentalRating")
        if (parentalRating > (temporaryGrantedFskLevel.value ?: 0)) {
            temporaryGrantedFskLevel.onNext(parentalRating)
        }
    }

    /**
     * Only Parental and Adult are used by the code here.
     */
    enum class PinDialogType: Serializable {Parental, Adult, MenuPinProtection, ParentalMenuPinProtection}
}
