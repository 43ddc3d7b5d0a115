package com.obteria.tvfellow.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.CustomTypography

/**
 * Shows an error message with one action button. The same onRetryClicked callback serves both
 * retry and unlock; only the label differs.
 */
@Composable
fun PlayerErrorView(
    throwable: Throwable,
    type: StreamingContentType?,
    onRetryClicked: () -> Unit
) {
    // A null message falls back to the unknown-error label. A message that matches neither case
    // below is shown exactly as it is.
    var errorMessage = throwable.localizedMessage ?: getLabel(Label.txt_streaming_error_unknown)
    var buttonLabel = getLabel(Label.txt_try_again)
    // Locked content gets its own message and an unlock action instead of a retry
    when (throwable.localizedMessage) {
        "PARENTAL_LOCKED_ERROR" -> {
            errorMessage =
                getLabel(Label.txt_parental_locked_content, "${type?.getParentalRating()}")
            buttonLabel = getLabel(Label.txt_parentalcontrol_unlock)
        }

        "ADULT_LOCKED_ERROR" -> {
            errorMessage = getLabel(Label.txt_adult_locked_content)
            buttonLabel = getLabel(Label.txt_parentalcontrol_unlock)
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = errorMessage,
            color = Color.White,
            style = CustomTypography.bodyLarge
        )
        // The padding sits on the inner Text, so the whole padded grey area is the click target.
        Box(
            Modifier
                .background(Color.DarkGray)
                .clickable {
                    onRetryClicked.invoke()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 12.dp),
                text = buttonLabel,
                color = Color.White,
                style = CustomTypography.bodyMedium
            )
        }
    }
}
