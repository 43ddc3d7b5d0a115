/*
 * Runs three kinds of ads around video playback: preroll and fast-forward ads played through the
 * IMA SDK on the content ExoPlayer, and a pause image ad built from VAST through VastModule. setup
 * must run first, because it creates the AdsLoader and the listeners that every IMA request relies
 * on. Each show method checks the channel's ad flags, records requestedAdType and asks AdsService
 * for an ad tag URL. It then either fetches VAST XML and hands it to IMA (requestNonLinearAds) or
 * builds a VastModule (requestPauseAd). The IMA listeners read requestedAdType and currentAdBlock
 * to publish Ad states on the ad subject and to fire the one-shot callbacks registered through the
 * after methods.
 */
package com.obteria.com.vanek_core.model.gt12

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.ALL_ADS_COMPLETED
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_PROGRESS
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.COMPLETED
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOADED
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOG
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.infrastructure.AdsService
import com.obteria.com.vanek_core.infrastructure.VastService
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.gt12.AdType.FastForward
import com.obteria.com.vanek_core.model.gt12.AdType.None
import com.obteria.com.vanek_core.model.gt12.AdType.Pause
import com.obteria.com.vanek_core.model.gt12.AdType.Preroll
import com.obteria.com.vanek_core.model.streaming.AdBlocks
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.vast.TrackingEvent.Event.Close
import com.obteria.com.vanek_core.model.vast.VastLoader
import com.obteria.com.vanek_core.model.vast.VastModule
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, the per-request fields below carry over from one ad request to the next until a
 * finishing event, hidePauseAd or release resets them.
 */
