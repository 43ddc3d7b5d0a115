package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.PixelFormat
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.SurfaceHolder
import com.auth0.android.jwt.JWT
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.gt12.PauseAd
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingStatus
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.streaming.WifiStatistics
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerStatus
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.joda.time.DateTime
import timber.log.Timber

class CustomPlayer: BasePlayer, VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback
{
	private var context: Context? = null
	private var currentStreamContent: StreamingContentType? = null
	private var pausedSegmentFaker: Disposable? = null
	private var segmentStatisticsAudio: SegmentStatistics? = null
	private var segmentStatisticsVideo: SegmentStatistics? = null
	var streamAccess: StreamObject? = null
	private var surfaceCreated = false
	var voPlayer: VOCommonPlayer? = null
	private val adManager: Gt12AdManager
	private val surfaceView = BehaviorSubject.create<voSurfaceView>()
	private val compositeDisposable = CompositeDisposable()
	private val isVideoRendering = BehaviorSubject.create<Boolean>()
	var isBufferingObservable: Subject<Boolean> = BehaviorSubject.create()
		private set
	var tDuration: Subject<Long> = BehaviorSubject.create()
		private set
	var tMaxPosition: Subject<Long> = BehaviorSubject.create()
		private set

	var subtitlesEnabled = false

	override fun getMaxPosition(): Long
	{
		// The cast holds because the setter is private and the field starts as a BehaviorSubject.
		// Reads 0 until a duration has been emitted.
		return (tMaxPosition as BehaviorSubject<Long>).value ?: 0L
	}

	override fun getDuration(): Long
	{
		return (tDuration as BehaviorSubject<Long>).value ?: 0L
	}

