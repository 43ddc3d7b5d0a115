package com.obteria.com.vanek_core.utils

/**
 * A playback error; t null clears the error shown.
 */
data class PlayerError(val t: Throwable?)

enum class StreamCompletedEvent { INJECT_NEXT_EPG_EVENT, PLAYER_HAS_STREAM_COMPLETED_EVENT }