@Singleton
class Gt12AdManager @Inject constructor(
    val context: Context,
    val adsService: AdsService,
    val vastService: VastService
) {

    /**
     * A BehaviorSubject replays the latest Ad state to new subscribers, and checkForAdBlocks reads
     * ad.value so it does not emit the same kind of state twice in a row.
     */
    val ad = BehaviorSubject.create<Ad>()

    /**
     * These callbacks run at most once and are then set to null. Preroll and fast-forward
     * callbacks fire on ALL_ADS_COMPLETED, on an ad-manager error or when the VAST XML is empty;
     * the pause callback fires only in hidePauseAd.
     */
    private var onPrerollAdsFinished: (() -> Unit)? = null
    private var onFastForwardAdsFinished: ((Date?) -> Unit)? = null
    private var onPauseAdFinished: (() -> Unit)? = null

    /**
     * Returns true while the last checkForAdBlocks call found an ad block covering the position.
     */
    fun isInAdBlock() = currentAdBlock != null
    /**
     * Set by skipCurrentAdBlock. It lets checkForAdBlocks keep showing TopProductAd while seeking
     * and stops release from emitting HideAd; release resets it to false.
     */
    private var skippedAdBlock: Boolean = false

    private var currentAdBlock: AdBlocks? = null
    /**
     * Set by the show methods and read by the IMA listeners to choose which Ad to emit and which
     * finish callback to run. The Pause and None branches do nothing there; hidePauseAd and
     * release reset it to None.
     */
    private var requestedAdType: AdType = None

    private var imaAdsLoader: AdsLoader? = null
    private var imaAdsManager: AdsManager? = null
    private var imaVideoAdPlayerAdapter: VideoAdPlayerAdapter? = null
    private var imaVideoPlayer: ExoPlayer? = null
    private var imaVideoPlayerView: StyledPlayerView? = null

    private val imaSdkFactory = ImaSdkFactory.getInstance()

    /**
     * Holds the pause-ad subscriptions made in requestPauseAd; release clears them.
     */
    private var vastDisposables = CompositeDisposable()
    /**
     * Replaced on each pause-ad request; hidePauseAd and release call release on it and send
     * Close.
     */
    var vastModule: VastModule? = null

    /**
     * Wires the content player into IMA. The ad adapter drives the same ExoPlayer, so ads play on
     * the content surface. The loader listeners installed here are what resolve onRequestAdsResult
     * and fire the finish callbacks. Each call creates a new AdsLoader and overwrites the previous
     * one.
     */
    fun setup(
        videoPlayer: ExoPlayer,
        playerView: StyledPlayerView
    ) {
        imaVideoPlayer = videoPlayer
        imaVideoPlayerView = playerView
        imaVideoPlayerView?.player = imaVideoPlayer

        // Only on API level 24 and below, the player's SurfaceView is placed in the media-overlay
        // z-order, which puts it above other surface views in the window.
        if (Build.VERSION.SDK_INT <= 24) {
            (imaVideoPlayerView?.videoSurfaceView as? SurfaceView)?.setZOrderMediaOverlay(true)
        }

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Ad playback goes through this adapter onto the content player, using the system
        // AudioManager for audio.
        imaVideoAdPlayerAdapter = VideoAdPlayerAdapter(videoPlayer, audioManager)
        val frameLayout = FrameLayout(context)
        // Create an ad display container for ad rendering.
        val adDisplayContainer =
            ImaSdkFactory.createAdDisplayContainer(
                frameLayout,
                imaVideoAdPlayerAdapter
            )
        // Create an AdsLoader with our custom settings.
        val imaSdkSettings = imaSdkFactory.createImaSdkSettings()
        imaSdkSettings.isDebugMode = true
        // With this set to false, the ad container does not block focus for itself and its
        // children on touchscreen devices.
        adDisplayContainer.adContainer.touchscreenBlocksFocus = false
        imaAdsLoader = imaSdkFactory.createAdsLoader(
            context,
            imaSdkSettings,
            adDisplayContainer
        )

        // Called once per successful requestAds. It stores the AdsManager, registers error and
        // event listeners, and calls init; IMA then reports LOADED, where start is called.
        // pastAdTime sums the durations of completed ads in this pod. Example: maxDuration 60 s
        // with a first ad of 20 s done gives pastAdTime 20, so 5 s into the second ad the
        // remaining time is 60 − 20 − 5 = 35.
        adsLoadedListener = AdsLoader.AdsLoadedListener { adsManagerLoadedEvent ->
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            val adsManager = adsManagerLoadedEvent.adsManager
            // Stored before the null check, so a null manager also replaces the previous one, and
            // skip, pause and release then act on nothing.
            imaAdsManager = adsManager
            if (adsManager == null) return@AdsLoadedListener
            var pastAdTime = 0.0
            // On a playback error the break is discarded, and both the preroll and the
            // fast-forward callbacks run if set, whatever requestedAdType is. The fast-forward
            // callback receives currentAdBlock's end, or null outside a block.
            adsManager.addAdErrorListener { adErrorEvent ->
                adsManager.discardAdBreak()
                onPrerollAdsFinished?.invoke()
                onPrerollAdsFinished = null
                onFastForwardAdsFinished?.invoke(currentAdBlock?.end)
                onFastForwardAdsFinished = null
                Timber.e(
                    "IMA => adErrorEvent errorCode = ${adErrorEvent.error.errorCode}, errorType = ${adErrorEvent.error.errorType}, errorMessage = ${adErrorEvent.error.message}"
                )
            }

            // Attach the event listener.
            adsManager.addAdEventListener(AdEvent.AdEventListener { adEvent ->
                Timber.e("IMA => adEvent = ${adEvent.type.name}")
                when (adEvent.type) {
                    // Resolves the pending request result with true, once, then emits the first Ad
                    // state for the requested type and starts playback. The preroll countdown is
                    // maxDuration minus pastAdTime, or -1 without pod info. The fast-forward skip
                    // time starts at -1 until progress events arrive.
                    LOADED -> {
                        val maxDuration = adEvent.ad?.adPodInfo?.maxDuration
                        onRequestAdsResult?.invoke(true, this)
                        onRequestAdsResult = null

                        val description = adEvent.ad?.description ?: ""
                        // Any non-empty description counts as pause-enabled; the same text is also
                        // parsed as an "index count" pair.
                        val hasPauseEnabled = description.isNotEmpty()

                        val adCountPair = handleAdCountString(description)
                        val currentAdIndex = adCountPair.first
                        val numberOfAdsInAdBlock = adCountPair.second

                        when (requestedAdType) {
                            Preroll -> {
                                ad.onNext(
                                    PrerollAd(
                                        hasPauseEnabled,
                                        maxDuration?.let { (it - pastAdTime).toInt() } ?: -1
                                    )
                                )
                            }
                            FastForward -> {
                                ad.onNext(
                                    FastForwardAd(
                                        hasPauseEnabled,
                                        -1,
                                        currentAdIndex,
                                        numberOfAdsInAdBlock
                                    )
                                )
                            }
                            Pause -> {
                            }
                            None -> {
                            }
                        }
                        adsManager.start()
                    }
                    // Skips emitting when the ad, the progress or the pod info is missing.
                    // Otherwise it re-emits the Ad state with updated countdowns.
                    AD_PROGRESS -> {
                        val currentAd = adEvent.ad ?: return@AdEventListener
                        val currentAdProgress = adsManager.adProgress ?: return@AdEventListener
                        val adPodInfo = currentAd.adPodInfo ?: return@AdEventListener

                        val description = currentAd.description
                        val adCountPair = handleAdCountString(description)
                        val currentAdIndex = adCountPair.first
                        val numberOfAdsInAdBlock = adCountPair.second

                        val totalAdDuration = adPodInfo.maxDuration - pastAdTime
                        val timeRemaining =
                            totalAdDuration - (currentAdProgress.currentTimeMs / 1000)
                        val hasPauseEnabled = description.isNotEmpty()

                        var visibilityTime = -1.0
                        // A skipTimeOffset of -1.0 marks an ad that cannot be skipped, so
                        // visibilityTime stays -1. Otherwise it counts seconds until the skip
                        // point, clamped at 0. Example: offset 5.0 at 3200 ms gives 5 − 3 = 2.
                        currentAd.skipTimeOffset.takeIf { it != -1.0 }?.run {
                            val time = currentAd.skipTimeOffset - (currentAdProgress.currentTimeMs / 1000)
                            visibilityTime = if (time <= 0) 0.0 else time
                        }

                        Timber.e("IMA => requestedAdType = $requestedAdType")
                        when (requestedAdType) {
                            Preroll -> {
                                ad.onNext(
                                    PrerollAd(
                                        hasPauseEnabled,
                                        timeRemaining.toInt()
                                    )
                                )
                            }
                            FastForward -> {
                                ad.onNext(
                                    FastForwardAd(
                                        hasPauseEnabled,
                                        visibilityTime.toInt(),
                                        currentAdIndex,
                                        numberOfAdsInAdBlock
                                    )
                                )
                            }
                            Pause -> {
                            }
                            None -> {
                            }
                        }
                    }
                    COMPLETED -> {
                        val currentAd = adsManager.currentAd ?: return@AdEventListener
                        // Adds the finished ad's duration so later countdowns are measured against
                        // what remains of the pod.
                        pastAdTime += currentAd.duration
                    }
                    // Ends the pod: resets pastAdTime, destroys the manager, fires the finish
                    // callback for the requested type and emits HideAd(true). imaAdsManager still
                    // points at the destroyed manager afterwards.
                    ALL_ADS_COMPLETED -> {
                        pastAdTime = 0.0
                        adsManager.destroy()
                        when (requestedAdType) {
                            Preroll -> {
                                onPrerollAdsFinished?.invoke()
                                onPrerollAdsFinished = null
                            }
                            FastForward -> {
                                onFastForwardAdsFinished?.invoke(currentAdBlock?.end)
                                onFastForwardAdsFinished = null
                            }
                            Pause -> {
                            }
                            None -> {
                            }
                        }
                        ad.onNext(HideAd(true))
                    }
                    // Only logs fields from adData; playback is not affected.
                    LOG -> {
                        Timber.e(
                            "IMA => AdEvent type = ${adEvent.adData["type"]}, errorCode = ${adEvent.adData["errorCode"]}, errorMessage = ${adEvent.adData["errorMessage"]}, innerError ${adEvent.adData["innerError"]}"
                        )
                    }
                    else -> return@AdEventListener
                }
            })
            val adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings()
            // Restricts the media IMA renders to the HLS MIME type.
            adsRenderingSettings.mimeTypes = listOf("application/x-mpegURL")
            adsManager.init(adsRenderingSettings)
        }
        // The listeners are kept in fields so that tearDown can remove exactly these instances
        // from the loader.
        adsLoadedListener?.let { imaAdsLoader?.addAdsLoadedListener(it) }
        // A loader-level failure resolves the pending request result with false. Unlike the
        // manager error listener, it does not fire the finish callbacks.
        adErrorListener = AdErrorEvent.AdErrorListener { adErrorEvent ->
            onRequestAdsResult?.invoke(false, this)
            onRequestAdsResult = null
            Timber.e(
                "IMA => imaAdsLoader failed with an error - errorCode = ${adErrorEvent.error.errorCode}, errorType = ${adErrorEvent.error.errorType}, errorMessage = ${adErrorEvent.error.message}"
            )
        }
        adErrorListener?.let { imaAdsLoader?.addAdErrorListener(it) }
    }

    /**
     * Assigned in setup and cleared in tearDown.
     */
    private var adsLoadedListener: AdsLoader.AdsLoadedListener? = null
    private var adErrorListener: AdErrorEvent.AdErrorListener? = null

    /**
     * Drops the player references and detaches both listeners. The loader and any ad manager are
     * kept, so further requests get no loaded or error callbacks until setup runs again.
     */
    fun tearDown() {
        imaVideoPlayer = null
        imaVideoPlayerView = null
        adsLoadedListener?.let { imaAdsLoader?.removeAdsLoadedListener(it) }
        adsLoadedListener = null
        adErrorListener?.let { imaAdsLoader?.removeAdErrorListener(it) }
        adErrorListener = null
    }

    /**
     * Replaces any earlier preroll callback; it runs once when the preroll pod ends or fails.
     */
    fun afterPrerollAdsFinished(onFinished: () -> Unit) {
        this.onPrerollAdsFinished = onFinished
    }

    /**
     * The callback receives the end of the current ad block, or null when the VAST XML was empty.
     */
    fun afterFastForwardAdsFinished(onFinished: (Date?) -> Unit) {
        this.onFastForwardAdsFinished = onFinished
    }

    /**
     * Runs once, from hidePauseAd.
     */
    fun afterPauseAdFinished(onFinished: () -> Unit) {
        this.onPauseAdFinished = onFinished
    }

    /**
     * Requests a preroll for an event (program) or a recording, with the program taking priority.
     * If the stream has neither, onResult is not called.
     */
    fun showPreRollAds(
        channelData: ChannelData,
        streamObject: StreamObject,
        startDate: Date,
        onResult: (Boolean, Gt12AdManager) -> Unit
    ) {
        val program = streamObject.program
        val recording = streamObject.recording
        Timber.e("IMA => showPreRollAds channel = ${channelData.id}, program = ${program?.id}")

        // Only an explicit usesAds == false or skipAds == true blocks ads; null values let the
        // request go on.
        if (channelData.usesAds == false || channelData.skipAds == true) {
            Timber.e("IMA => preroll - channel does not use ads")
            onResult(false, this)
            return
        }

        // Set before the asynchronous fetch, so the IMA listeners see Preroll when the ads load.
        requestedAdType = Preroll

        when {
            program != null -> {
                Timber.e("IMA => load preroll ad url event")
                adsService.getEventPreRoll(channelData.ogcn, program.id.toString(), startDate.toDateTime())
                    .subscribe({ adUrl ->
                        if (adUrl.url.isNotEmpty()) {
                            Timber.e("IMA => loaded preroll ad url: ${adUrl.url}")
                            // The same onResult is later resolved by the IMA listeners, or
                            // directly on a VAST fetch error.
                            requestNonLinearAds(adUrl.url, onResult)
                        } else {
                            Timber.e("IMA => preroll ad url is empty")
                            onResult(false, this)
                        }
                    }, { error ->
                        Timber.e("IMA => failed to load preroll ad url event => error = ${error.message}")
                        onResult(false, this)
                    })
            }
            recording != null -> {
                Timber.e("IMA => load preroll ad url recording")
                adsService.getRecordingPreRoll(recording.jobId)
                    .subscribe({ adUrl ->
                        if (!adUrl.url.isNullOrEmpty()) {
                            Timber.e("IMA => loaded preroll ad url: ${adUrl.url}")
                            requestNonLinearAds(adUrl.url, onResult)
                        } else {
                            Timber.e("IMA => preroll ad url is empty")
                            onResult(false, this)
                        }
                    }, { error ->
                        Timber.e("IMA => failed to load preroll ad url recording => error = ${error.message}")
                        onResult(false, this)
                    })
            }
        }
    }

    /**
     * Requests fast-forward ads only when the seek start lies inside an ad block. The requested
     * duration is the time left until that block ends.
     */
    fun showFastForwardAds(
        channelData: ChannelData,
        streamObject: StreamObject,
        startSeekPosition: Date,
        onResult: (Boolean, Gt12AdManager) -> Unit
    ) {
        if (channelData.usesAds == false || channelData.skipAds == true) {
            Timber.e("IMA => ffwd - channel does not use ads")
            onResult(false, this)
            return
        }

        // Check if the seek start position is inside an ad block
        val adsInRange =
            streamObject.ads.firstOrNull {
                // Both bounds are strict: a seek exactly at a block's start or end is not inside
                // it.
                it.start?.before(startSeekPosition) == true &&
                        it.end?.after(startSeekPosition) == true
            } ?: run {
                Timber.e("IMA => ffwd not in any adblock")
                onResult(false, this)
                return
            }

        requestedAdType = FastForward

        val endTime = adsInRange.end
        if (endTime != null) {
            // Whole seconds to the block end, truncated. Example: a difference of 90,500 ms gives
            // 90.
            val maxDuration = (endTime.time - startSeekPosition.time) / 1000
            Timber.e("IMA => maxDuration = $maxDuration")

            val program = streamObject.program
            val recording =  streamObject.recording
            when {
                program != null -> {
                    Timber.e("IMA => load ffwd ad url event")
                    adsService.getEventFfwdAd(channelData.ogcn, program.id.toString(), maxDuration.toInt(), startSeekPosition.toDateTime())
                        .subscribe({ adUrl ->
                            if (!adUrl.url.isNullOrEmpty()) {
                                Timber.e("IMA => loaded ffwd ad url: ${adUrl.url}")
                                requestNonLinearAds(adUrl.url, onResult)
                            } else {
                                Timber.e("IMA => ffwd ad url is empty")
                                onResult(false, this)
                            }
                        }, { error ->
                            Timber.e("IMA => failed to load ffwd ad url event => error = ${error.message}")
                            onResult(false, this)
                        })
                }
                recording != null -> {
                    Timber.e("IMA => load ffwd ad url recording")
                    adsService.getRecordingFfwdAd(recording.jobId, maxDuration.toInt(), startSeekPosition.toDateTime())
                        .subscribe({ adUrl ->
                            if (!adUrl.url.isNullOrEmpty()) {
                                Timber.e("IMA => loaded ffwd ad url: ${adUrl.url}")
                                requestNonLinearAds(adUrl.url, onResult)
                            } else {
                                Timber.e("IMA => ffwd ad url is empty")
                                onResult(false, this)
                            }
                        }, { error ->
                            Timber.e("IMA => failed to load ffwd ad url recording => error = ${error.message}")
                            onResult(false, this)
                        })
                }
                else -> {
                    // Neither a program nor a recording is present, so there is no URL to request.
                    onResult(false, this)
                }
            }
        } else {
            // The block has no end time, so no duration can be derived.
            onResult(false, this)
        }
    }

    /**
     * Requests a pause image ad for the event or recording at positionDate. If the stream has
     * neither a program nor a recording, onResult is not called.
     */
    fun showPauseAd(
        channelData: ChannelData,
        streamObject: StreamObject,
        positionDate: Date,
        onResult: (Boolean, Gt12AdManager) -> Unit
    ) {
        if (channelData.usesAds == false || channelData.skipAds == true) {
            Timber.e("PauseAd => channel does not use ads")
            onResult(false, this)
            return
        }

        // The IMA listeners ignore Pause; this ad goes through requestPauseAd and VastModule
        // instead.
        requestedAdType = Pause

        val program = streamObject.program
        val recording =  streamObject.recording
        when {
            program != null -> {
                adsService.getEventPauseAd(channelData.ogcn, program.id.toString(), positionDate.toDateTime())
                    .subscribe({ adUrl ->
                        if (!adUrl.url.isNullOrEmpty()) {
                            Timber.e("PauseAd => loaded event url")
                            requestPauseAd(adUrl.url, onResult)
                        } else {
                            Timber.e("PauseAd => event url is empty")
                            onResult(false, this)
                        }
                    }, { error ->
                        Timber.e("PauseAd => failed to load event url = ${error.message}")
                        onResult(false, this)
                    })
            }
            recording != null -> {
                adsService.getRecordingPauseAd(recording.jobId, positionDate.toDateTime())
                    .subscribe({ adUrl ->
                        if (!adUrl.url.isNullOrEmpty()) {
                            Timber.e("PauseAd => loaded recording url")
                            requestPauseAd(adUrl.url, onResult)
                        } else {
                            Timber.e("PauseAd => recording url is empty")
                            onResult(false, this)
                        }
                    }, { error ->
                        Timber.e("PauseAd => failed to load recording url = ${error.message}")
                        onResult(false, this)
                    })
            }
        }
    }

    /**
     * Tracks which ad block contains positionDate, with a strict start and an inclusive end. It
     * then toggles between TopProductAd and HideAd on the ad subject.
     */
    fun checkForAdBlocks(
        channelData: ChannelData,
        streamObject: StreamObject,
        positionDate: Date,
        isLive: Boolean,
        isSeeking: Boolean
    ) {
        val adBlock =
            streamObject.ads.firstOrNull {
                it.start?.before(positionDate) == true &&
                        positionDate <= it.end
            }
        if (currentAdBlock != adBlock) {
            currentAdBlock = adBlock
        }

        // TopProductAd is shown inside a block only when skipAds is not false (true or null),
        // playback is not live, and the user is not seeking, unless a block was already skipped.
        // In every other case an existing TopProductAd is replaced by HideAd.
        if (channelData.skipAds != false && !isLive && (!isSeeking || skippedAdBlock)) {
            if (currentAdBlock != null) {
                // Checking ad.value keeps repeated calls from re-emitting the same state.
                if (ad.value !is TopProductAd) {
                    ad.onNext(TopProductAd())
                }
            } else {
                if (ad.value !is HideAd) {
                    ad.onNext(HideAd())
                }
            }
        } else {
            if (ad.value is TopProductAd) {
                ad.onNext(HideAd())
            }
        }
    }

    /**
     * Returns the first block in list order that either starts after positionDate or strictly
     * contains it; && binds tighter than ||. With unsorted ads this may not be the earliest such
     * block.
     */
    fun getNextAdBlock(streamObject: StreamObject, positionDate: Date) =
        streamObject.ads.firstOrNull {
            it.start?.after(positionDate) == true ||
                    it.start?.before(positionDate) == true &&
                    it.end?.after(positionDate) == true
        }

    /**
     * onResult receives null when ads are off or skipping is disallowed. It receives the current
     * block's end when inside a block, and is not called when there is no current block.
     */
    fun skipCurrentAdBlock(channelData: ChannelData, onResult: (Date?) -> Unit) {
        if (channelData.usesAds == false || channelData.skipAds == false) {
            onResult(null)
            return
        }

        currentAdBlock?.let {
            skippedAdBlock = true
            onResult(it.end)
        }
    }

    fun skipNonLinearAd() {
        // Asks IMA to skip the current ad; this does nothing when no manager exists.
        imaAdsManager?.skip()
    }

    /**
     * Closes the pause ad: releases the VAST module, sends the Close tracking event, fires the
     * pause callback once and hides the ad.
     */
    fun hidePauseAd() {
        vastModule?.release()
        vastModule?.send(Close)
        onPauseAdFinished?.invoke()
        onPauseAdFinished = null
        requestedAdType = None
        ad.onNext(HideAd(true))
    }

    /**
     * Resets all request state. Clearing the callbacks first means later IMA or VAST events find
     * nothing to invoke.
     */
    fun release() {
        onRequestAdsResult = null
        onPauseAdFinished = null
        onFastForwardAdsFinished = null
        onPrerollAdsFinished = null

        when {
            // A visible pause ad also gets a Close event sent before the unconditional release
            // below.
            ad.value is PauseAd -> {
                vastModule?.release()
                vastModule?.send(Close)
            }
        }

        vastModule?.release()
        vastDisposables.clear()

        imaAdsManager?.destroy()
        requestedAdType = None
        // After a skipped block no HideAd is emitted here, so the last state stays on the subject;
        // the flag is then cleared for the next session.
        if (!skippedAdBlock) {
            ad.onNext(HideAd(true))
        }
        skippedAdBlock = false
    }

    /**
     * Pauses both the ad manager and the content player, since ads play on that same player.
     */
    fun pause() {
        imaAdsManager?.pause()
        imaVideoPlayer?.pause()
    }

    /**
     * The result callback of the pending IMA request. It is resolved with true on LOADED or false
     * on a loader error, then set to null.
     */
    private var onRequestAdsResult: ((Boolean, Gt12AdManager) -> Unit)? = null

    private fun requestNonLinearAds(
        adTagUrl: String,
        onResult: (Boolean, Gt12AdManager) -> Unit
    ) {
        // Stored before the fetch so the loader listeners created in setup can resolve it once IMA
        // answers.
        onRequestAdsResult = onResult

        vastService.getVastXml(adTagUrl)
            .subscribe({ vastContent ->
                vastContent.body().let { xml ->
                    if (!xml.isNullOrEmpty()) {
                        Timber.e("IMA => vast-xml successfully loaded start IMA-SDK")
                        // Create the ads request.
                        val request = imaSdkFactory.createAdsRequest()
                        request.adsResponse = xml
                        imaAdsLoader?.requestAds(request)
                    } else {
                        Timber.e("IMA => vast-xml is empty")
                        // With empty XML, onResult is not called. The finish callback runs
                        // instead, and the fast-forward one receives null rather than a block end.
                        when (requestedAdType) {
                            Preroll -> {
                                onPrerollAdsFinished?.invoke()
                                onPrerollAdsFinished = null
                            }
                            FastForward -> {
                                onFastForwardAdsFinished?.invoke(null)
                                onFastForwardAdsFinished = null
                            }
                            Pause -> {
                            }
                            None -> {
                            }
                        }
                    }
                }
            }, { error ->
                Timber.e("IMA => failed to load vast-xml => error = ${error.message}")
                // Fetch errors resolve onResult directly with false.
                onResult(false, this)
            })
    }

    /**
     * Loads and parses the VAST, then builds a VastModule. Its image stream emits PauseAd with the
     * image URL and the ctaLink from the parsed VAST config, then resolves onResult with true.
     * showSkipButton values are only logged. Subscriptions are attached before loadImage() and
     * load() are called, and all of them go into vastDisposables so release can clear them.
     */
    private fun requestPauseAd(
        adTagUrl: String,
        onResult: (Boolean, Gt12AdManager) -> Unit
    ) {
        Timber.e("PauseAd => requestPauseAd adTagUrl = $adTagUrl")
        VastLoader(adTagUrl, vastService).apply {
            vast.subscribe({
                vastModule = VastModule(it, vastService)
                vastModule?.apply {
                    image?.subscribe({ url ->
                        ad.onNext(PauseAd(false, url, it.config.ctaLink))
                        onResult(true, this@Gt12AdManager)
                    }, {
                        Timber.e("PauseAd => failed to load image - error = ${it.message}")
                        onResult(false, this@Gt12AdManager)
                    })?.addTo(vastDisposables)

                    showSkipButton?.subscribe({
                        Timber.e("PauseAd => showSkipButton = $it")
                    }, {
                        Timber.e("PauseAd => showSkipButton failed = $it")
                    })?.addTo(vastDisposables)

                    loadImage()
                }
            }, {
                Timber.e("PauseAd => failed to load vast - error = ${it.message}")
                onResult(false, this@Gt12AdManager)
            })?.addTo(vastDisposables)

            load()
        }
    }

    /**
     * Reads descriptions of the form "index count": "2 5" gives (2, 5). Any other shape, such as
     * "Ad 2 of 5" or an empty string (which splits into one element), gives (0, 0).
     */
    private fun handleAdCountString(description: String): Pair<Int, Int> {
        description.split(" ").run {
            if (size == 2 && TextUtils.isDigitsOnly(get(0)) && TextUtils.isDigitsOnly(get(1))) {
                return Pair(get(0).toInt(), get(1).toInt())
            }
        }
        return Pair(0, 0)
    }
}
