/*
 * Fetches the provider's messages for the user and confirms one by id; each call goes straight to
 * MessagesService with nothing cached.
 */
package com.obteria.com.vanek_core.model.messages

import com.obteria.com.vanek_core.infrastructure.MessagesService
import com.obteria.com.vanek_core.model.program.Message

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class MessagesRepository @Inject constructor(private val apiService: MessagesService) {

    /**
     * Each read makes a new request.
     */
    val messages: Single<List<Message>>
        get() = apiService.getMessages()

    /**
     * Marks message id as read; the reply has no body.
     */
    fun confirmMessage(id: Int): Single<Response<Void>> = apiService.confirmMessage(id)
}
