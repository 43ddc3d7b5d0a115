package com.obteria.com.vanek_core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Compose helpers the UI imports from the core: unit conversions by the display's density,
// ARGB ints as Compose colours, the activity behind a context, and the core's text styles.

private val density: Float get() = Resources.getSystem().displayMetrics.density

/** The activity this context is or wraps, or null. */
fun Context.getActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/** Pixels as a plain number of dp. */
fun Int.pxToDp(): Float = this / density

/** Pixels as [Dp]. */
@JvmName("pxToDpOf")
fun pxToDp(px: Int): Dp = (px / density).dp

/** Pixels as a number of dp (`size.width.toDp.dp`). */
val Int.toDp: Float get() = this / density

/** [Dp] as pixels. */
fun dpToPx(dp: Dp): Float = dp.value * density

/** An ARGB colour int as a Compose colour. */
fun Int.toComposeColor(): Color = Color(this)

@JvmName("toComposeColorOf")
fun toComposeColor(color: Int): Color = Color(color)

/** The core's text styles for Compose screens. */
object CustomTypography {
    val headline = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val title2 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
    val listLarge = TextStyle(fontSize = 18.sp)
    val bodyLarge = TextStyle(fontSize = 16.sp)
    val body = TextStyle(fontSize = 14.sp)
    val bodyMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val bodySmall = TextStyle(fontSize = 12.sp)
    val smallBody = TextStyle(fontSize = 12.sp)
}
