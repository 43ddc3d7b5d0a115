package com.obteria.com.vanek_core.model.streaming

import java.util.concurrent.TimeUnit

/**
 * One choice in the player's track and sleep-timer menus.
 */
interface AssetSelection

/**
 * The player's tracks and sleep-timer options.
 */
class PLayerAssets(val videos: List<Video>, val audio: List<Audio>, val subtitles: List<Subtitle>,
                   val sleeptimerOptions: List<SleeptimerOption>?)

/**
 * A video track; index -1 is the automatic choice. Its properties are the player's strings.
 */
class Video(val index: Int, val isPlaying: Boolean, val isSelected: Boolean) : AssetSelection {
    var codec = ""
    var bitrate = ""
    var width = ""
    var height = ""
}

class Audio(val index: Int, val isPlaying: Boolean, val isSelected: Boolean) : AssetSelection {
    var bitrate = ""
    var channelCount = ""
    var description = ""
    var language = ""
    var codec = ""
}

/**
 * A subtitle track; index -1 turns subtitles off.
 */
class Subtitle(val index: Int, val isPlaying: Boolean, val isSelected: Boolean, val label: String = "", val text: String = "",
               var type: String = "", var codec: String = "", var purpose: String = "") : AssetSelection {
    var description = ""
    var language = ""
    var audioPurposeValue = ""
}

/**
 * A sleep timer: the player is suspended timer timerUnits after it is chosen (0: no timer).
 */
data class SleeptimerOption(val id: Int, val remainingTimeInHoursSelected: Boolean, val remaingTimeInMinutesSelected: Boolean,
                            val label: String, val timer: Long = 0, val timerUnit: TimeUnit = TimeUnit.SECONDS,
                            val remainingTimeTillEnd: Boolean = false) : AssetSelection {
    var isSelectedIndex = false
    val timerDuration: Long? get() = timer
    val timeUnit get() = timerUnit
}
