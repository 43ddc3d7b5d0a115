package com.obteria.com.vanek_core.utils

import com.visualon.OSMPPlayer.VOOSMPAssetIndex
import com.visualon.OSMPPlayer.VOOSMPAssetProperty
import com.visualon.OSMPPlayer.VOOSMPOpenParam
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE.*
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl

/**
 * Test helper: what a licensed player reports: the states the app's calls lead to, the streams it
 * was asked to open, a window ending now (the last minute unless set), two video, two audio tracks
 * and one subtitle track.
 */
class LicensedPlayer : VOCommonPlayerImpl() {
    var state = VO_OSMP_STATE_UNINITIALIZED
    var selection = VOOSMPAssetIndex(-1, -1, -1)
    var subtitles = false
    val opened = mutableListOf<String>()
    override fun getPlayerState() = state
    override fun open(url: String, flag: VO_OSMP_SRC_FLAG, format: VO_OSMP_SRC_FORMAT, param: VOOSMPOpenParam) =
        VO_OSMP_ERR_NONE.also { opened += url; state = VO_OSMP_STATE_OPENED }
    override fun start() = VO_OSMP_ERR_NONE.also { state = VO_OSMP_STATE_PLAYING }
    override fun pause() { state = VO_OSMP_STATE_PAUSED }
    override fun suspend(keepAudio: Boolean) { state = VO_OSMP_STATE_SUSPENDED }
    /** The stream's window ends now and lasts [window] ms; the position is [at] in it, its end until set or sought. */
    var window = 60_000L
    var at = window
    override fun getUTCPosition() = System.currentTimeMillis() - window + at
    override fun getPosition() = at
    override fun getMaxPosition() = window
    override fun setPosition(ms: Long) = VO_OSMP_ERR_NONE.also { at = ms }
    override fun getVideoCount() = 2
    override fun getAudioCount() = 2
    override fun getSubtitleCount() = 1
    override fun getVideoProperty(index: Int) = VOOSMPAssetProperty(arrayOf("codec", "bitrate"), arrayOf("H264", "${index + 1}000000 bps"))
    override fun getAudioProperty(index: Int) = VOOSMPAssetProperty(arrayOf("language"), arrayOf(listOf("de", "en")[index]))
    override fun getSubtitleProperty(index: Int) = VOOSMPAssetProperty(arrayOf("language"), arrayOf("de"))
    override fun getPlayingAsset() = selection
    override fun getCurrentSelection() = selection
    override fun selectVideo(index: Int) { selection = VOOSMPAssetIndex(index, selection.audioIndex, selection.subtitleIndex) }
    override fun selectAudio(index: Int) { selection = VOOSMPAssetIndex(selection.videoIndex, index, selection.subtitleIndex) }
    override fun selectSubtitle(index: Int) { selection = VOOSMPAssetIndex(selection.videoIndex, selection.audioIndex, index) }
    override fun enableSubtitle(enable: Boolean) { subtitles = enable }
}
