/*
 * Retrofit calls for the user's messages: getMessages fetches the list and confirmMessage posts a
 * read confirmation by message id.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.Message

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface MessagesService {

    /**
     * no-cache makes the request go to the server instead of being answered from a stored copy.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v2/messages")
    fun getMessages(): Single<List<Message>>

    /**
     * Marks the message as read by the user.
     */
    @POST("v2/messages/{id}/confirm")
    fun confirmMessage(@Path("id") id: Int): Single<Response<Void>>
}
