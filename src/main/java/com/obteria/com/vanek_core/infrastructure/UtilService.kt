/*
 * Declares Retrofit endpoints under v2/util for fetching labels, uploading log entries and reading
 * the emission device type. The labels and logs calls wrap their results in Response, so a non-2xx
 * status reaches the subscriber as a value and not as an error.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.model.rights.EmissionDeviceType

import io.reactivex.Single

import org.joda.time.DateTime

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface UtilService {

    /**
     * Sends the strings as a JSON array, and returns the reply body as one raw String.
     */
    @Headers("Cache-Control: no-cache")
    @POST("v2/util/labels")
    fun getLabels(@Body txtInputLabels: Array<String>): Single<Response<String>>

    /**
     * Helper format class for server logging.
     */
    data class LogMessageProxyObject(
            @JsonSerialize(using = JsonSerializer::class) val timestamp: DateTime,
            @JsonProperty val level: Int,
            @JsonProperty val message: String
    )
    /**
     * Jackson writes each entry's timestamp with JsonSerializer, and the reply body is Void, so
     * only the status matters.
     */
    @POST("v2/util/logs")
    fun sendLogs(@Body logObjects: Array<LogMessageProxyObject>): Single<Response<Void>>

    @GET("v2/util/emission-device-type")
    fun getEmissionDeviceType(): Single<EmissionDeviceType>
}
