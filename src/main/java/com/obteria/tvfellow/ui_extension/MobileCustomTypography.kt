/*
 * Holds three Compose text styles in sp, each with a line height of 5 to 6 sp above its font size
 * (20/26, 16/22, 13/18).
 */
package com.obteria.tvfellow.ui_extension

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The text styles of the app's Compose views. */
object MobileCustomTypography {
    val title2 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium, lineHeight = 26.sp)
    val body = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp)
    val smallBody = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
}
