/*
 * Bridges IMA's VideoAdPlayer calls to an ExoPlayer the caller owns. IMA calls loadAd, then playAd
 * or pauseAd, then stopAd, and each call is forwarded to the player. Player events come back
 * through the Player.Listener methods and go to every registered callback as ended or error for
 * the ad loaded last. adMediaInfo is null outside a loaded ad; while it is null the listener stays
 * silent and getAdProgress reports not ready.
 */
package com.obteria.com.vanek_core.model.gt12

import android.media.AudioManager
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays the ads IMA hands over on the ExoPlayer and reports their progress, end and errors back.
 * IMA polls getAdProgress while an ad plays.
 */
class VideoAdPlayerAdapter(private val player: ExoPlayer, private val audioManager: AudioManager) :
    VideoAdPlayer, Player.Listener {

    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var adMediaInfo: AdMediaInfo? = null
    /**
     * Tells playAd whether to report onPlay or onResume; loadAd resets it, so each new ad starts
     * with onPlay.
     */
    private var started = false

    init {
        player.addListener(this)
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks += callback
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks -= callback
    }

    override fun loadAd(info: AdMediaInfo, podInfo: AdPodInfo) {
        adMediaInfo = info
        started = false
        player.setMediaItem(MediaItem.fromUri(info.url))
        player.prepare()
    }

    override fun playAd(info: AdMediaInfo) {
        player.play()
        callbacks.forEach { if (started) it.onResume(info) else it.onPlay(info) }
        started = true
    }

    override fun pauseAd(info: AdMediaInfo) {
        player.pause()
        callbacks.forEach { it.onPause(info) }
    }

    override fun stopAd(info: AdMediaInfo) = release()

    /**
     * The ExoPlayer stays: it belongs to the caller and plays the next ads.
     */
    override fun release() {
        player.stop()
        adMediaInfo = null
    }

    /**
     * Until the player knows the duration (TIME_UNSET), IMA gets VIDEO_TIME_NOT_READY instead of a
     * position against an unknown length.
     */
    override fun getAdProgress(): VideoProgressUpdate =
        if (adMediaInfo == null || player.duration == C.TIME_UNSET) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(player.currentPosition, player.duration)

    /**
     * The music stream's volume as a percentage of its maximum, in integer math: volume 7 of 15
     * gives 700 / 15 = 46.
     */
    override fun getVolume() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    override fun onPlaybackStateChanged(state: Int) {
        val info = adMediaInfo ?: return
        if (state == Player.STATE_ENDED) callbacks.forEach { it.onEnded(info) }
    }

    override fun onPlayerError(error: PlaybackException) {
        val info = adMediaInfo ?: return
        callbacks.forEach { it.onError(info) }
    }
}
