package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

/**
 * The recordings listed beside the player; no screen uses it yet.
 */
class PlayerRecordingViewModel(
    recordingRepository: RecordingRepository,
    channelDataRepository: ChannelDataRepository,
    streamingManager: StreamingManager
) : ViewModel()
