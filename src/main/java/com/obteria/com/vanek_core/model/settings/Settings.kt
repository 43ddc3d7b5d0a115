package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The parental control settings: fsk is the highest age rating shown without a PIN. After
 * maxUnlockTries wrong PINs input is locked for pinLockedDur minutes; failed tries are forgotten
 * after pinResetDur minutes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ParentalControlObject(val active: Boolean = false, val fsk: Int = -1, val pin: String? = null,
                                 val parentalPin: String? = null, val adultPin: String? = null,
                                 val hideAdultPin: Boolean = false, val maxUnlockTries: Int? = null,
                                 val pinLockedDur: Int? = null, val pinResetDur: Int? = null)

/**
 * An age rating level the user can choose (id -1 turns parental control off); selected marks the
 * current one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class FskLevel(val id: Int, val name: String?, val age: Int?, val selected: Boolean = false)

/**
 * Minutes a recording starts before and ends after the program.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class PrePostFix(val prefix: Int? = null, val postfix: Int? = null)

/**
 * New PINs to set; a null PIN stays as it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class PinObject(val pin: String?, val parentalPin: String?, val adultPin: String?)
