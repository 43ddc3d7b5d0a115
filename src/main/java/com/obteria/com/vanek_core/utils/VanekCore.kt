package com.obteria.com.vanek_core.utils

/**
 * The core's process-wide settings: the build flavour the app started with.
 */
class VanekCore private constructor(val buildFlavor: BuildFlavor) {
    companion object {
        @get:JvmName("defaultInstance")
        @JvmStatic
        var default: VanekCore? = null
            private set

        @JvmStatic
        fun getDefault(): VanekCore? = default

        @JvmStatic
        fun initialize(buildFlavor: BuildFlavor) {
            default = VanekCore(buildFlavor)
        }
    }
}

/**
 * What differs between the app's flavours: the provider's domain, ids, and the login screen.
 */
interface BuildFlavor {
    val appHeaderId: String
    val domain: String
    val flavorString: String
    val hasQrScanner: Boolean
    val worldId: String
    val isTV: Boolean
    val imprintUrl: String
    val saveLoginByDefault: Boolean
    val getLoginLogoResource: Int
}

/**
 * Whether a stream may be watched: fully, only in SD, or not at all.
 */
enum class Right { ALLOWED, ONLY_SD, NOT_ALLOWED }

object Constants {
    const val LICENSE_CHECK_INITIAL_DELAY = 60_000L
    const val LICENSE_CHECK_INTERVAL = 60_000L
}
