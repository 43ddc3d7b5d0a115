/*
 * Holds two composable lambdas with the same body: each draws the filled back-arrow icon with the
 * content description "Back" and a tint taken from ColorManager's primary text color, converted to
 * a Compose color.
 */
package com.obteria.tvfellow

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import com.obteria.com.vanek_core.utils.toComposeColor

// Back arrow icons shared by the common composables
internal object ComposableSingletons {
    /**
     * ColorManager.primaryText() is called inside the lambda, so the tint is read again each time
     * the icon is composed.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowBack,
            "Back",
            tint = ColorManager.primaryText().toComposeColor()
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowBack,
            "Back",
            tint = ColorManager.primaryText().toComposeColor()
        )
    }
}
