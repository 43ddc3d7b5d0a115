/*
 * Declares the Retrofit endpoints under v2/provider for contract info, provider parameters, colour
 * themes, menus and widget groups, each returned as an RxJava Single whose HTTP request is made
 * when it is subscribed. Callers choose caching only for contract infos and parameters; the colour
 * and widget-group calls always send no-cache.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ProviderService {

    /**
     * A value such as "no-cache" skips a cached reply, and null leaves the header out.
     */
    @GET("v2/provider/contract-infos")
    fun getContractInfos(
            @Header(value = "Cache-Control") cacheControl: String? = null): Single<ContractInfos>

    @GET("v2/provider/parameters")
    fun getProviderParams(
            @Header(value = "Cache-Control") cacheControl: String? = null): Single<ProviderParams>

    /**
     * A null appHeaderId leaves the Application-Id header out.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/provider/colors")
    fun getProviderColors(
            @Header(value = "Application-Id") appHeaderId: String? = null): Single<ProviderColors>

    @Headers("Cache-Control: no-cache")
    @GET("v2/provider/colors/extended")
    fun getExtendedColors(): Single<ExtendedColors>

    /**
     * Uses the same path as getMenus but POSTs a SupportedTypes body.
     */
    @POST("v2/provider/menus")
    fun getSupportedMenus(@Body supportedTypes: SupportedTypes): Single<List<MenuItem>>

    @GET("v2/provider/menus")
    fun getMenus(): Single<List<MenuItem>>


    /**
     * Both overloads put id into {id}; this one POSTs SupportedTypes, the other is a GET without a
     * body.
     */
    @Headers("Cache-Control: no-cache")
    @POST("v2/provider/widget-groups-test/{id}")
    fun getWidgetGroup(
            @Path("id") id: Int, @Body supportedTypes: SupportedTypes): Single<List<WidgetBundle>>
    @Headers("Cache-Control: no-cache")
    @GET("v2/provider/widget-groups-test/{id}")
    fun getWidgetGroup(@Path("id") id: Int): Single<List<WidgetBundle>>
}
