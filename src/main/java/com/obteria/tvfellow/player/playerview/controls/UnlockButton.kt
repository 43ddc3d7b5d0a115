/*
 * Shows a round, translucent lock button that clears the caller's lock flag when tapped.
 */
package com.obteria.tvfellow.player.playerview.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The one control of a locked screen: a tap unlocks it. */
@Composable
fun UnlockButton(isScreenLocked: MutableState<Boolean>) {
    // Writing false to the MutableState recomposes whatever reads isScreenLocked. The caller
    // therefore decides what appears once the screen is unlocked.
    IconButton(
        onClick = { isScreenLocked.value = false },
        modifier = Modifier.size(56.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape)
    ) {
        Icon(imageVector = Icons.Filled.Lock, contentDescription = "Unlock", tint = Color.White)
    }
}
