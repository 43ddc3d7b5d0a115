/*
 * Application-wide view model whose init block starts RxJava subscriptions that feed the LiveData
 * and single-event fields the UI observes: device type, rights, a mobile-network flag, a QR
 * bitmap, a list-selector bitmap, message boxes and the power-save time. The device type is first
 * loaded by a blocking call on an IO thread. Only when that call succeeds is a network callback
 * registered, and each change it reports reloads the device type asynchronously. Connectivity
 * changes also refetch channels, and the loaded rights decide whether the UI is told to start the
 * player or to ask for replay activation. Most subscriptions are collected in compositeDisposable,
 * which onCleared disposes after unregistering the callback.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.Localization
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.encodeUrl

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * Dependencies are constructor-injected; settingsRepository is left public, unlike the other
 * repositories.
 */
class MainViewModel @Inject constructor(
    application: Application,
    private val rightsRepository: RightsRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val userRepository: UserRepository,
    private val providerRepository: ProviderRepository,
    private val remoteRepository: RemoteRepository,
    private val imagesRepository: ImagesRepository,
    val settingsRepository: SettingsRepository,
    private val utilRepository: UtilRepository,
    private val uiManager: UIManager,
) : AndroidViewModel(application) {

    val TAG = MainViewModel::class.java.name

    /**
     * Carries ReplayActivation when the loaded rights have no replay choice yet, and PlayerStart
     * after any other rights result or a startPlayer call.
     */
    val eventBusCommands: SingleLiveEvent<Command> = SingleLiveEvent()
    val rightsData = MutableLiveData<Rights>()
    val eventBusMessages = SingleLiveEvent<MessageBoxModel>()
    val cellularStreaming = MutableLiveData<Boolean>()
    /**
     * Stays null unless running on a TV and the QR download returns a successful response with a
     * decodable body.
     */
    val appQrCode = MutableLiveData<Bitmap?>(null)
    val alphamaskListSelector = MutableLiveData<Bitmap?>(null)
    /**
     * Holds 240 until the settings stream delivers its first value.
     */
    val powersafemodeTime = MutableLiveData<Int>(240)

    val emissionDeviceType = MutableLiveData<DeviceType>()
    /**
     * Keeps the latest NetworkInfo reported by networkCallback, so a new subscriber first receives
     * the current network and then each later change.
     */
    val activeNetworkInfo = BehaviorSubject.create<NetworkInfo>()

    private val compositeDisposable = CompositeDisposable()

    /**
     * Assigned only after the blocking device-type load succeeds; while it is null, no callback is
     * registered and the unregister call in onCleared does nothing.
     */
    private var connectivityManager: ConnectivityManager? = null
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Both callbacks ignore the Network argument and re-read the active network, so when
            // no network is active (for example, after the last one is lost), nothing is emitted.
            connectivityManager?.activeNetworkInfo?.let { activeNetworkInfo.onNext(it) }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            connectivityManager?.activeNetworkInfo?.let { activeNetworkInfo.onNext(it) }
        }
    }

    /**
     * Commands are classes rather than objects, so each post creates a new instance.
     */
    sealed class Command {
        class PlayerStart : Command()
        class ClosePlayerActivity : Command()
        class ReplayActivation : Command()
    }

    init {

        //Load the device info
        if (emissionDeviceType.value == null) {
            // Every device type pushed into the repository subject is forwarded with postValue,
            // because it arrives on an IO thread.
            rightsRepository.deviceType.subscribeOn(Schedulers.io())
                .subscribe { emissionDeviceType.postValue(it) }.addTo(compositeDisposable)

            // The blocking load runs on an IO thread; the network watcher and callback below are
            // set up only when it returns true, so a timeout or error leaves device-type reloads
            // on network change switched off.
            Single.fromCallable { loadEmissionDeviceTypeSynchronized() }
                .subscribeOn(Schedulers.io())
                .subscribe({ loaded -> if (loaded) {
                // distinctUntilChanged drops a NetworkInfo equal to the previous one, so a
                // repeated callback for the same network does not trigger a reload.
                activeNetworkInfo.subscribeOn(Schedulers.io())
                    .distinctUntilChanged()
                    .subscribe {
                        Timber.e("Current Network changed to: $it.")
                        loadEmissionDeviceTypeAsync()
                    }

                // The as? cast yields null if the service is not a ConnectivityManager, in which
                // case no callback is registered.
                val conMan =
                    application.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                connectivityManager = conMan

                // The request covers Wi-Fi, Ethernet and cellular transports, so availability or
                // loss of any of them reaches activeNetworkInfo.
                connectivityManager?.registerNetworkCallback(
                    NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build(),
                    networkCallback
                )
            } }, { Timber.e(it) }).addTo(compositeDisposable)
        }

        Log.e(TAG, "init and load all the stuff again!!!!!")

        //Track whether the current connection is a mobile one
        ReactiveNetwork.observeNetworkConnectivity(application.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { connectivity ->
                if (connectivity.state() == NetworkInfo.State.CONNECTED
                    || connectivity.state() == NetworkInfo.State.CONNECTING
                    || connectivity.state() == NetworkInfo.State.DISCONNECTED
                ) {
                    // Only the CONNECTED, CONNECTING and DISCONNECTED states recompute the flag;
                    // other states leave the last value. The flag comes from Util, not from the
                    // connectivity object.
                    val isMobile = Util.hasMobileNetworkConnection(application.applicationContext)
                    cellularStreaming.postValue(isMobile)
                }
            }.addTo(compositeDisposable)

        //Fetch the channels again whenever the connectivity changes
        ReactiveNetwork.observeNetworkConnectivity(application.applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .skip(1L)
            .throttleLatest(10, TimeUnit.SECONDS, true)
            .subscribe {
                // skip(1) drops the first connectivity emission, so subscribing alone does not
                // refetch. throttleLatest then allows one fetch per ten seconds, keeping the
                // latest change. For example, changes at 0s, 3s and 7s fetch at 0s and once more
                // at 10s.
                channelDataRepository.executeChannelFetching()
            }.addTo(compositeDisposable)

        //Load the rights and ask for the replay activation if it is not set yet
        rightsRepository.loadRights(true)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // The rights are posted before the command, so observers reacting to the
                    // command can already read them.
                    rightsData.postValue(it)
                    // Only NOT_SET leads to the replay question; any other value starts the
                    // player. A failed load posts no command at all.
                    if (it.replayActivation == ReplayActivation.NOT_SET) eventBusCommands.postValue(
                        Command.ReplayActivation()
                    )
                    else eventBusCommands.postValue(Command.PlayerStart())
                },
                { Log.e(TAG, it.localizedMessage ?: it.toString()) })
            .addTo(compositeDisposable)

        //Download app qr image
        if (appQrCode.value == null && Util.isTV()) {
            // Fetched only on a TV and only when no QR is cached; an unsuccessful response or a
            // missing body leaves appQrCode null.
            remoteRepository.loadAppQrCode().subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.isSuccessful) {
                        it.body()?.byteStream()?.let {
                            appQrCode.postValue(BitmapFactory.decodeStream(it))
                        }
                    }
                }, { Timber.e(it) })
                .addTo(compositeDisposable)
        }

        //Download alphamask list selector
        if (alphamaskListSelector.value == null) {
            // The image URL comes from the stored provider parameters; if any link in that chain
            // is null, nothing is downloaded.
            PrefManager.getInstance(getApplication<Application>().applicationContext)
                .providerParams?.screen?.alphamaskListSelector?.let { src ->
                    val encodedImageUrl = encodeUrl(src)
                    // The URL is encoded before loading, and the body is decoded whenever present,
                    // without checking isSuccessful.
                    imagesRepository.loadImage(encodedImageUrl, "local")
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            response.body()?.byteStream()?.let {
                                alphamaskListSelector.postValue(BitmapFactory.decodeStream(it))
                            }
                        }, { Timber.e(it) }).addTo(compositeDisposable)

                }
        }

        // Relays each message box from the UI manager. postValue makes the relay independent of
        // the emitting thread.
        uiManager.messageBoxSubject.subscribe { eventBusMessages.postValue(it) }
            .addTo(compositeDisposable)

        // Each value from the settings stream is written to PrefManager and then posted, so the
        // stored value and the LiveData stay the same.
        settingsRepository.powersafemodeTime.subscribeOn(Schedulers.io()).subscribe {
            PrefManager.getInstance(application.applicationContext).powersafemodeTime = it
            powersafemodeTime.postValue(it)
        }.addTo(compositeDisposable)

        // The stored time is pushed into the repository only after the subscription above exists.
        settingsRepository.updatePowersafemodeTime(
            PrefManager.getInstance(application.applicationContext).powersafemodeTime
        )
    }

    fun startPlayer() {
        eventBusCommands.postValue(Command.PlayerStart())
    }

    /**
     * Blocks the calling thread until the server answers. Any exception is logged and swallowed,
     * and rights are reloaded only on a successful response.
     */
    fun setReplayActivation(value: Boolean) {
        try {
            val result = rightsRepository.setReplayActivation(value).blockingGet()
            if (result.isSuccessful) {
                loadRightsAfterReplayActivationChanged()
            }
        } catch (e: Exception) {
            Timber.e("Could not set ReplayActivation")
            Timber.e(e)
        }
    }

    fun setAppLanguage(language: Localization.AppLanguage) {
        utilRepository.appLanguage.onNext(language)
    }

    /*
     * The activation of the replay feature has changed, so the user rights are reloaded and,
     * once the replay is activated or deactivated, the tv channels are fetched again.
     */

    private fun loadRightsAfterReplayActivationChanged() {
        // Reloads the rights and posts them. Channels are refetched only when replay is ACTIVATED
        // or DEACTIVATED, not when it is still NOT_SET.
        rightsRepository.loadRights(true)
            .subscribeOn(Schedulers.io())
            .subscribe({
                rightsData.postValue(it)
                if (it.replayActivation == ReplayActivation.ACTIVATED || it.replayActivation == ReplayActivation.DEACTIVATED) {
                    channelDataRepository.fetchTvChannels(true)
                        .subscribeOn(Schedulers.io()).subscribe { _, error ->
                            error?.let { e -> Log.e(TAG, e.localizedMessage ?: e.toString()) }
                        }
                }
            }, { Log.e(TAG, it.localizedMessage ?: it.toString()) }).addTo(compositeDisposable)
    }

    fun logout() {
        // A non-null second argument means the logout failed; both outcomes are only logged.
        userRepository.logout().subscribe { t1, t2 ->
            if (t2 != null) Log.e(TAG, "Logout failed", t2) else Log.e(TAG, "User logged out!")
        }
    }

    /**
     * Returns true whenever a response arrives within 15 seconds, even with a null deviceType, and
     * false on timeout or error. Because it blocks, init calls it only from an IO thread.
     */
    private fun loadEmissionDeviceTypeSynchronized() : Boolean {
        return try {
            rightsRepository.loadEmissionDeviceType()
                .timeout(15L, TimeUnit.SECONDS)
                .blockingGet().let {
                    it.deviceType?.let { deviceType ->
                        rightsRepository.deviceType.onNext(deviceType)
                    } ?: run {
                        Timber.e("deviceType is null")
                    }
                    true
                }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            false
        }
    }

    /**
     * Same handling as the synchronous load, but with no timeout and no blocking; it runs once for
     * each distinct network change.
     */
    private fun loadEmissionDeviceTypeAsync() {
        rightsRepository.loadEmissionDeviceType().subscribeOn(Schedulers.io()).subscribe(
            { it ->
                it.deviceType?.let { deviceType ->
                    rightsRepository.deviceType.onNext(deviceType)
                } ?: run {
                    Timber.e("deviceType is null")
                }
            },
            { Timber.e(it) }
        ).addTo(compositeDisposable)
    }

    /**
     * Unregistering sits in a try because Android throws if the callback was never registered. The
     * collected subscriptions are disposed afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        compositeDisposable.dispose()
    }
}
