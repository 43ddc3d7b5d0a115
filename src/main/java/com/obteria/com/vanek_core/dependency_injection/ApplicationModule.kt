/*
 * Builds the app's Dagger object graph: the Application and Context, a lifecycle subject, one
 * shared disk HTTP cache, two OkHttp clients with their Retrofit builders, the Retrofit service
 * interfaces and a thread pool. Most services go through the unqualified OkHttpClient. Its
 * CustomInterceptor singleton rewrites each request's scheme, host, port and path and adds
 * headers. VastService instead uses the "VastHttpClient" and "VastRetrofit" pair, which has no
 * interceptor and a Jackson mapper with default settings. Each service provider calls build() on
 * its injected builder, so every service gets its own Retrofit instance over the same client and
 * converters.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.app.Application
import android.content.Context

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.AdsService
import com.obteria.com.vanek_core.infrastructure.AuthorizationService
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.EpgEntriesService
import com.obteria.com.vanek_core.infrastructure.ImagesService
import com.obteria.com.vanek_core.infrastructure.MessagesService
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.infrastructure.ProgramService
import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.infrastructure.VastService

import dagger.Module
import dagger.Provides

import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
class ApplicationModule(private val application: Application)
{
    /**
     * Returns the same object as the Application, which Dagger gets from provideApplication.
     */
    @Provides
    @Singleton
    fun provideContext(application: Application): Context = application

    /**
     * Unscoped, but it always hands out the one instance given to the constructor.
     */
    @Provides
    internal fun provideApplication(): Application = application

    /**
     * The subject starts with no value, so subscribers get nothing until the first onNext. After
     * that, each new subscriber immediately receives the latest Boolean.
     */
    @Provides
    @Singleton
    fun provideLifeCycleSubject(): BehaviorSubject<Boolean>
    {
        return BehaviorSubject.create()
    }

    /**
     * Provide CustomInterceptor Dependency
     */
    @Provides
    @Singleton
    fun provideInterceptor(): CustomInterceptor = CustomInterceptor.get()

    /**
     * Provide Cache Dependency
     *
     * @return Cache
     */
    @Provides
    @Singleton
    fun provideCache(): Cache
    {
        // 10 * 1024 * 1024 = 10,485,760 bytes in the app's cache directory. Calling toLong() on
        // the last factor makes the whole product a Long. This single Cache backs both clients.
        val cache = Cache(
            application.cacheDir,
            10 * 1024 * 1024.toLong()
        ) // 10 MB

        return cache // return the cache
    }

    /**
     * Provide OkHttpClient Dependency
     *
     * @param customInterceptor
     * @param cache
     * @return OkHttpClient
     */
    @Provides
    @Singleton
    fun provideHttpClient(
        customInterceptor: CustomInterceptor,
        cache: Cache
    ): OkHttpClient
    {

        val okHttpClientBuilder = OkHttpClient.Builder()

        //Setup interceptors
        okHttpClientBuilder.addInterceptor(customInterceptor)

        // Responses are stored in the shared Cache according to their HTTP cache headers.
        okHttpClientBuilder.cache(cache)

        // This 30 s default does not apply to calls through this client. CustomInterceptor always
        // replaces it per call with withReadTimeout, using either the READ_TIMEOUT header value or
        // 15 s.
        okHttpClientBuilder.readTimeout(
            READ_TIMEOUT.toLong(),
            TimeUnit.SECONDS
        )

        return okHttpClientBuilder.build() // return the OkHttpClient
    }

    /**
     * The qualifier separates this client from the unqualified one. It has no CustomInterceptor,
     * so Vast requests keep their own URL, get no added headers and use the 30 s read timeout.
     */
    @Provides
    @Named("VastHttpClient")
    @Singleton
    fun provideVastHttpClient(cache: Cache): OkHttpClient
    {
        val okHttpClientBuilder = OkHttpClient.Builder()


        okHttpClientBuilder.cache(cache)

        okHttpClientBuilder.readTimeout(
            READ_TIMEOUT.toLong(),
            TimeUnit.SECONDS
        )

        return okHttpClientBuilder.build() // return the OkHttpClient
    }

    /**
     * Provide Retrofit Dependency
     *
     * @param okHttpClient
     * @return Retrofit
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit.Builder
    {
        // The Kotlin-aware mapper lets Jackson fill constructor parameters of Kotlin classes.
        val mapper = jacksonObjectMapper()

        // An empty JSON array where an object is expected deserializes to null.
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
        // An empty string where an object is expected deserializes to null.
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
        // A lone value where a collection is expected is wrapped. For example, "tags": "a" becomes
        // the one-element list ["a"].
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)

        // Returns the builder rather than a built Retrofit, so each service provider builds its
        // own. Scalars is registered first, so String and primitive bodies are handled as plain
        // text before Jackson is tried. The base URL's scheme, host and port are replaced by
        // CustomInterceptor once setInterceptor has parsed a URL. createAsync runs calls through
        // OkHttp's enqueue on its dispatcher threads, not on the subscribing thread.
        return Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .baseUrl("http://127.1.2.3:80/")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
    }

    /**
     * Mirrors provideRetrofit, but over the Vast client and with an unconfigured mapper. The three
     * leniency features above are therefore off for VastService.
     */
    @Provides
    @Named("VastRetrofit")
    @Singleton
    fun provideVastRetrofit(@Named("VastHttpClient") vastOkHttpClient: OkHttpClient): Retrofit.Builder
    {
        return Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
            .baseUrl("http://127.1.2.3:80/")
            .client(vastOkHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
    }

    // region Services

    /**
     * Provide ActionsService Dependency
     *
     * @param retrofit
     * @return ActionsService
     */
    @Provides
    @Singleton
    fun provideActionsService(retrofit: Retrofit.Builder): ActionsService = retrofit.build().create(ActionsService::class.java)

    @Provides
    @Singleton
    fun provideAuthorizationService(retrofit: Retrofit.Builder): AuthorizationService =
        retrofit.build().create(AuthorizationService::class.java)

    @Provides
    @Singleton
    fun provideProviderServiceService(retrofit: Retrofit.Builder): ProviderService =
        retrofit.build().create(ProviderService::class.java)

    @Provides
    @Singleton
    fun provideRightsService(retrofit: Retrofit.Builder): RightsService =
        retrofit.build().create(RightsService::class.java)

    @Provides
    @Singleton
    fun provideStreamingService(retrofit: Retrofit.Builder): StreamingService =
        retrofit.build().create(StreamingService::class.java)

    @Provides
    @Singleton
    fun provideAdsService(retrofit: Retrofit.Builder): AdsService =
        retrofit.build().create(AdsService::class.java)

    @Provides
    @Singleton
    fun provideChannelService(retrofit: Retrofit.Builder): ChannelService =
        retrofit.build().create(ChannelService::class.java)

    @Provides
    @Singleton
    fun provideMessagesService(retrofit: Retrofit.Builder): MessagesService =
        retrofit.build().create(MessagesService::class.java)

    @Provides
    @Singleton
    fun provideEpgEntriesService(retrofit: Retrofit.Builder): EpgEntriesService =
        retrofit.build().create(EpgEntriesService::class.java)

    @Provides
    @Singleton
    fun provideProgramService(retrofit: Retrofit.Builder): ProgramService =
        retrofit.build().create(ProgramService::class.java)

    @Provides
    @Singleton
    fun provideRecordingService(retrofit: Retrofit.Builder): RecordingsService =
        retrofit.build().create(RecordingsService::class.java)

    @Provides
    @Singleton
    fun provideMovieService(retrofit: Retrofit.Builder): MovieService =
        retrofit.build().create(MovieService::class.java)

    @Provides
    @Singleton
    fun provideSearchService(retrofit: Retrofit.Builder): SearchService =
        retrofit.build().create(SearchService::class.java)

    @Provides
    @Singleton
    fun provideRemoteService(retrofit: Retrofit.Builder): RemoteService =
        retrofit.build().create(RemoteService::class.java)

    @Provides
    @Singleton
    fun provideSettingsService(retrofit: Retrofit.Builder): SettingsService =
        retrofit.build().create(SettingsService::class.java)

    @Provides
    @Singleton
    fun provideUtilService(retrofit: Retrofit.Builder): UtilService =
        retrofit.build().create(UtilService::class.java)

    @Provides
    @Singleton
    fun provideImagesService(retrofit: Retrofit.Builder): ImagesService =
        retrofit.build().create(ImagesService::class.java)

    /**
     * The qualifier selects the Vast builder; without it, Dagger would inject the main builder.
     */
    @Provides
    @Singleton
    fun provideVastService(@Named("VastRetrofit") vastRetrofit: Retrofit.Builder): VastService =
        vastRetrofit.build().create(VastService::class.java)

    // endregion

    @Provides
    @Singleton
    fun provideExecutor(): Executor =
        Executors.newFixedThreadPool(6)

    /**
     * A 30-second read timeout applied by both clients.
     */
    companion object
    {
        // read timeout in seconds
        private val READ_TIMEOUT = 30
    }
}
