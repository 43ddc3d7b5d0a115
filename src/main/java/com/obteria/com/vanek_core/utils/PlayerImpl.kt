package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

/**
 * The player before one is chosen: it plays nothing.
 */
class PlayerImpl(streamingManager: StreamingManager) : BasePlayer(streamingManager)
