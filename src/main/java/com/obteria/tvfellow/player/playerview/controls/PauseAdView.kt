/*
 * Draws the pause ad centred over the player when the state holds a PauseAd. The ad is a
 * Glide-loaded image with a coloured frame, and it can carry a tap that opens a link and a skip
 * label.
 */
package com.obteria.tvfellow.player.playerview.controls

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.gt12.Ad
import com.obteria.com.vanek_core.model.gt12.PauseAd
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import timber.log.Timber

/**
 * The pause ad: its image over the paused stream, framed in [color]; a tap opens its
 * call-to-action link. A skippable one shows the skip label (a double tap hides it).
 */
@Composable
fun PauseAdView(color: Color, ad: State<Ad?>) {
    // Any other ad type, or no ad, draws nothing.
    val pauseAd = ad.value as? PauseAd ?: return
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Takes half the width. The 2 dp padding over the colour background forms the frame.
        var imageModifier = Modifier
            .fillMaxWidth(0.5f)
            .background(color)
            .padding(2.dp)
        // Only a non-empty link makes the image clickable.
        pauseAd.ctaLink?.takeIf { it.isNotEmpty() }?.let { link ->
            imageModifier = imageModifier.clickable {
                try {
                    // NEW_TASK is needed when the composition's context is not an activity.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    // A link that no app can open, or a malformed one, is logged instead of
                    // crashing.
                    Timber.e(e)
                }
            }
        }
        GlideImage(
            imageModel = { pauseAd.url },
            modifier = imageModifier,
            imageOptions = ImageOptions(contentScale = ContentScale.Fit)
        )
        if (pauseAd.showSkipButton) {
            Box(modifier = Modifier.fillMaxSize().padding(bottom = 30.dp), contentAlignment = Alignment.BottomEnd) {
                // Passes no action, so the label shows but does nothing when tapped.
                AdButton(label = getLabel(Label.txt_skip))
            }
        }
    }
}
