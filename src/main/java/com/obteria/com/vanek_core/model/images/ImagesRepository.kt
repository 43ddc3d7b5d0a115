package com.obteria.com.vanek_core.model.images

import com.obteria.com.vanek_core.infrastructure.ImagesService

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.ResponseBody

import retrofit2.Response

@Singleton
class ImagesRepository @Inject constructor(private val apiService: ImagesService) {

    /**
     * cache is the image folder: logo, epg, vod, local or qr.
     */
    fun loadImage(name: String, cache: String): Single<Response<ResponseBody>> = apiService.getImage(cache, name)
}
