/*
 * Wraps SettingsService. SD fallback and pre/post fix calls pass straight through, while parental
 * control and FSK levels are fetched on the IO scheduler and pushed into BehaviorSubjects. Callers
 * observe these subjects and receive the latest cached value at once. The getters return the same
 * subject every time and start a request only when no usable value is held or fetch is true. A
 * successful FSK level change triggers refetches of both FSK levels and parental control.
 * powersafemodeTime has an updater here, while the mobile network subjects are fed by callers
 * directly.
 */
package com.obteria.com.vanek_core.model.settings

import android.util.Log

import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class SettingsRepository @Inject constructor(private val apiService: SettingsService) {
    private val TAG = this::class.java.simpleName


    /**
     * Both success and error are emitted as Resource values through onNext, so one failure does
     * not terminate the subject.
     */
    val cachedParentalControlObject: BehaviorSubject<Resource<ParentalControlObject>> = BehaviorSubject.create()
    private var cachedFSKLevels: BehaviorSubject<List<FskLevel>> = BehaviorSubject.create()
    val mobileNetworkSettingEnabled: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val mobileNetworkBitrate: BehaviorSubject<StreamingSettingQuality> = BehaviorSubject.create()
    val powersafemodeTime: BehaviorSubject<Int> = BehaviorSubject.create()
    private val compositeDisposable = CompositeDisposable()

    fun getSDFallback() : Single<SettingsService.SDFallbackProxy> {
        return apiService.getSDFallback()
    }
    fun setSDFallback(sdFallbackProxy: SettingsService.SDFallbackProxy) : Single<Response<Void>> {
        return apiService.setSDFallback(sdFallbackProxy)
    }
    fun getPrePostFix() : Single<PrePostFix> {
        return apiService.getPrePostFix()
    }
    fun setPrePostFix(newVal: SettingsService.PrePostProxyObject) : Single<Response<Void>> {
        return apiService.setPrePostFix(newVal)
    }
    init {
        // The error callback would run only on an onError signal, which this class never sends to
        // the subject.
        cachedParentalControlObject.subscribe({
        },
            { e: Throwable ->
                                                  Log.e(TAG, "cachedParentalControlObject error = ${e.localizedMessage}") })
    }

    fun getParentalControl(fetch: Boolean = false): BehaviorSubject<Resource<ParentalControlObject>> {
        // A refetch happens when nothing is cached, when the latest Resource has null data (for
        // example after an error Resource), or when it is forced.
        if (!cachedParentalControlObject.hasValue() || cachedParentalControlObject.value?.data == null || fetch) {
            apiService.getParentalControl().subscribeOn(Schedulers.io())
                .subscribe { parentalControlObject, t ->
                    parentalControlObject?.let { cachedParentalControlObject.onNext(Resource.success(it)) }
                    // The callback receives either a value or a throwable, so each request emits
                    // one Resource.
                    t?.let { cachedParentalControlObject.onNext(Resource.error<ParentalControlObject>(it)) }
                }
                .addTo(compositeDisposable)
        }

        return cachedParentalControlObject
    }

    fun getFskLevels(fetch: Boolean = false): BehaviorSubject<List<FskLevel>> {
        // Calls made before the first result arrives each start their own request.
        if (!cachedFSKLevels.hasValue() || cachedFSKLevels.value == null || fetch) {
            apiService.getFSKLevels().subscribeOn(Schedulers.io())
                .subscribe { t1, t2 ->
                    t1?.let { cachedFSKLevels.onNext(it) }
                    // Errors are only logged; subscribers keep the previous list and receive no
                    // notification.
                    t2?.let { Log.e(TAG,"fskLevels error = ${t2.localizedMessage}") }
                }
                .addTo(compositeDisposable)
        }
            return cachedFSKLevels
    }

    fun setFskLevel(fskLevel: FskLevel): Single<Response<Void>> {
        // Only the level's id is sent to the server.
        return apiService.setFskLevel(SettingsService.FskLevelIdProxy(fskLevel.id)).doOnSuccess {
            // Both refreshes are fire-and-forget; the returned Single succeeds without waiting for
            // the subjects to update.
            getFskLevels(true)
            getParentalControl(true)
        }
    }

    fun setNewPINs(pin: String? = null, parentalPin: String? = null, adultPin: String? = null): Single<Response<Void>> {
        // Each PIN defaults to null, so callers can pass any subset; nulls go into PinObject
        // unchanged.
        return apiService.setParentControlPINs(PinObject(pin, parentalPin, adultPin))
    }

    fun updatePowersafemodeTime(time: Int) {
        // Subscribers are notified synchronously on the caller's thread; nothing here persists the
        // value.
        powersafemodeTime.onNext(time)
    }

}
