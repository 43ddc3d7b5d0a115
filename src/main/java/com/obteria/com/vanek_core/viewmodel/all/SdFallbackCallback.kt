/*
 * Logs the outcome of a request: any non-null response, whatever its HTTP status, logs the SD
 * fallback message, and an error logs its throwable.
 */
package com.obteria.com.vanek_core.viewmodel.all

import retrofit2.Response

import timber.log.Timber

internal object SdFallbackCallback: ((Response<Void>?, Throwable?) -> Unit) {
    override fun invoke(response: Response<Void>?, e: Throwable?) {
        if (response !== null) {
            Timber.e("Set SD Fallback to YES")
        }

        if (e !== null) {
            Timber.e(e)
        }
    }
}
