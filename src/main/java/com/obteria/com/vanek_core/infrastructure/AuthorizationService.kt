package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.login.UserCredentials

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthorizationService {

    /**
     * token is an ObteriaToken such as EmailLoginInfo. It is typed Any so that Jackson writes the
     * fields of its own class. The answer holds the Basic-auth credentials of later calls.
     */
    @POST("v2/authorization/login")
    fun login(@Body token: Any): Observable<UserCredentials>

    @POST("v2/authorization/logout")
    fun logout(): Single<Response<Void>>

    @POST("v2/authorization/device-info")
    fun sendDeviceInfos(@Body deviceInfo: DeviceInfo): Single<Response<Void>>
}
