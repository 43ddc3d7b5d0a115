package com.obteria.com.vanek_core.model.gt12

/**
 * The ad state Gt12AdManager emits and the player screen shows.
 */
sealed class Ad

/**
 * A video ad played over the stream on the ad ExoPlayer; the stream's controls and seeking wait
 * for it.
 */
sealed class NonLinearAd : Ad()

/**
 * isCommercial: the ad has a description (its place in the pod); startOffsetSeconds: seconds left
 * of the pod.
 */
class PrerollAd(val isCommercial: Boolean, val startOffsetSeconds: Int) : NonLinearAd()

/**
 * skipOffsetSeconds: seconds until the ad can be skipped, 0 now, -1 never; ad adIndex of adCount
 * in the ad block.
 */
class FastForwardAd(val isCommercial: Boolean, val skipOffsetSeconds: Int, val adIndex: Int, val adCount: Int) :
    NonLinearAd()

/**
 * The image url shown while paused and the link its click leads to.
 */
class PauseAd(val showSkipButton: Boolean, val url: String, val ctaLink: String?) : Ad()

/**
 * No ad; afterAd is true when it ends an ad that was shown.
 */
class HideAd(val afterAd: Boolean = false) : Ad()

/**
 * The position lies in an ad block of the stream.
 */
class TopProductAd : Ad()

enum class AdType { Preroll, FastForward, Pause, None }
