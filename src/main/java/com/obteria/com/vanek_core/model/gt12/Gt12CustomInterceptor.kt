package com.obteria.com.vanek_core.model.gt12

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Network interceptor of the ad ExoPlayer's client: logs every ad media request with its answer.
 */
class Gt12CustomInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).also { Timber.e("IMA => ${it.request.url} answered ${it.code}") }
}
