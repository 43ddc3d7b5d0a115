package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CustomPlayer() : BasePlayer(),VOCommonPlayerListener,
    PlayerAssetSelection, SurfaceHolder.Callback {
    var voPlayer: VOCommonPlayer? = null
    var displayType : VOOSMPType.VO_OSMP_DISPLAY_TYPE = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL

    private val compositeDisposable = CompositeDisposable()
    private var timerDisposable: CompositeDisposable = CompositeDisposable()
    private var updateStreamObjectDisposable: Disposable? = null
    private var isTimerRunning = false
    private var currentStreamContent: StreamingContentType? = null
    private var context: Context? = null

    /**
     * Periodic ticks used to refresh the stream object while an actual TV program is playing.
     */
    private val updateStreamObjectTimer = Observable.interval(
            Constants.LICENSE_CHECK_INITIAL_DELAY,
            Constants.LICENSE_CHECK_INTERVAL, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())

    private fun refreshStreamObject() {
        // Disposing first keeps at most one refresh subscription alive, and non-TV content or a
        // non-actual program leaves none running.
        updateStreamObjectDisposable?.dispose()
        when(val stream = currentStreamContent) {
            is StreamingContentTypeTv -> {

                // A null program compares as not equal to true, so it counts as not actual.
                if (stream.program?.isActualProgram() == true) {
                    updateStreamObjectDisposable = updateStreamObjectTimer.subscribe({ tick ->

                    }, { error ->

                    })
                }
            }
            else -> { }
        }
    }

    fun enableAnalyticsDisplay(){
        // Each call advances one step in the cycle NULL, PLAYER, SOURCE, RENDER, then back to
        // NULL.
        displayType =  when(displayType) {
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_PLAYER -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER
            VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_RENDER -> VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
        }
        voPlayer?.setAnalyticsDisplayType(displayType)
    }

    override fun cleanup() {
        compositeDisposable.clear()
        context = null
    }

    private fun startTimer() {
        // Clearing first stops repeated starts from stacking tickers. The first tick comes after
        // 1000 ms, then every 300 ms: 1.0 s, 1.3 s, 1.6 s.
        timerDisposable.clear()
        Observable.interval(1000, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                        temp -> handleTimerUpdate(temp)
                }, { error ->
                }).addTo(timerDisposable)
        isTimerRunning = true
    }

    fun stopTimer() {
        // clear() disposes the ticker but leaves the container usable for a later startTimer.
        timerDisposable.clear()
        isTimerRunning = false
    }

    override fun isAssetsEnabled() = true

}
