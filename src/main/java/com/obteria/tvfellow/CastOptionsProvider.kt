package com.obteria.tvfellow

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.obteria.com.vanek_core.utils.PrefManager

/**
 * The Cast options named in the manifest: the provider's receiver app id, which LaunchActivity
 * stores in PrefManager (the Cast code runs only when there is one).
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId(PrefManager.getInstance(context).chromeCastAppId ?: "")
            .build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
