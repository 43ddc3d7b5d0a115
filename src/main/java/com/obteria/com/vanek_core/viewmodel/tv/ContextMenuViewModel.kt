package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

/**
 * The context menu of a programme on TV; no screen uses it yet.
 */
class ContextMenuViewModel(
    streamingManager: StreamingManager,
    recordingRepository: RecordingRepository,
    uiManager: UIManager
) : ViewModel()
