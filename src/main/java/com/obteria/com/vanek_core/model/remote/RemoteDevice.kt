package com.obteria.com.vanek_core.model.remote

import androidx.mediarouter.media.MediaRouter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A device the user can play on: a set-top box, a Chromecast (found through route) or a mobile
 * device; currentDevice marks this one, and remoteAllowed a box the app may control.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RemoteDevice(val serial: String?, val name: String?, val type: Int, val currentDevice: Boolean? = null,
                        val remoteAllowed: Boolean = false, @JsonIgnore val route: MediaRouter.RouteInfo? = null) {
    val deviceTypeName get() = DeviceType.values().firstOrNull { it.type == type }?.name
    val isSTB get() = type == DeviceType.STB.type
    val isChromecast get() = type == DeviceType.Chromecast.type

    enum class DeviceType(val type: Int) { STB(0), Chromecast(1), Mobile(2) }
}
