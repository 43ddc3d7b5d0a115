/*
 * Supplies the mobile build's configuration through BuildFlavor: fixed identifiers, domain, flavor
 * string and feature flags, an imprint URL read from string resources when requested, and two
 * values derived from the flavor string.
 */
package com.obteria.tvfellow

import android.content.Context

import com.obteria.com.vanek_core.utils.BuildFlavor

class MobileBuildFlavor(private val context: Context) : BuildFlavor {

    override val appHeaderId: String
        get() = "YOUR_APP_HEADER_ID"

    override val domain: String
        get() = "https://app.iptv.example"

    override val flavorString: String
        get() = "eltronatvplus"

    override val hasQrScanner: Boolean
        get() = true

    override val worldId: String
        get() = "YOUR_WORLD_ID"

    override val isTV: Boolean
        get() = false

    override val imprintUrl: String
        get() = context.getString(R.string.imprint_url)

    override val saveLoginByDefault: Boolean
        get() {
            // With flavorString fixed to "eltronatvplus", no branch matches, so this yields false.
            if (flavorString == "asaklauft" || flavorString == "luuxtv" || flavorString == "lauft") {
                return true
            }
            return false
        }

    override val getLoginLogoResource: Int
        get() {
            // With flavorString "eltronatvplus", this always returns app_icon_foreground.
            return if (flavorString == "tvfellow") {
                R.drawable.login_logo_round
            } else {
                R.drawable.app_icon_foreground
            }
        }
}
