package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.remote.RemoteDevice

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RemoteService {

    data class KeyProxy(val key: String)

    /**
     * The user's devices: set-top boxes and mobile devices, this one marked currentDevice.
     */
    @GET("v2/remote/devices")
    fun getDevices(): Single<List<RemoteDevice>>

    /**
     * Sends a remote-control key (e.g. "VolumeUp") to the set-top box serial.
     */
    @POST("v2/remote/devices/{serial}/keys")
    fun sendKey(@Path("serial") serial: String, @Body key: KeyProxy): Single<Response<Void>>

    /**
     * PNG of the QR code that pairs a phone with this app.
     */
    @GET("v2/remote/qr-code")
    fun getAppQrCode(): Single<Response<ResponseBody>>
}
