package com.obteria.tvfellow.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

// Content of the OK button in the message detail view
internal val okButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = getLabel(Label.txt_ok),
        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
        color = ColorManager.accentText().toComposeColor(),
        style = MobileCustomTypography.body
    )
}
