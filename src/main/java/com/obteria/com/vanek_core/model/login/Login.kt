package com.obteria.com.vanek_core.model.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.ObteriaToken

/**
 * A login with contract and PIN from a device of deviceType (2 mobile, 7 Fire TV, 11 Android TV)
 * in the provider's world worldId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class EmailLoginInfo(val contract: String, val pin: String, val worldId: String, val deviceName: String,
                          val deviceType: Int) : ObteriaToken

/**
 * What a login returns: the user's credentials for the Basic auth of later calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class UserCredentials(val username: String, val password: String)
