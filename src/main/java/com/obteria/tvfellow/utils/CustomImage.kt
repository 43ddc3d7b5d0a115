package com.obteria.tvfellow.utils

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * Draws image in the way an ImageView with scaleType would: FIT_* and CENTER_INSIDE fit it (the
 * latter never enlarging), CENTER_CROP fills and crops, FIT_XY stretches, CENTER keeps its size;
 * FIT_START/FIT_END align to the start/end.
 */
@Composable
fun CustomImage(image: Bitmap, modifier: Modifier = Modifier, scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER) {
    val (contentScale, alignment) = when (scaleType) {
        ImageView.ScaleType.CENTER_CROP -> ContentScale.Crop to Alignment.Center
        ImageView.ScaleType.FIT_XY -> ContentScale.FillBounds to Alignment.Center
        ImageView.ScaleType.CENTER -> ContentScale.None to Alignment.Center
        ImageView.ScaleType.CENTER_INSIDE -> ContentScale.Inside to Alignment.Center
        ImageView.ScaleType.FIT_START -> ContentScale.Fit to Alignment.TopStart
        ImageView.ScaleType.FIT_END -> ContentScale.Fit to Alignment.BottomEnd
        else -> ContentScale.Fit to Alignment.Center
    }
    Image(
        bitmap = image.asImageBitmap(),
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        alignment = alignment
    )
}
