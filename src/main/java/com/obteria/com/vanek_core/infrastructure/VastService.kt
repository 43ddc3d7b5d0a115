package com.obteria.com.vanek_core.infrastructure

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface VastService {

    /**
     * The VAST XML at the absolute ad URL url.
     */
    @GET
    fun getVastXml(@Url url: String): Single<Response<String>>
}
