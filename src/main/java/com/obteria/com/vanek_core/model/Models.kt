package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Content that can be ordered in a mixed result list, e.g. search results.
 */
interface IContentType {
    fun getSorter(): Int
}

/**
 * What a login is sent with (UserRepository.login).
 */
interface ObteriaToken

/**
 * Sent to the server at launch; system "Android TV" selects the TV launch path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class DeviceInfo(val manufacturer: String?, val packageName: String?, val sdkVersion: String?,
                      val appVersion: String?, val model: String?, val system: String?)

/**
 * The provider's colour scheme, as "#AARRGGBB" or "#RRGGBB" strings; a null colour keeps the app's
 * default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProviderColors(val primary: String? = null, val primaryText: String? = null,
                          val accent: String? = null, val accentText: String? = null,
                          val windowBackground: String? = null, val windowBackgroundText: String? = null,
                          val cellBackground: String? = null, val cellBackgroundText: String? = null,
                          val pvrColor: String? = null, val pvrColorText: String? = null) {
    /**
     * True when no colour is set, as for EMPTY().
     */
    @JsonIgnore
    fun isEmpty() = this == EMPTY()

    companion object {
        fun EMPTY() = ProviderColors()
    }
}

/**
 * Colours of the TV flavour's message screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ExtendedColors(val messageView: MessageViewColors = MessageViewColors(),
                          val messageInbox: MessageInboxColors = MessageInboxColors())

@JsonIgnoreProperties(ignoreUnknown = true)
class MessageViewColors

@JsonIgnoreProperties(ignoreUnknown = true)
class MessageInboxColors
