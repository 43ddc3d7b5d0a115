/*
 * Loads the user's playback devices, sends remote-control keys to a device by serial and fetches
 * the app's QR code image. uiCommand lets other code ask the UI to open the devices screen.
 */
package com.obteria.com.vanek_core.model.remote

import com.obteria.com.vanek_core.infrastructure.RemoteService

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.ResponseBody

import retrofit2.Response

@Singleton
class RemoteRepository @Inject constructor(private val apiService: RemoteService) {

    /**
     * What the remote part asks the UI to do.
     */
    sealed class UiCommand {
        class ShowDevicesFragment : UiCommand()
    }

    /**
     * A PublishSubject, so a command sent while nothing subscribes is lost.
     */
    val uiCommand: PublishSubject<UiCommand> = PublishSubject.create()

    fun loadDevices(): Single<List<RemoteDevice>> = apiService.getDevices()

    fun sendKey(serial: String, key: String): Single<Response<Void>> =
        apiService.sendKey(serial, RemoteService.KeyProxy(key))

    fun loadAppQrCode(): Single<Response<ResponseBody>> = apiService.getAppQrCode()
}
