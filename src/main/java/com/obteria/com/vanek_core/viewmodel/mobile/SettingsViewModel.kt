/*
 * Backs a mobile settings screen by exposing LiveData that is filled from the rights, channel and
 * settings repositories. At construction it starts three subscriptions on the IO scheduler, for
 * parental control, FSK levels and pre/postfix values, and posts each result to its LiveData. The
 * save methods send values to the server, and a successful replay activation forces a reload of
 * rights, which then triggers a TV channel fetch. Subscriptions kept in the CompositeDisposable
 * are cleared in onCleared, and postValue is used because results arrive off the main thread.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.PrePostFix
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager

import eu.davidea.flexibleadapter.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import javax.inject.Inject

import retrofit2.Response

import timber.log.Timber

class SettingsViewModel @Inject constructor(application: Application, private val rightsRepository: RightsRepository,
                                            private val channelDataRepository: ChannelDataRepository,
                                            private val settingsRepository: SettingsRepository
) : AndroidViewModel(application) {
    private val TAG = this::class.java.name

    /**
     * Holds the init and loadSettings subscriptions so that onCleared can drop them together.
     */
    private val compositeDisposable = CompositeDisposable()

    val replayActivationData = MutableLiveData<Rights>()
    val fskLevelList = MutableLiveData<List<FskLevel>>()
    val parentalControlObject = MutableLiveData<Resource<ParentalControlObject>>()
    val prePostFix = MutableLiveData<PrePostFix>()
    val prePostFixSaving = MutableLiveData<Resource<Response<Void>>>()

    init {
        compositeDisposable += settingsRepository.getParentalControl().subscribeOn(Schedulers.io())
            .subscribe {
                parentalControlObject.postValue(it)
            }
        compositeDisposable += settingsRepository.getFskLevels().subscribeOn(Schedulers.io()).subscribe {
            Log.e(TAG, "fskLevelList subscription!!!!")
            fskLevelList.postValue(it)
        }

        // The two-argument subscribe handles both outcomes: a value is posted, while an error is
        // only logged, so prePostFix stays null if loading fails.
        compositeDisposable += settingsRepository.getPrePostFix()
            .subscribeOn(Schedulers.io())
            .subscribe { prePostFixObject, throwable ->
                prePostFixObject?.let {
                    prePostFix.postValue(it)
                }
                throwable?.let {
                    Timber.e("getPrePostfix error = ${it.localizedMessage}")
                }
            }
    }

    /**
     * The value's string form is lowercased with Locale.ROOT so the sent text does not change with
     * the device locale, where a Turkish locale would map "I" to a dotless i.
     */
    fun setSDFallback(sdFallback: SDFallbackValue) {
        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(
            sdFallback.toString().lowercase(
                Locale.ROOT))).subscribeOn(Schedulers.io())
            .subscribe( {
                // The local preference is updated only on an HTTP success, so a rejected request
                // leaves the stored fallback unchanged.
                if (it.isSuccessful) {
                    val preferenceManager = PrefManager.getInstance(getApplication<Application>().applicationContext)
                    // Because of the safe calls, nothing is stored when no PrefManager instance or
                    // provider params are available.
                    preferenceManager?.providerParams?.sdFallbackValue = sdFallback
                }
            } , {
                Log.e(TAG, it.localizedMessage)
            })
    }

    fun loadSettings(forceNetwork: Boolean = false) {
        // forceNetwork is passed straight to loadRights, and every successful load also fetches TV
        // channels with true.
        compositeDisposable += rightsRepository.loadRights(forceNetwork).subscribeOn(Schedulers.io())
                .subscribe({
                    replayActivationData.postValue(it)
                    channelDataRepository.fetchTvChannels(true)
                }, {
                    Timber.e(it)
                })
    }

    fun setReplayActivation(activated: Boolean) {
        rightsRepository.setReplayActivation(activated).subscribeOn(Schedulers.io())
                .subscribe({
                    Log.e(TAG, "setReplayActivation: rights were set successfully")
                    // Rights are reloaded with forceNetwork set to true only when the response is
                    // successful, so freshly saved rights replace any earlier copy.
                    if (it.isSuccessful) {
                        //load rights again if we successfully send the rights
                        loadSettings(true)
                    }
                }, {
                    Log.e(TAG, "setReplayActivation: ${it.localizedMessage}")
                })
    }

    fun storeCommonSettings(prefix: Int, postfix: Int) {
        // The request is skipped only when both values equal the loaded ones. With 5/10 loaded,
        // storing (5, 10) sends nothing and storing (5, 15) sends a request. If nothing was
        // loaded, null never equals an Int, so a request is always sent.
        if (prePostFix.value?.prefix != prefix || prePostFix.value?.postfix != postfix) {
            settingsRepository.setPrePostFix(
                SettingsService.PrePostProxyObject(prefix, postfix))
                .subscribeOn(Schedulers.io())
                .subscribe { response, throwable ->
                    response?.let {
                        // Any received response, even a non-2xx one, is wrapped as
                        // Resource.success, so observers must check isSuccessful themselves.
                        prePostFixSaving.postValue(Resource.success(it))
                        val message = if (it.isSuccessful)
                            "prepostfix changed successfully"
                        else "there was an error changing prepostfix"
                        Timber.e(message)
                    }
                    throwable?.let {
                        prePostFixSaving.postValue(Resource.error(it))
                        Timber.e(it.localizedMessage)
                    }
                }
        }
    }

    // Checks whether there were any changes between prefix and postfix
    fun checkChangedPrePostfixValues(prefix: Int?, postfix: Int?): Boolean {
        val prefixValue = prePostFix.value?.prefix
        val postFixValue = prePostFix.value?.postfix

        if (postFixValue == postfix && prefixValue == prefix)
            Timber.e("checkChangedPrePostfixValues = false")
        else Log.e(TAG, "checkChangedPrePostfixValues = true")

        // Returns true when either value differs from the loaded one. For example, with 5/10
        // loaded, (5, 10) gives false and (null, 10) gives true.
        return !(postFixValue == postfix && prefixValue == prefix)
    }

    fun changeMobileNetworkQuality(quality: StreamingSettingQuality) {
        // Only pushes the quality into the repository's mobileNetworkBitrate emitter, and makes no
        // network call here.
        settingsRepository.mobileNetworkBitrate.onNext(quality)
    }

    override fun onCleared() {
        // One-shot saves are not held here, so leaving the screen does not cancel them.
        compositeDisposable.clear()
        super.onCleared()
    }

}
