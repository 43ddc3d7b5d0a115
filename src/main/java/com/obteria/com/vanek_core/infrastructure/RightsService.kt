package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.rights.Rights

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface RightsService {

    data class ReplayActivationProxy(val activated: Boolean)

    @GET("v2/rights")
    fun getPermissions(): Single<Rights>

    /**
     * Turns replay on or off for the user; Rights.replayActivation then reports it.
     */
    @PUT("v2/rights/replay-activation")
    fun setReplayActivation(@Body activation: ReplayActivationProxy): Single<Response<Void>>
}
