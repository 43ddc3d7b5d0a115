// Stand-in for OkHttpDataSource of ExoPlayer 2.19.1's OkHttp extension (not served); not the real library.
// An HttpDataSource that fetches through the given OkHttpClient: range requests, read, close, response headers.
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.upstream.HttpDataSource.RequestProperties
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Builds an OkHttp request from the DataSpec (the default properties, the set properties and the
 * DataSpec headers, a Range header, identity encoding unless gzip is allowed), opens it, then
 * serves reads capped by the remaining length until close releases the response. Unlike
 * ExoPlayer's class, this stub offers no user agent, cache control, content type predicate or
 * transfer listener. A 416 answer for a position at the document's end also throws here instead of
 * opening empty.
 */
class OkHttpDataSource private constructor(
    private val client: OkHttpClient,
    private val defaults: RequestProperties,
) : BaseDataSource(true), HttpDataSource {

    class Factory(private val client: OkHttpClient) : HttpDataSource.Factory {
        private val defaults = RequestProperties()

        override fun createDataSource(): HttpDataSource = OkHttpDataSource(client, defaults)

        override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>) =
            apply { defaults.clearAndSet(defaultRequestProperties) }
    }

    private val properties = RequestProperties()
    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var opened = false
    /** Bytes still to read, or C.LENGTH_UNSET when unknown. */
    private var remaining = C.LENGTH_UNSET.toLong()

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        transferInitializing(dataSpec)
        val unset = C.LENGTH_UNSET.toLong()
        val request = Request.Builder().url(dataSpec.uri.toString())
        (defaults.snapshot + properties.snapshot + dataSpec.httpRequestHeaders).forEach { (k, v) -> request.header(k, v) }
        if (dataSpec.position != 0L || dataSpec.length != unset) {
            val end = if (dataSpec.length == unset) "" else "${dataSpec.position + dataSpec.length - 1}"
            request.header("Range", "bytes=${dataSpec.position}-$end")
        }
        // Without this OkHttp asks for gzip and unpacks it, which breaks byte ranges and lengths.
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) request.header("Accept-Encoding", "identity")
        val body = dataSpec.httpBody ?: if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) ByteArray(0) else null
        request.method(dataSpec.httpMethodString, body?.toRequestBody())
        try {
            val response = client.newCall(request.build()).execute()
            this.response = response
            if (!response.isSuccessful) {
                val errorBody = runCatching { response.body?.bytes() }.getOrNull() ?: ByteArray(0)
                close()
                throw InvalidResponseCodeException(
                    response.code, response.message, null, response.headers.toMultimap(), dataSpec, errorBody
                )
            }
            val source = response.body!!.source()
            // A server that ignores the Range header sends the whole resource: skip to the position.
            val skip = if (response.code == 200) dataSpec.position else 0L
            source.skip(skip)
            val length = response.body!!.contentLength()
            remaining = if (dataSpec.length != unset) dataSpec.length else if (length != -1L) length - skip else unset
            stream = source.inputStream()
        } catch (e: IOException) {
            if (e is HttpDataSourceException) throw e
            close()
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        opened = true
        transferStarted(dataSpec)
        return remaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        val max = if (remaining == C.LENGTH_UNSET.toLong()) length else minOf(length.toLong(), remaining).toInt()
        val read = try {
            stream!!.read(buffer, offset, max)
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (remaining != C.LENGTH_UNSET.toLong()) remaining -= read
        bytesTransferred(read)
        return read
    }

    override fun close() {
        response?.close()
        response = null
        stream = null
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    /**
     * Before there is a response this gives null, where ExoPlayer's class falls back to the
     * DataSpec's URI.
     */
    override fun getUri(): Uri? = response?.let { Uri.parse(it.request.url.toString()) }

    override fun getResponseCode() = response?.code ?: -1

    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()

    override fun setRequestProperty(name: String, value: String) = properties.set(name, value)

    override fun clearRequestProperty(name: String) = properties.remove(name)

    override fun clearAllRequestProperties() = properties.clear()
}
