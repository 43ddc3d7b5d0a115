package com.obteria.tvfellow.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel

// Drag helpers of RemotePlayerView: the row follows a horizontal drag (xDrag) and springs back.

/** A drag starts from rest. */
fun dragStartHandler(xDrag: MutableState<Dp>): (Offset) -> Unit = { xDrag.value = 0.dp }

/** A drag that moved the row while a channel plays stops the stream (swipe to close); the row returns. */
fun dragEndHandler(channel: ChannelData?, playerViewModel: PlayerViewModel, xDrag: MutableState<Dp>): () -> Unit = {
    if (xDrag.value != 0.dp) {
        channel?.let { playerViewModel.stopPlayer() }
    }
    xDrag.value = 0.dp
}

/** A cancelled drag puts the row back. */
fun dragCancelHandler(xDrag: MutableState<Dp>): () -> Unit = { xDrag.value = 0.dp }

/** The row moves by the horizontal part of each drag step. */
fun dragHandler(scope: PointerInputScope, xDrag: MutableState<Dp>): (PointerInputChange, Offset) -> Unit = { change, dragAmount ->
    change.consume()
    xDrag.value += scope.run { dragAmount.x.toDp() }
}
