package com.obteria.com.vanek_core.infrastructure

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.Path

interface ActionsService {

    /**
     * Saves the user's order of the "tv" or "radio" channels as the list of their ids.
     */
    @PUT("v2/actions/channel-sorting/{type}")
    fun channelsorting(@Path("type") type: String, @Body sids: Array<Int>): Single<Response<Void>>

    /**
     * Drops the user's own orders, so the provider's order applies again.
     */
    @DELETE("v2/actions/channel-sorting")
    fun resetChannelSorting(): Single<Response<Void>>
}
