package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository

/**
 * Hands the recording (and its channel) chosen in a list to the recording detail page.
 */
class SharedRecordingViewModel(recordingRepository: RecordingRepository) : ViewModel() {
    val sharedRecording = MutableLiveData<Pair<Recording, ChannelData?>>()
}
