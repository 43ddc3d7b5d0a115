package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import retrofit2.HttpException

/**
 * The state of a load: its data on success, its throwable on error.
 */
class Resource<out T>(var status: Status, val data: T?, var throwable: Throwable?) {
    enum class Status { SUCCESS, ERROR, LOADING }

    /**
     * The error the server sent in the body of a failed HTTP call, null for any other throwable.
     */
    val serviceError: ServiceError? = (throwable as? HttpException)?.response()?.errorBody()?.let { body ->
        runCatching { jacksonObjectMapper().readValue<ServiceError>(body.string()) }.getOrNull()
    }

    companion object {
        /** The context the app's screens set at start, for texts of errors. */
        var context: android.content.Context? = null
            private set

        @JvmStatic
        fun setContext(context: android.content.Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        @JvmStatic
        @JvmOverloads
        fun <T> error(throwable: Throwable?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, throwable)

        @JvmStatic
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
    }
}

/**
 * The error body of a failed call, e.g. {"code": 401, "message": "Wrong password"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ServiceError(val code: Int? = null, val message: String? = null)