	//region other
	override val isLiveStreaming: Boolean
		get() = (voPlayer?.playerState ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED
				&& voPlayer?.isLiveStreaming ?: false

	override val isInitialized: Boolean
		get() = voPlayer != null
	//endregion

	override fun getStreamStatus(): StreamingStatusJson {
		// Recordings report position as an offset from zero, while other content uses the player's
		// UTC time, e.g. 90000 ms into a recording becomes DateTime(0) plus 90 s.
		val isRecording = getStreamingManager().getStreamContentSubject().value is StreamingContentTypeRecording

		return StreamingStatus(
				position = if(!isRecording) { DateTime(voPlayer?.utcPosition ?: 0L) } else { DateTime(0L).plus(voPlayer?.position ?: 0L) },
				audioStatsInfo = segmentStatisticsAudio,
				videoStatsInfo = segmentStatisticsVideo,
				bandwidth = getCurrentBandwidthForStatus(),
				isPaused= voPlayer?.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED,
				wifiStatistics = WifiStatistics(signalStrength = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.rssi ?: 0,
						downStreamSpeed = (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.linkSpeed?.times(1048576) ?: 0
						)
		).toJSON()
	}

	//region sleeptimer
	val sleeptimerOptions by lazy { SleeptimerOption.values().toList() }

	val selectedSleeptimerOption = BehaviorSubject.create<SleeptimerOption>()

	var isTimerRunning = false
	private var sleepTimerDisposable: Disposable? = null
	//endregion

	private fun setupSubscriptions()
	{
		// Clearing first keeps repeated setup calls from stacking the subscriptions added below.
		compositeDisposable.clear()

		// Seeding before subscribing means the BehaviorSubject replays the first option to the new
		// subscriber right away.
		selectedSleeptimerOption.onNext(sleeptimerOptions.first())
		selectedSleeptimerOption.subscribe {
			when {
				(it.timerDuration?.equals(0L) ?: false).not() && it.timerDuration != null -> {
					sleepTimerDisposable?.dispose()
					sleepTimerDisposable = Single.timer(it.timerDuration!!, it.timeUnit)
							.subscribe({ voPlayer?.suspend(false) }, { Timber.e(it) })
				}
				else -> {
					sleepTimerDisposable?.dispose()
				}
			}

		}

		ReactiveNetwork.observeNetworkConnectivity(context?.applicationContext)
				.skip(1) // wait for a change in connection from the original
				.subscribeOn(Schedulers.io())
				.subscribe({
						Timber.e("type = ${it.typeName()}, subType = ${it.subTypeName()}}")
						when {
							it.state() == NetworkInfo.State.CONNECTED -> {
								// The stored token carries a "Bearer " prefix that must be
								// stripped before JWT parsing. Refresh happens only on CONNECTED.
								streamAccess?.accessToken?.let { refreshTokenAuth(JWT(it.replace("Bearer ", "")), true) }
							}
						}

				} , { Timber.e(it) }).addTo(compositeDisposable)

		Timber.e("setupSubscriptions")
		// combineLatest emits nothing until both subjects have a value. The thumbnail hides only
		// while video renders and nothing is buffering.
		Observable.combineLatest(isVideoRendering, isBufferingObservable, BiFunction<Boolean, Boolean, Unit> { isVideoRendering, isBuffering ->
			if(isVideoRendering && !isBuffering) {
				Timber.e("hideThumbnail!!!")
				hideThumbnail.onNext(true)
			}
		}).subscribe({}, {}).addTo(compositeDisposable)

		getStreamingManager().getStreamContentSubject().subscribe({
					currentStreamContent = it
				}, { Timber.e(it) }).addTo(compositeDisposable)

		// distinctUntilChanged keeps the same view from having this callback added again.
		surfaceView.distinctUntilChanged().subscribeOn(AndroidSchedulers.mainThread()).subscribe({
			val surfaceHolder = it?.let {
				Timber.e("surfaceView.subscribe and voPlayer.setview")
				it.holder.apply { addCallback(this@CustomPlayer); setFormat(PixelFormat.RGBA_8888) }
			}

			if (surfaceHolder == null)
			{
				Timber.e("surfaceView.subscribe and voPlayer.setview FAILED!")
			}
			voPlayer?.setView(it)
		}).addTo(compositeDisposable)

		// If the surface already exists, the surfaceCreated callback will not fire for it, so the
		// flag is set here.
		if (surfaceView.value?.holder?.isCreating?.not() == true) {
			surfaceCreated = true
		}
	}

	override fun suspend()
	{
		voPlayer?.suspend(true)
	}
	override fun suspendWithoutAudio()
	{
		Timber.e("suspendWithoutAudio")
		voPlayer?.suspend(false)
		adManager.pause()
	}

	var isShowingPauseAd = false

	override fun pause()
	{
        isShowingPauseAd = false
		// The old faker is disposed before a new one is made, so only one runs while paused.
		pausedSegmentFaker?.dispose()
		voPlayer?.pause()
		createSegmentFaker()

		getStreamingManager().getStreamContentSubject().value?.let { streamingContent ->
			var isLocalOrLive: Boolean = true
			// Only TV and recording content can get a pause ad; any other type leaves
			// isLocalOrLive true and skips it.
			when(streamingContent) {
				is StreamingContentTypeTv -> {
					isLocalOrLive = false
				}
				is StreamingContentTypeRecording -> {
					isLocalOrLive = false
				}
			}

			val currentChannelData = streamingContent.channelData
			// A pause ad also needs channel data, stream access and an initialized player. Its
			// position follows the same recording/UTC split as getStreamStatus.
			adManager
					.takeIf { !isLocalOrLive && currentChannelData != null && streamAccess != null }
					?.takeIf { voPlayer is VOCommonPlayerStatus && voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED }
					?.showPauseAd(
							currentChannelData!!,
							streamAccess!!,
							if (streamingContent is StreamingContentTypeRecording) DateTime(0L).plus((voPlayer!! as VOCommonPlayerStatus).position).toDate()
							else DateTime((voPlayer!! as VOCommonPlayerStatus).utcPosition).toDate())
					{
					    success, adManager ->
					    if (success) {
                            // The flag stays set until the ad manager reports the ad finished.
                            isShowingPauseAd = true

                            adManager.afterPauseAdFinished { isShowingPauseAd = false }
                        } else {
                            isShowingPauseAd = false
                        }
                    }
		}
	}

	override fun play()
	{
        // The ad is hidden also when the manager still holds a PauseAd even though the flag is
        // already cleared.
        if (isShowingPauseAd || adManager.ad.value is PauseAd) {
            adManager.hidePauseAd()
        }

		pausedSegmentFaker?.dispose()
		voPlayer?.start()

	}
}
