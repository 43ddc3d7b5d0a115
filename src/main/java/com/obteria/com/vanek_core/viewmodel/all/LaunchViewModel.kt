/*
 * Runs app startup. It first points the network interceptor at the stored domain and credentials.
 * It then uses Single.zip to combine channels, provider parameters, colors, contract info, rights,
 * the recording mapping and a minimum-delay timer into one launch object. The device's system
 * string chooses the branch: "Android TV" posts to launchObjectEvent after at least one second,
 * anything else posts to launchObjectMobile after at least six. Provider logo and background are
 * posted as soon as the parameters arrive. Every subscription is added to compositeDisposable,
 * which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function7
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.toSingle
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * ViewModel to start the app.
 */
class LaunchViewModel @Inject constructor(
    application: Application,
    private val rightsRepository: RightsRepository,
    private val userRepository: UserRepository,
    private val providerRepository: ProviderRepository,
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val utilRepository: UtilRepository,
    private val interceptor: CustomInterceptor,
) : AndroidViewModel(application) {
    /**
     * Filled only by the non-TV branch.
     */
    val launchObjectMobile = MutableLiveData<Resource<MobileLaunchObject>>()
    /**
     * Filled only by the TV branch.
     */
    val launchObjectEvent = SingleLiveEvent<Resource<TvLaunchObject>>()
    val compositeDisposable = CompositeDisposable()
    val providerLogo = MutableLiveData<String>()
    /**
     * Only the TV branch posts here, so on other devices it stays unset.
     */
    val providerBackground = MutableLiveData<String?>()

    /**
     * The interceptor must be configured before any request below is made. A direct-login user
     * needs a non-null username and password, otherwise the !! throws.
     */
    fun launchApplication(deviceInfo: DeviceInfo?, appHeaderId: String? = "") {
        PrefManager.getInstance(getApplication()).apply {
            interceptor.setInterceptor(domain)
            // set authentication data of the direct login user
            userForDirectLogin?.let { interceptor.setAuthentication(it.username!!, it.password!!) }
            finallyLaunchApplication(deviceInfo, appHeaderId)
        }
    }

    /**
     * Each call returns a new LiveData that receives the logout result, or null on error. Clearing
     * the ViewModel disposes a pending call, and the LiveData then never gets a value.
     */
    fun logout(): MutableLiveData<Any?> {
        val data = MutableLiveData<Any?>()
        userRepository.logout()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { t -> data.postValue(t) },
                { t ->
                    Timber.e(t)
                    data.postValue(null)
                })
            .addTo(compositeDisposable)
        return data
    }

    override fun onCleared() {
        super.onCleared()
        Timber.e("onCleared")
        compositeDisposable.clear()
    }

    fun finallyLaunchApplication(deviceInfo: DeviceInfo?, appHeaderId: String?) {
        // The fetch is started before the zip, which waits on recordingMappingSubject.
        recordingRepository.fetchRecordingMapping()
        utilRepository.setAppLanguage(Locale.getDefault().language)
        // Device info is sent independently; its errors are only logged and do not affect launch.
        deviceInfo?.let {
            userRepository.sendDeviceInfos(it)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { t -> Timber.e(t) }).addTo(compositeDisposable)
        }
        // equals on a nullable receiver returns false for a null deviceInfo or system. For
        // example, "Android TV" takes the TV branch, while "Android" or null takes the mobile
        // branch.
        if (deviceInfo?.system.equals("Android TV")) {
            // zip emits only when all seven sources succeed, so the launch takes as long as the
            // slowest one, and at least the timer. Any error except the colors error fails the
            // whole launch. The channel and recording results are awaited but not passed on, and
            // the timer value given as millis is the 0 that Single.timer emits.
            Single.zip(
                channelDataRepository.fetchTvChannels(true), //TV-channels of the user
                providerRepository.getProviderParams(true)  //Provider params
                    .map {
                        // postValue is used because map runs on the source's emitting thread, not
                        // the main thread.
                        providerLogo.postValue(it.logo)
                        providerBackground.postValue(it.background)
                        it
                    },
                providerRepository.getExtendedColors() //Provider colors
                    .onErrorReturn { throwable ->
                        Timber.e("getExtendedColors().onErrorReturn = throwable, stacktrace = ${throwable.localizedMessage}", throwable)
                        // Color failures fall back to default ExtendedColors instead of failing
                        // the launch.
                        ExtendedColors()
                    },
                providerRepository.getContractInfos(true), //Contract infos of the user
                rightsRepository.loadRights(), //Rights of the user
                recordingRepository.recordingMappingSubject.toSingle(), //Recording mapping subject
                Single.timer(1000, TimeUnit.MILLISECONDS), //Wait one second

                Function7 { _, providerParams, providerColors, contractInfos, rights, _, millis ->
                    TvLaunchObject(
                        //Launching object
                        providerParams,
                        providerColors,
                        contractInfos,
                        rights,
                        millis
                    )
                }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o: TvLaunchObject?, throwable: Throwable? ->
                    o?.let { launchObjectEvent.postValue(Resource.success(it)) }
                    // Errors reach the screen as Resource.error; the object and error callbacks
                    // never both run.
                    throwable?.run {
                        this.printStackTrace()
                        Timber.e("")
                        launchObjectEvent.postValue(Resource.error(this))
                    }
                }
                .addTo(compositeDisposable)
        } else {
            // This branch differs from the TV one in several ways. It loads rights with true and
            // colors by appHeaderId, falling back to ProviderColors.EMPTY. It waits at least six
            // seconds and includes recording.value. If that value is null, !! throws inside the
            // zipper, and the launch ends as Resource.error.
            Single.zip(
                channelDataRepository.fetchTvChannels(true), //TV-channels of the user
                providerRepository.getProviderParams(true) //Provider params
                    .map {
                        // mobileLaunchScreenLogo is preferred, and logo is used when it is null.
                        providerLogo.postValue(it.mobileLaunchScreenLogo ?: it.logo)
                        it
                    },
                providerRepository.getProviderColors(appHeaderId) //Provider colors
                    .onErrorReturn { ProviderColors.EMPTY() },
                providerRepository.getContractInfos(true), //Contract infos of the user
                rightsRepository.loadRights(true), //Rights of the user
                recordingRepository.recordingMappingSubject.toSingle(), //Recording mapping subject
                Single.timer(6000, TimeUnit.MILLISECONDS), //Wait 6 seconds

                Function7 { _, providerParams, providerColors, contractInfos, rights, recording, millis ->
                    MobileLaunchObject(
                        //Launching object
                        providerParams,
                        providerColors,
                        contractInfos,
                        rights,
                        recording.value!!,
                        millis
                    )
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { o: MobileLaunchObject?, throwable: Throwable? ->
                    o?.let { launchObjectMobile.postValue(Resource.success(it)) }
                    // Unlike the TV branch, the error is posted without logging.
                    throwable?.run {
                        launchObjectMobile.postValue(Resource.error(this))
                    }
                }
                .addTo(compositeDisposable)
        }
    }
}
