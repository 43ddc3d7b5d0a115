/*
 * Connects parental-control settings, PIN dialog requests and failed-PIN counting to LiveData and
 * Rx streams for the UI. The init block subscribes once to the repository, the parental control
 * manager and the UI manager, and republishes each emission through postValue. All of these
 * subscriptions are held in one CompositeDisposable that onCleared clears. Write operations (FSK
 * level, deactivation, PIN change) run on the io scheduler and report one Resource per call. The
 * failed-attempt counter lives in the manager's subject; this class only increments or resets it
 * and derives lock info from it.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import javax.inject.Inject
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber

class ParentalControlViewModel @Inject constructor(private val app: Application, private val parentalControlManager: ParentalControlManager, private val settingsRepository: SettingsRepository, private val uiManager: UIManager) : AndroidViewModel(app) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Persists the date used to reset the PIN failure count, read and written by the two
     * fail-reset-date methods.
     */
    private var prefManager: PrefManager = PrefManager.getInstance(app.applicationContext)

    private val fskLevels: MutableLiveData<List<FskLevel>> = MutableLiveData()
    private val parentalControlObject: MutableLiveData<Resource<ParentalControlObject>> = MutableLiveData()
    private val parentControlTurnedOffSuccessfully: SingleLiveEvent<Resource<Response<Void>>> = SingleLiveEvent()

    private val fskLevelFeedback: SingleLiveEvent<Pair<Resource<Response<Void>>, FskLevel>> = SingleLiveEvent()

    private val requestedStreamingContent: MutableLiveData<StreamingContentType> = MutableLiveData()
    private val contentTypeVsFskLevel: MutableLiveData<Pair<StreamingContentType, FskLevel?>> = MutableLiveData()

    /**
     * A BehaviorSubject, so a late subscriber immediately receives the last loading or success
     * state.
     */
    private val contentTypeWithParentalControl: BehaviorSubject<Resource<Pair<StreamingContentType, ParentalControlObject?>>> = BehaviorSubject.create()

    private val pinFailedAttempts: MutableLiveData<Int> = MutableLiveData()
    private val pinFailedDate: MutableLiveData<DateTime> = MutableLiveData()
    private val pinFailedDataObject: MutableLiveData<PinFailedDataObject> = MutableLiveData()

    init {

        Timber.e("init !!!")

        parentalControlManager.getPinFailedAttempts().subscribe {
            Timber.e("pinFailedAttempts.subscribe value = " + it)
            pinFailedAttempts.postValue(it)
        }.addTo(compositeDisposable)

        // Emits again whenever either the attempt count or the settings change. A null settings
        // Resource or null data yields maxTries and blockedMinutes of 0. For example, 2 attempts
        // with maxUnlockTries 3 gives PinFailedDataObject(2, 3, pinLockedDur).
        Observables.combineLatest(parentalControlManager.getPinFailedAttempts(), settingsRepository.getParentalControl()).subscribe {

            val failedAttempts = it.first
            val maxTries = it.second?.data?.maxUnlockTries ?: 0
            val blockedMinutes = it.second?.data?.pinLockedDur ?: 0

            val dataObject = PinFailedDataObject(failedAttempts = failedAttempts, maxTries = maxTries, blockedMinutes = blockedMinutes)
            pinFailedDataObject.postValue(dataObject)
        }.addTo(compositeDisposable)

        settingsRepository.getParentalControl().subscribe {
            Timber.e("settingsRepository.getParentalControl().subscribe ")
            parentalControlObject.postValue(it)
        }.addTo(compositeDisposable)

        // Equal consecutive lists are suppressed here only. The pairing below reads the same
        // source directly.
        settingsRepository.getFskLevels().distinctUntilChanged().subscribe {
            Timber.e("settingsRepository.getFskLevels().subscribe")
            fskLevels.postValue(it)
        }.addTo(compositeDisposable)

        // Each PIN dialog request is paired with the most recent FSK level list. fskLevel is null
        // when no level in that list is selected.
        uiManager.getPinDialog().withLatestFrom(settingsRepository.getFskLevels(),
                BiFunction { request: PinDialogTransferObject, levels: List<FskLevel> -> request to levels }).subscribe {
            Timber.e("uiManager.parentalPinDialog, settingsRepository.getFskLevels() .subscribe")

            // Requests without content are skipped, so contentTypeVsFskLevel keeps its previous
            // pair.
            val requestedContent = it.first.requestedContent ?: return@subscribe
            // If several levels are marked selected, the first in list order wins.
            val fskLevel = it.second.filter { it.selected }.firstOrNull()

            contentTypeVsFskLevel.postValue(Pair(requestedContent, fskLevel))
        }.addTo(compositeDisposable)

        // A second, independent subscription to the same dialog stream, so the requested content
        // is published even when no FSK list has arrived yet.
        uiManager.getPinDialog().subscribe {

            Timber.e("uiManager.parentalPinDialog.subscribe")

            requestedStreamingContent.postValue(it.requestedContent)

        }.addTo(compositeDisposable)

    }

    /**
     * Serializable so it can be placed in a Bundle or Intent extra.
     */
    enum class PIN_TYPE : Serializable {
        PIN, PARENTAL_PIN, ADULT_PIN
    }

    /**
     * Combines the current attempt count with the limits from the parental control settings.
     */
    data class PinFailedDataObject(val failedAttempts: Int, val maxTries: Int, val blockedMinutes: Int)

    fun getFskLevels(): MutableLiveData<List<FskLevel>> {
        return fskLevels
    }

    fun getParentalControlObject(): MutableLiveData<Resource<ParentalControlObject>> {
        return parentalControlObject
    }

    fun getParentControlTurnedOffSuccessfully(): SingleLiveEvent<Resource<Response<Void>>> {
        return parentControlTurnedOffSuccessfully
    }

    fun getFskLevelFeedback(): SingleLiveEvent<Pair<Resource<Response<Void>>, FskLevel>> {
        return fskLevelFeedback
    }

    fun getRequestedStreamingContent(): MutableLiveData<StreamingContentType> {
        return requestedStreamingContent
    }

    fun getContentTypeVsFskLevel(): MutableLiveData<Pair<StreamingContentType, FskLevel?>> {
        return contentTypeVsFskLevel
    }

    fun getContentTypeWithParentalControl(): BehaviorSubject<Resource<Pair<StreamingContentType, ParentalControlObject?>>> {
        return contentTypeWithParentalControl
    }

    fun getPinFailedAttempts(): MutableLiveData<Int> {
        return pinFailedAttempts
    }

    fun getPinFailedDate(): MutableLiveData<DateTime> {
        return pinFailedDate
    }

    fun getPinFailedDataObject(): MutableLiveData<PinFailedDataObject> {
        return pinFailedDataObject
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    fun loadContentWithParentalControl() {

        // Loading is pushed before the zip subscribes, so observers see loading first, then one
        // success per zipped pair.
        contentTypeWithParentalControl.onNext(Resource.loading())

        // zip pairs emissions by position: the first content with the first settings value, the
        // second with the second, and so on. Each call adds another subscription to the shared
        // disposable.
        Observables.zip(parentalControlManager.getContent(), settingsRepository.getParentalControl()).subscribe {
            Timber.e("uiManager.parentalPinDialog, settingsRepository.getParentalControl().subscribe")

            contentTypeWithParentalControl.onNext(Resource.success(Pair(it.first, it.second.data)))
        }.addTo(compositeDisposable)
    }

    fun loadAllParentalControlSettings() {
        // Trigger loading of the parental control settings and a forced reload of the FSK levels
        settingsRepository.getParentalControl()
        settingsRepository.getFskLevels(true)
    }

    fun deactivateParentalControl() {

        // Deactivation is sent as setFskLevel with FskLevel(-1, null, null). In the (success,
        // error) callback exactly one argument is non-null.
        settingsRepository.setFskLevel(FskLevel(-1, null, null)).subscribeOn(Schedulers.io()).subscribe { success, error ->

            success?.let {
                // A non-2xx response becomes an error carrying the HTTP message.
                if (it.isSuccessful) {
                    parentControlTurnedOffSuccessfully.postValue(Resource.success(it))
                } else {
                    parentControlTurnedOffSuccessfully.postValue(Resource.error(Throwable(it.message())))
                }
            }

            error?.let {
                parentControlTurnedOffSuccessfully.postValue(Resource.error(it))
            }

        }.addTo(compositeDisposable)
    }

    /**
     * Reads the persisted date through PrefManager; this class does not compare it with the
     * current time.
     */
    fun getParentalPinCodeFailResetDate(): DateTime {
        return prefManager.getParentControlPinFailedReset()
    }

    fun setParentalPinCodeFailResetDate(date: DateTime) {
        prefManager.setParentalControlPinFailedReset(date)
    }

    fun setFskLevel(fskLevel: FskLevel) {
        // The requested level travels with every result so an observer can tell which level the
        // feedback refers to.
        settingsRepository.setFskLevel(fskLevel).subscribeOn(Schedulers.io()).subscribe { success, error ->

            success?.let {
                if (success.isSuccessful) {
                    fskLevelFeedback.postValue(Pair(Resource.success(it), fskLevel))
                } else {
                    // A non-2xx response is reported as an error carrying the HTTP status message.
                    fskLevelFeedback.postValue(Pair(Resource.error(Throwable(success.message())), fskLevel))
                }
            }

            error?.let {
                fskLevelFeedback.postValue(Pair(Resource.error(it), fskLevel))
            }

        }.addTo(compositeDisposable)
    }

    /**
     * Does nothing if the manager's subject has no current value. Otherwise, for example 2 becomes
     * 3, and the init subscriptions then republish both pinFailedAttempts and pinFailedDataObject.
     */
    fun increaseParentalPinAttempts() {
        val value = parentalControlManager.getPinFailedAttempts().value?.plus(1)

        if (value != null) {
            parentalControlManager.getPinFailedAttempts().onNext(value)
        }
    }

    fun setBackPinAttempts() {
        // Resets the shared counter to 0, which also refreshes pinFailedDataObject through the
        // combineLatest in init.
        parentalControlManager.getPinFailedAttempts().onNext(0)
    }

    /**
     * Returns a new LiveData per call, so each caller observes only the result of its own request.
     */
    fun changePin(pin: String, pinType: PIN_TYPE): MutableLiveData<Resource<Boolean>> {

        val mutableLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()

        // Only the PIN matching pinType is sent; the other two are passed as null.
        val request = when (pinType) {
            PIN_TYPE.PIN -> {
                settingsRepository.setNewPINs(pin = pin, parentalPin = null, adultPin = null)
            }
            PIN_TYPE.PARENTAL_PIN -> {
                settingsRepository.setNewPINs(pin = null, parentalPin = pin, adultPin = null)
            }
            PIN_TYPE.ADULT_PIN -> {
                settingsRepository.setNewPINs(pin = null, parentalPin = null, adultPin = pin)
            }
        }

        // doOnSuccess fires for any HTTP response, including non-2xx, and forces a reload of the
        // parental control settings before the result is posted.
        request.subscribeOn(Schedulers.io()).doOnSuccess {
            settingsRepository.getParentalControl(true).subscribe()

        }.subscribe { success, error ->
            success?.let {
                if (it.isSuccessful) {
                    mutableLiveData.postValue(Resource.success(true))
                } else {
                    // Non-2xx responses are reported with a fixed "Try again" message instead of
                    // the HTTP message.
                    mutableLiveData.postValue(Resource.error(Throwable("Try again")))
                }
            }

            error?.let {
                mutableLiveData.postValue(Resource.error(it))
            }

        }.addTo(compositeDisposable)

        return mutableLiveData
    }

    fun showPinBoxLockedMessage() {
        // Delegates to the manager, which owns how the locked state is shown.
        parentalControlManager.showLockedPinMessage()
    }
}
