package com.obteria.com.vanek_core.model.rights

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.util.Label
import java.io.Serializable

/**
 * What the user's contract allows: the TV guide, search, network PVR and radio screens, and the
 * state of the replay activation the user is asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Rights(val tvGuide: Boolean? = null, val search: Boolean? = null, val pvr: Boolean? = null,
                  val radio: Boolean? = null, val replayActivation: ReplayActivation = ReplayActivation.UNUSED) {
    /**
     * The label key of the replay activation state, as the settings show it.
     */
    val replayActivationStringRes: String
        get() = if (replayActivation == ReplayActivation.ACTIVATED) Label.txt_replay_activated_date
                else Label.txt_replay_deactivated_date
}

enum class ReplayActivation { NOT_SET, ACTIVATED, DEACTIVATED, UNUSED }

/**
 * The kind of device rights are checked for; the server tells which one this app is.
 */
enum class DeviceType { MobileOtt, TvOtt }

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class EmissionDeviceType(val deviceType: DeviceType? = null)

/**
 * A program's emission rights, the bit mask as a binary string ("101" for 5). Each DeviceType has
 * four bits, counted from the lowest: bit 4 * ordinal is live, + 1 replay, + 2 instant restart,
 * + 3 network PVR; so MobileOtt uses bits 0-3 and TvOtt bits 4-7. A missing bit denies.
 */
class EmissionRights(private val binaryString: String) : Serializable {
    private fun check(deviceType: DeviceType, right: Int) =
        binaryString.getOrNull(binaryString.length - 1 - (4 * deviceType.ordinal + right)) == '1'

    fun checkLive(deviceType: DeviceType) = check(deviceType, 0)

    fun checkReplay(deviceType: DeviceType) = check(deviceType, 1)

    fun checkInstantRestart(deviceType: DeviceType) = check(deviceType, 2)

    fun checkNpvr(deviceType: DeviceType) = check(deviceType, 3)
}
