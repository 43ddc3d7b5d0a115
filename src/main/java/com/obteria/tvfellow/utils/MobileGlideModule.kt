package com.obteria.tvfellow.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp (the typed request API the
 * screens use) in this package from it.
 */
@GlideModule
class MobileGlideModule : AppGlideModule() {
    // Only the generated module registry is used; no manifest parsing of old-style modules.
    override fun isManifestParsingEnabled(): Boolean = false
}
