/*
 * Shows one Message full-screen with no state of its own. What it draws depends only on the
 * message it is passed, and the only action is handing the OK tap back to the caller.
 * MessagesFragment passes the list's copy of the open message and a lambda that clears the
 * selection.
 */
package com.obteria.tvfellow.messages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

/**
 * One message in full: its title, its text and an OK button (labelled by okButtonLabel) that goes
 * back to the inbox.
 */
@Composable
fun MessageDetailView(message: Message, onOkClicked: () -> Unit) {
    // The column scrolls vertically, so a text longer than the screen stays reachable and the
    // button stays below it instead of being cut off.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // A missing title or text is shown as an empty string rather than skipped, so the layout
        // keeps the same order either way.
        Text(
            text = message.title ?: "",
            color = ColorManager.windowBackgroundText().toComposeColor(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = message.text ?: "",
            modifier = Modifier.padding(top = 12.dp, bottom = 16.dp),
            color = ColorManager.windowBackgroundText().toComposeColor(),
            style = MobileCustomTypography.body
        )
        // The tap runs the caller's onOkClicked lambda unchanged; the button's background follows
        // the accent colour.
        Button(
            onClick = onOkClicked,
            colors = ButtonDefaults.buttonColors(backgroundColor = ColorManager.accent().toComposeColor()),
            content = okButtonLabel
        )
    }
}
