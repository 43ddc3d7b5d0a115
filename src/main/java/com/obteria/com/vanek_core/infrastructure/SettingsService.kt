package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.PinObject
import com.obteria.com.vanek_core.model.settings.PrePostFix

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface SettingsService {

    /**
     * Whether SD is played where HD is not allowed: an SDFallbackValue name, e.g. "yes" or "ask".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class SDFallbackProxy(val sdFallback: String)

    /**
     * Minutes a recording starts before and ends after its program.
     */
    data class PrePostProxyObject(val prefix: Int, val postfix: Int)

    data class FskLevelIdProxy(val id: Int)

    @GET("v2/settings/sd-fallback")
    fun getSDFallback(): Single<SDFallbackProxy>

    @PUT("v2/settings/sd-fallback")
    fun setSDFallback(@Body sdFallback: SDFallbackProxy): Single<Response<Void>>

    @GET("v2/settings/pre-post-fix")
    fun getPrePostFix(): Single<PrePostFix>

    @PUT("v2/settings/pre-post-fix")
    fun setPrePostFix(@Body prePostFix: PrePostProxyObject): Single<Response<Void>>

    @GET("v2/settings/parental-control")
    fun getParentalControl(): Single<ParentalControlObject>

    @GET("v2/settings/fsk-levels")
    fun getFSKLevels(): Single<List<FskLevel>>

    /**
     * Selects the FSK level id as the parental control limit.
     */
    @PUT("v2/settings/fsk-level")
    fun setFskLevel(@Body level: FskLevelIdProxy): Single<Response<Void>>

    /**
     * Sets new PINs; a null PIN stays as it is.
     */
    @PUT("v2/settings/pins")
    fun setParentControlPINs(@Body pins: PinObject): Single<Response<Void>>
}
