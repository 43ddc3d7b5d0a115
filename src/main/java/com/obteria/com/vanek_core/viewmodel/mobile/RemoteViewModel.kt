package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.mediarouter.media.MediaRouter

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

/**
 * The devices the user can play on (this phone, set-top boxes, Chromecasts found nearby) and the
 * one playback goes to.
 */
class RemoteViewModel(
    private val remoteRepository: RemoteRepository,
    streamingManager: StreamingManager
) : ViewModel() {

    /**
     * The keys a set-top box's remote control sends: volume (also MainActivity's volume keys),
     * power, the arrows and OK, channel up/down, play/pause and the digits.
     */
    enum class KEYMAP {
        VolumeUp, VolumeDown, Power, Up, Down, Left, Right, Ok, ChannelUp, ChannelDown, PlayPause,
        Digit0, Digit1, Digit2, Digit3, Digit4, Digit5, Digit6, Digit7, Digit8, Digit9
    }

    private val compositeDisposable = CompositeDisposable()
    private val chromecasts = LinkedHashMap<String, RemoteDevice>()
    private var serverDevices = emptyList<RemoteDevice>()

    /**
     * What the remote part asks the UI to do; null once done.
     */
    val currentUiCommand = MutableLiveData<RemoteRepository.UiCommand?>()
    val devices = MutableLiveData<Resource<List<RemoteDevice>>>()
    val connectedDevice: BehaviorSubject<RemoteDevice> = BehaviorSubject.create()
    /**
     * The device connected before and the one connected now.
     */
    val oldAndNewDeviceLiveData = MutableLiveData<Pair<RemoteDevice?, RemoteDevice?>>()
    val remoteControlDevice: BehaviorSubject<RemoteDevice> = BehaviorSubject.create()

    init {
        compositeDisposable += remoteRepository.uiCommand.subscribe { currentUiCommand.postValue(it) }
        var old: RemoteDevice? = null
        compositeDisposable += connectedDevice.subscribe {
            oldAndNewDeviceLiveData.postValue(Pair(old, it))
            old = it
        }
    }

    /**
     * Leaves activity (the player) for the list of devices.
     */
    fun connect(activity: Activity?) {
        activity?.finish()
        remoteRepository.uiCommand.onNext(RemoteRepository.UiCommand.ShowDevicesFragment())
    }

    fun resetShowDevFragmentInjector() = currentUiCommand.postValue(null)

    private fun post() = devices.postValue(Resource.success(serverDevices + synchronized(chromecasts) { chromecasts.values.toList() }))

    fun loadDevices() {
        devices.postValue(Resource.loading())
        compositeDisposable += remoteRepository.loadDevices().subscribeOn(Schedulers.io())
            .subscribe({
                serverDevices = it
                post()
            }, { devices.postValue(Resource.error(it)) })
    }

    /**
     * Adds or updates the Chromecast of a route found nearby.
     */
    fun updateChromecastDevices(name: String, id: String, route: MediaRouter.RouteInfo) {
        synchronized(chromecasts) { chromecasts[id] = RemoteDevice(id, name, RemoteDevice.DeviceType.Chromecast.type, route = route) }
        post()
    }

    /**
     * Playback comes back to this device.
     */
    fun clearConnections() {
        (devices.value?.data ?: serverDevices).firstOrNull { it.currentDevice == true }?.let { connectedDevice.onNext(it) }
    }

    fun setCurrentDeviceAsConnectedDeviceAfterError() = clearConnections()

    /**
     * Sends key to device (the connected one unless given) through the server.
     */
    fun sendKey(key: KEYMAP, device: RemoteDevice? = connectedDevice.value) {
        device?.serial?.let { serial ->
            compositeDisposable += remoteRepository.sendKey(serial, key.name).subscribeOn(Schedulers.io())
                .subscribe({ if (!it.isSuccessful) Timber.e("sendKey $key failed: ${it.code()}") }, { Timber.e(it) })
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
