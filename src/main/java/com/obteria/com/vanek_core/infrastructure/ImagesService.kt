package com.obteria.com.vanek_core.infrastructure

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ImagesService {

    /**
     * The image file name (URL-encoded by the caller) of folder logo, epg, vod, local or qr.
     */
    @GET("v2/images/{folder}/{name}")
    fun getImage(@Path("folder") folder: String,
            @Path(value = "name", encoded = true) name: String): Single<Response<ResponseBody>>
}
