/*
 * Provider configuration bound by Jackson: unknown keys are ignored and nulls are written out.
 * Nested sections default either to null or to fresh default objects. After construction, init
 * derives sdFallbackValue from the raw sdFallback string.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProviderParams(val logo: String?, val background: String?, val chromecastAppId: String? = null,
                          val tvGuide: TvGuideParams? = null, val mobileLaunchScreenLogo: String?,
                          val lcnCustomOrder: Boolean = false, val drmServer: String? = null,
                          val detailScreen: DetailScreenParams? = null, val mobileConnect: MobileConnect? = null,
                          val startScreen: StartScreen? = null, val common: Common? = null, val panel: Panel? = null,
                          val screen: Screen? = null, val widgetSettings: WidgetSettings = WidgetSettings(),
                          val useMenuBarV2: Boolean = false, val supportsOpenChannel: Boolean = false,
                          val radio: Radio = Radio(), val coverflow: Coverflow = Coverflow(),
                          val selectNearestMenuItem: Boolean = false, val hasMessaging: Boolean = false,
                          val supportsChannelSortingReset: Boolean? = null,
                          val sdFallback: String? = null, val sdFallbackActive: Boolean? = null,
                          val showEmissionRightIcons: Boolean = true, val privacyURL: String? = null) {
    /**
     * Not a constructor parameter. init only sets its starting value from sdFallback, so "Yes"
     * gives YES and "no" gives null, and it stays settable afterwards.
     */
    var sdFallbackValue: SDFallbackValue? = null

    /**
     * "yes" and "ask", in any case, map to a value. Null or any other string leaves null, and
     * sdFallbackActive plays no part.
     */
    init {
        // Initialize sdFallbackValue based on sdFallback
        this@ProviderParams.sdFallbackValue = when (this@ProviderParams.sdFallback?.lowercase()) {
            "yes" -> SDFallbackValue.YES
            "ask" -> SDFallbackValue.ASK
            else -> null
        }
    }
}
