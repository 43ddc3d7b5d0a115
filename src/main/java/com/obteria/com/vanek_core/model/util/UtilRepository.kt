/*
 * Application-wide holder for UI event logging and localisation. UI events are queued in memory
 * with a timestamp and prefix, and a timer started at construction flushes the queue to the log
 * service every 30 seconds. The app language is a BehaviorSubject: each new value updates the
 * interceptor's preferred locale and triggers a fetch of remote labels. The parsed label map is
 * then pushed into the localization subject. The constructor wires these subscriptions before
 * emitting the device language, so the first language already reaches the interceptor and the
 * label fetch.
 */
package com.obteria.com.vanek_core.model.util

import android.content.Context

import com.fasterxml.jackson.databind.ObjectMapper
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.UtilService

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

@Singleton
class UtilRepository @Inject
constructor(private val appContext: Context,
            private val apiService: UtilService,
            private val customInterceptor: CustomInterceptor) {
    
    private val logPrefix: String = "UI:"
    
    // Shared between the timer thread and callers of addEventToLogList. Each read and write is
    // synchronized on the list itself.
    private val eventLogList = arrayListOf<UtilService.LogMessageProxyObject>()
    
    private val dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
    
    private var txtInputLabels: Array<String> = Label.inputLabels
    
    private val localization = BehaviorSubject.create<Localization>()
    
    val appLanguage: BehaviorSubject<Localization.AppLanguage> = BehaviorSubject.create<Localization.AppLanguage>()
    
    init {
        // The first flush happens 30 s after construction, and later flushes follow every 30 s on
        // the io scheduler.
        io.reactivex.Observable.interval(30, 30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe {
                synchronized(eventLogList) {
                if (eventLogList.isNotEmpty()) {
                    eventLogList.forEach{timber.log.Timber.e(it.timestamp.toString(dateTimeFormatter)+ ", "+it.message)}
                    // toTypedArray builds a new array, so clearing the list right afterwards does
                    // not empty the batch being uploaded.
                    apiService.sendLogs(eventLogList.toTypedArray())
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { timber.log.Timber.e(it) })
                    eventLogList.clear()
                }
                }
            }
        // Subscribed before setAppLanguage below, so the initial language is handled.
        // BehaviorSubject also replays the latest language to later subscribers.
        appLanguage.subscribe {appLanguage ->
            timber.log.Timber.e(" appLanguage.subscribe")
            customInterceptor.setPreferredAppLanguage(appLanguage.locale)
            fetchLocalizationRemote(appLanguage)
        }
        val lang = Locale.getDefault().language
        // The device's language code, such as "de", is passed on as it stands.
        setAppLanguage(lang)
    }
    
    fun setAppLanguage(language: String){
        try {
            // If from throws for an unrecognised code, ENGLISH is emitted instead, so appLanguage
            // still receives a value.
            val lang = Localization.AppLanguage.from(language)
            appLanguage.onNext(lang)
        }catch (e: Exception){
            timber.log.Timber.e(e.localizedMessage)
            appLanguage.onNext(Localization.AppLanguage.ENGLISH)
        }
    }
    
    private fun fetchLocalizationRemote(appLanguage : Localization.AppLanguage) {
        timber.log.Timber.e("fetchLocalizationRemote")
        // With an empty interceptor host no request is made, and the localization is built from a
        // null map.
        if (customInterceptor.host != "")
            apiService.getLabels(txtInputLabels)
                .doOnError {
                    timber.log.Timber.e(it)
                    Localization.setLocalizedMap(null, appContext,appLanguage)
                }
                .subscribe(
                    {
                        // A missing body and unparsable JSON both lead to the run branch below,
                        // which pushes a localization built from a null map.
                        it.body()?.let {it1 ->
                            try {
                                ObjectMapper().readValue(it1, Map::class.java) as? Map<*, *>?
                            } catch (e: Exception) {
                                timber.log.Timber.e(e)
                                null
                            }
                        }?.let {responseMap->
                            localization.onNext(
                                Localization.setLocalizedMap(responseMap, appContext,appLanguage)
                            )
                            
                        }?:run { localization.onNext(Localization.setLocalizedMap(null, appContext,appLanguage)) }
                    }, { timber.log.Timber.e(it) }
                )
        else
            Localization.setLocalizedMap(null, appContext,appLanguage)
    }
    
    fun sendStreamingErrorLog(errorLog: UtilService.LogMessageProxyObject){
        apiService.sendLogs(arrayOf(errorLog))
            .subscribe({}, { timber.log.Timber.e(it) })
    }
    
    fun addEventToLogList(event: String) {
        
        val ts = DateTime.now()
        // For example, the event "play" becomes "UI: | play".
        val message = "$logPrefix | $event"
        
        val prepareLogObject: UtilService.LogMessageProxyObject =
            UtilService.LogMessageProxyObject(ts, 0, message)
        
        // The lock keeps an add from interleaving with the timer's send-and-clear.
        synchronized(eventLogList) { eventLogList.add(prepareLogObject) }
    }
}
