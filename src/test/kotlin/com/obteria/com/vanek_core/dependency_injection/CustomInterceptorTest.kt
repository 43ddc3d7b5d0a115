/*
 * Tests the process-wide CustomInterceptor against a local MockWebServer. Until a domain is set it
 * passes requests through unchanged; after that it rewrites host and path, adds the headers
 * configured on it, and publishes every response code on globalHTTPStatusCode. Each test first
 * clears the singleton through reflection, so no state from another test carries over.
 */
package com.obteria.com.vanek_core.dependency_injection

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomInterceptorTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        // The interceptor is one per process: start from a new one, as a fresh app does.
        CustomInterceptor::class.java.getDeclaredField("sInterceptor").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = server.shutdown()

    // Built as ApplicationModule.provideHttpClient builds it: the process-wide interceptor.
    private fun client() = OkHttpClient.Builder().addInterceptor(CustomInterceptor.get()).build()

    /**
     * Runs the call synchronously and closes the response through use, returning only the status
     * code.
     */
    private fun get(url: String): Int = client().newCall(Request.Builder().url(url).build()).execute().use { it.code }

    @Test
    fun requestIsRewrittenToTheDomainOnceItIsSet() {
        val interceptor = CustomInterceptor.get()
        val codes = mutableListOf<Int>()
        // Collects every status the interceptor publishes, in order, so the test can check that
        // both calls were reported.
        interceptor.globalHTTPStatusCode.subscribe { codes.add(it) }

        // Before setInterceptor the request keeps its URL and gets no headers.
        server.enqueue(MockResponse().setResponseCode(204))
        get(server.url("/v2/provider/parameters").toString())
        val plain = server.takeRequest()
        assertEquals("/v2/provider/parameters", plain.path)
        assertNull(plain.getHeader("Authorization"))

        // The domain points back at the mock server, so the rewritten request still reaches it.
        interceptor.setInterceptor("http://127.0.0.1:${server.port}")
        interceptor.setAuthentication("user", "secret")
        interceptor.setCellularConnectionHeader(true)
        interceptor.setPreferredAppLanguage("de")
        server.enqueue(MockResponse().setResponseCode(404))
        // The placeholder host of ApplicationModule's Retrofit is replaced by the domain.
        assertEquals(404, get("http://placeholder.invalid:80/v2/provider/colors?x=1"))
        val sent = server.takeRequest()
        // The rewrite puts /dri in front of the original path and keeps the query string.
        assertEquals("/dri/v2/provider/colors?x=1", sent.path)
        assertEquals("Basic dXNlcjpzZWNyZXQ=", sent.getHeader("Authorization"))
        assertEquals("true", sent.getHeader("Cellular-Connection"))
        assertEquals("de;q=1.0, en-US;q=0.9", sent.getHeader("Accept-Language"))
        // host holds only the domain's host part, without scheme or port.
        assertEquals("127.0.0.1", interceptor.host)
        assertEquals(listOf(204, 404), codes)
    }
}
