/*
 * Rewrites every request of the main OkHttp client toward a server chosen at runtime. It adds
 * language, connection-type and optional Basic-auth headers. Callers configure the single instance
 * from get() through the setters; intercept reads those fields on each call, so later changes
 * apply to later requests. Until setInterceptor receives a parseable URL, requests keep their URL
 * and headers and only get a read timeout. Each response's status code is published on
 * globalHTTPStatusCode.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.content.res.Resources

import androidx.core.os.ConfigurationCompat

import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

@Singleton
class CustomInterceptor private constructor() : Interceptor
{
    private val LOGGING_ENABLED = true

    // This is the name of a request header whose integer value sets that call's read timeout in
    // seconds.
    private val READ_TIMEOUT = "READ_TIMEOUT"

    // These fields hold the parts of the server URL. The rewrite in intercept runs only when both
    // scheme and host are non-null.
    private var mScheme: String? = null
    private var mHost: String? = null
    private var mPort = 80
    private var mEncodedPath: String? = null

    // Holds a ready-made "Basic …" header value; null means no Authorization header is sent.
    private var credentials: String? = null

    private val DOMAIN_POSTFIX = "/dri"

    // Holds the Boolean as "true" or "false".
    private var cellularConnectionHeader = "false"

    private var preferredAppLanguage = ""
    // Caches the Accept-Language value. It is recomputed only by setPreferredAppLanguage or when
    // empty at intercept time, so system locale changes are otherwise not picked up.
    private var localeHeader = ""

    // Emits on the OkHttp thread that executed the call.
    val globalHTTPStatusCode: PublishSubject<Int> = PublishSubject.create()
    val globalErrorInterceptorSubject: PublishSubject<Exception> = PublishSubject.create()

    // Returns an empty string until setInterceptor has succeeded.
    val host: String
        get() = if(mHost != null) mHost.toString() else ""

    fun setInterceptor(url: String)
    {
        // A base URL with path /tv gives mEncodedPath /tv/dri; a URL without a path gives /dri.
        val cleanUrl = "$url$DOMAIN_POSTFIX"

        val httpUrl = cleanUrl.toHttpUrlOrNull()
        // An unparseable URL leaves any earlier values in place.
        if (httpUrl != null)
        {
            mScheme = httpUrl.scheme
            mHost = httpUrl.host
            // Holds the explicit port, or the scheme's default when none is given.
            mPort = httpUrl.port
            mEncodedPath = httpUrl.encodedPath
        }
    }

    fun setAuthentication(username: String, password: String)
    {
        this.credentials = Credentials.basic(username, password)
    }

    fun setCellularConnectionHeader(value: Boolean)
    {
        this.cellularConnectionHeader = value.toString()
    }

    /**
     * Builds the Accept-Language header from the preferred app language
     * followed by the system locales with decreasing weights.
     */
    private fun computeAcceptLanguageHeader()
    {
        // Example: preferred "de" with system locales en-US and fr-FR gives
        // "de;q=1.0, en-US;q=0.9, fr-FR;q=0.8".
        var builder = ""

        // The preferred language leads with weight 1.0. When it is empty, the header starts with
        // the first system locale.
        if(preferredAppLanguage.isNotEmpty())
            builder += preferredAppLanguage + ";q=1.0"

        // These are the device's system locales, not the app's own configuration.
        val languages = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        val numLangs = languages.size()
        // Entries look like "en-US;q=0.9", separated by ", "
        (0 until numLangs).forEach { i ->
            if (builder.isNotEmpty()) builder += ", "

            // The weight is max(9 - i, 1) / 10: index 0 gives 0.9, index 3 gives 0.6, and index 8
            // or higher gives 0.1.
            builder += "${languages.get(i)?.language}-${languages.get(i)?.country};q=${(9 - i).coerceAtLeast(1) / 10.0}"
        }

        // The header stays empty when there is neither a preferred language nor any locale. In
        // that case intercept recomputes it on every request.
        localeHeader = builder
    }

    fun setPreferredAppLanguage(languageCode: String)
    {
        Timber.e("setPreferredAppLanguage, languageCode = $languageCode")

        preferredAppLanguage = languageCode
        computeAcceptLanguageHeader()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response
    {
        // The header is computed lazily on the first request.
        if(localeHeader.isEmpty())
            computeAcceptLanguageHeader()

        var request = chain.request()

        // This 15 is overwritten below whenever the URL is rewritten.
        var readTimeout: Int? = 15

        if (mScheme != null && mHost != null)
        {
            // The path contains checks match anywhere, not only at the start. With mEncodedPath
            // "/dri", "/channels" becomes "/dri/channels", while "/dri/channels" is left
            // unchanged. A path containing "/dri/v" is also kept, even when mEncodedPath is
            // "/tv/dri".
            val updatedEncodedPath = if (request.url.encodedPath.contains(mEncodedPath.toString()))
            {
                // mEncodedPath has already been appended
                request.url.encodedPath
            }
            else if (request.url.encodedPath.contains("/dri/v"))
            {
                request.url.encodedPath
            }
            else
            {
                mEncodedPath + request.url.encodedPath
            }

            // The query string and other URL parts are kept.
            val httpUrl = request.url.newBuilder()
                .scheme(mScheme!!)
                .host(mHost!!)
                .port(mPort)
                .encodedPath(updatedEncodedPath)
                .build()

            // A missing or non-numeric header yields null, which falls back to 15 s below. The
            // header itself stays on the request.
            readTimeout = request.header(READ_TIMEOUT)?.toIntOrNull()

            // addHeader appends rather than replaces, so a header already present is sent twice.
            val requestBuilder = request.newBuilder()
                .url(httpUrl)
                .tag(null)
                .addHeader("Accept-Language", localeHeader)
                .addHeader("Cellular-Connection", cellularConnectionHeader)

            if (credentials != null)
                requestBuilder.addHeader("Authorization", credentials!!)

            request = requestBuilder.build()
        }

        var response: Response? = null

        if (readTimeout != null)
        {
            // In OkHttp a value of 0 means no read timeout. The setting applies only to this call.
            response = chain.withReadTimeout(readTimeout, TimeUnit.SECONDS).proceed(request)
        }

        // This branch runs only when readTimeout was null.
        if (response == null)
        {
            response = chain.withReadTimeout(15, TimeUnit.SECONDS).proceed(request)
        }

        // proceed either returns a response or throws. A failed call therefore propagates to the
        // caller without emitting a status.
        if (response != null)
        {
            globalHTTPStatusCode.onNext(response.code)
        }

        return response
    }

    companion object
    {

        // No @Inject here: Dagger does not inject into Kotlin objects; ApplicationModule provides it.
        fun get(): CustomInterceptor
        {
            // The instance is created on the first call and reused afterwards.
            if(sInterceptor == null)
            {
                sInterceptor = CustomInterceptor()
            }
            return sInterceptor!!
        }

        private var sInterceptor: CustomInterceptor? = null
    }
}
