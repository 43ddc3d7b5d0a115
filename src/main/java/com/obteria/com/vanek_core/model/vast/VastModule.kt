package com.obteria.com.vanek_core.model.vast

import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.vast.TrackingEvent.Event.CreativeView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Shows a loaded pause-ad VAST: hands out its image, counts it as seen and calls its tracking URLs.
 */
class VastModule(private val vast: Vast, private val service: VastService) {

    val image: PublishSubject<String> = PublishSubject.create()

    /**
     * Emits true once the image has been shown for the creative's minimum display time.
     */
    val showSkipButton: Observable<Boolean> = Observable.timer(vast.config.minSeconds, TimeUnit.SECONDS).map { true }

    fun loadImage() {
        val url = vast.config.imageUrl
        if (url.isNullOrEmpty()) return image.onError(IllegalStateException("VAST without image"))
        image.onNext(url)
        vast.impressions.forEach(::call)
        send(CreativeView)
    }

    fun send(event: TrackingEvent.Event) = vast.trackingEvents.filter { it.event == event }.forEach { call(it.url) }

    /**
     * Ends image; tracking can still be sent.
     */
    fun release() = image.onComplete()

    private fun call(url: String) {
        service.getVastXml(url).subscribe({}, { Timber.e("VAST => tracking $url failed: ${it.message}") })
    }
}
