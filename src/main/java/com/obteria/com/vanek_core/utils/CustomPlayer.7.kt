package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.SurfaceHolder
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class CustomPlayer : BasePlayer(), VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {
    private var context: Context? = null
    private var subtitlesEnabled = false
    private var surfaceCreated = false
    internal var voPlayer: VOCommonPlayer? = null
    /**
     * BehaviorSubject keeps the latest value, so .value can be read synchronously from the surface
     * callbacks.
     */
    private val surfaceView: BehaviorSubject<voSurfaceView> = BehaviorSubject.create()
    internal val selectedSleeptimerOption: BehaviorSubject<SleeptimerOption> = BehaviorSubject.create()
    private val playerAssets: BehaviorSubject<Resource<PLayerAssets>> = BehaviorSubject.create()

    override fun surfaceCreated(holder: SurfaceHolder) {
        Timber.e("surfaceCreated")
        // A new setup runs only when the existing player cannot be resumed on this surface.
        // surfaceView must already hold a value. With no context nothing is set up and
        // surfaceCreated stays false.
        if (!couldBeResumed(surfaceView.value!!)) {
            context?.apply {
                surfaceCreated = true
                setup(this, surfaceView.value!!, null, null)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Timber.e("surfaceChanged")
        setSurfaceChangeFinished()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Timber.e("surfaceDestroyed")
        surfaceCreated = false
        // Detaches the view so the player keeps no reference to the destroyed surface.
        voPlayer?.apply {
            setView(null)
        }
    }

    override fun getAssetSelection(): PlayerAssetSelection {
        return this
    }

    override fun getPlayerAssets(): BehaviorSubject<Resource<PLayerAssets>> {
        return playerAssets
    }

    override fun processPlayerAssets() {
        // Publishes nothing unless the player is playing or paused, so subscribers keep the last
        // emitted assets until playback starts.
        if (voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
            && voPlayer?.playerState != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED
        ) return
        val videos = mutableListOf<Video>()
        // A leading entry with index -1 stands for automatic video choice. It is marked playing or
        // selected when the player reports index -1.
        videos.add(
            Video(
                -1,
                voPlayer?.playingAsset?.videoIndex == -1,
                voPlayer?.currentSelection?.videoIndex == -1
            )
        )
        voPlayer?.let { player ->
            (0 until player.videoCount).forEach {
                val ptrVideoTrackProperty = voPlayer?.getVideoProperty(it)
                val video = Video(
                    it,
                    voPlayer?.playingAsset?.videoIndex == it,
                    voPlayer?.currentSelection?.videoIndex == it
                )
                // getVideoProperty must return non-null for every index below videoCount,
                // otherwise this throws.
                ptrVideoTrackProperty!!.apply {
                    (0..propertyCount).forEach { index ->
                        when (ptrVideoTrackProperty.getKey(index)) {
                            "codec" -> {
                                // Property values are cast to String, so a non-String value throws
                                // ClassCastException.
                                video.codec = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "bitrate" -> {
                                video.bitrate = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "width" -> {
                                video.width = ptrVideoTrackProperty.getValue(index) as String
                            }
                            "height" -> {
                                video.height = ptrVideoTrackProperty.getValue(index) as String
                            }
                            else -> {
                            }
                        }
                    }
                }
                videos.add(video)
            }
        }
        val audios = mutableListOf<Audio>()
        voPlayer?.let { player ->
            (0 until player.audioCount).forEach {
                // When the selection is automatic (-1), the selected flag follows the track the
                // player is actually playing instead.
                val isPlayingAutoTrack = voPlayer?.currentSelection?.audioIndex == -1
                val selectedIndex =
                    if (isPlayingAutoTrack) {
                        voPlayer?.playingAsset?.audioIndex
                    } else
                        voPlayer?.currentSelection?.audioIndex
                val audio = Audio(
                    it,
                    voPlayer?.playingAsset?.audioIndex == it,
                    selectedIndex == it
                )
                voPlayer?.getAudioProperty(it)?.apply {
                    (0..propertyCount).forEach { index ->
                        when (getKey(index)) {
                            "bitrate" -> {
                                audio.bitrate = getValue(index) as String
                            }
                            "channelcount" -> {
                                audio.channelCount = getValue(index) as String
                            }
                            "description" -> {
                                audio.description = getValue(index) as String
                            }
                            "language" -> {
                                audio.language = getValue(index) as String
                            }
                            "codec" -> {
                                audio.codec = getValue(index) as String
                            }
                        }
                    }
                }
                audios.add(audio)
            }
        }
        val subtitles = mutableListOf<Subtitle>()
        voPlayer?.let { player ->
            if (player.subtitleCount > 0) {
                subtitles.add(
                    Subtitle(
                        -1,
                        voPlayer?.playingAsset?.subtitleIndex == -1 || !subtitlesEnabled,
                        voPlayer?.currentSelection?.subtitleIndex == -1 || !subtitlesEnabled,
                        context?.let { getLabel(it, Label.txt_inactive) } ?: "Subtitles disabled",
                        context?.let { getLabel(it, Label.txt_inactive) } ?: "",
                        "",
                        "",
                        ""
                    )
                )
            }
            (0 until player.subtitleCount).forEach {
                // A real track is reported as playing or selected only while subtitles are
                // enabled.
                val subtitle = Subtitle(
                    it,
                    voPlayer?.playingAsset?.subtitleIndex == it && subtitlesEnabled,
                    voPlayer?.currentSelection?.subtitleIndex == it && subtitlesEnabled
                )
                val apTrackProperty = voPlayer?.getSubtitleProperty(it)
                apTrackProperty!!.apply {
                    (0..propertyCount).forEach { index ->
                        when (getKey(index)) {

                            "description" -> {
                                subtitle.description = getValue(index) as String
                            }
                            "language" -> {
                                subtitle.language = getValue(index) as String
                            }
                            "type" -> {
                                subtitle.type = getValue(index) as String
                            }
                            "codec" -> {
                                subtitle.codec = getValue(index) as String
                            }
                            "audioPurposeValue" -> {
                                subtitle.audioPurposeValue = getValue(index) as String
                            }

                        }
                    }
                }
                subtitles.add(subtitle)
            }
        }
        // Restores the earlier choice by id, clearing every flag first so at most one option stays
        // selected. If the id no longer matches any option, none is marked.
        if (selectedSleeptimerOption.hasValue()) {
            val selectedOptionId = selectedSleeptimerOption.value?.id

            getSleeptimerOptions().forEach {
                it.isSelectedIndex = false
            }
            getSleeptimerOptions().find { it.id == selectedOptionId }?.isSelectedIndex =
                true
        } else {
            // Without an earlier choice the first option becomes the default and is published.
            // getSleeptimerOptions() must not be empty here, because first() throws on an empty
            // list.
            getSleeptimerOptions().first().isSelectedIndex = true
            selectedSleeptimerOption.onNext(getSleeptimerOptions().first())
        }

        getPlayerAssets().onNext(
            Resource.success(
                PLayerAssets(
                    videos,
                    audios,
                    subtitles,
                    getSleeptimerOptions()
                )
            )
        )
    }

    /**
     * Reads the bitrate of the currently playing video track for status display. Returns 0 with no
     * player or when no track index matches the playing asset.
     */
    private fun getCurrentBandwidthForStatus(): Int {
        var bandwidth = 0
        voPlayer?.let { player ->
            (0 until player.videoCount).forEach {
                if (it == voPlayer?.playingAsset?.videoIndex) {
                    val video = Video(
                        it,
                        voPlayer?.playingAsset?.videoIndex == it,
                        voPlayer?.currentSelection?.videoIndex == it
                    )
                    val ptrVideoTrackProperty = voPlayer?.getVideoProperty(it)
                    ptrVideoTrackProperty?.apply {
                        (0..propertyCount).forEach { index ->
                            if (ptrVideoTrackProperty.getKey(index) == "bitrate") {
                                video.bitrate = ptrVideoTrackProperty.getValue(index) as String
                            }
                        }
                    }
                    // A value like "1500000 bps" becomes 1500000. Anything that does not parse as
                    // an Int, including the default, gives 0.
                    bandwidth = video.bitrate.replace(" bps", "").toIntOrNull() ?: 0
                }
            }
        }
        return bandwidth
    }

    override fun selectVideo(index: Int) {
        voPlayer?.selectVideo(index)
    }
}
