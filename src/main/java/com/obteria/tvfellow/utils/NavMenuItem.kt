package com.obteria.tvfellow.utils

import androidx.annotation.DrawableRes
import com.obteria.tvfellow.R
import java.io.Serializable

/** One tab of the bottom navigation: its screen type, title and icon. */
class NavMenuItem(val type: NavMenuType, val title: String, @DrawableRes val icon: Int) : Serializable {

    /** The tab screens, each with its bottom-navigation item id. */
    enum class NavMenuType(val itemId: Int) {
        EPG(R.id.nav_epg),
        MATRIX(R.id.nav_matrix),
        SEARCH(R.id.nav_search),
        PVR(R.id.nav_pvr),
        SETTINGS(R.id.nav_settings);

        companion object {
            fun fromItemId(itemId: Int): NavMenuType? = values().firstOrNull { it.itemId == itemId }
        }
    }
}
