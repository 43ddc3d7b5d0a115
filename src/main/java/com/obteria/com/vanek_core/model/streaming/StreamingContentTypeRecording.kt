/*
 * Wraps a recorded programme as a playable streaming item. When the player asks for the stream,
 * the supplied loader's result gets the saved resume position and is wrapped as a successful
 * Resource. Rating, adult flag, channel and duration are read straight from the recording on each
 * access. Two instances count as equal when their recordings share an id.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording

import io.reactivex.Single

class StreamingContentTypeRecording(val recording: Recording,
                                    private val streamPosition: Int,
                                    override val loadStream: Single<StreamObject>?,
                                    val nextRecording: Recording?,
                                    autoStarted: Boolean = false,
                                    shouldBeStarted: Boolean = true,
                                    doNotDisturbUserFlow : Boolean = false,
                                    isRetry: Boolean = false) : StreamingContentType(loadStream,
                                                                                     autoStarted,
                                                                                     streamPosition,
                                                                                     shouldBeStarted,
                                                                                     doNotDisturbUserFlow,
                                                                                     isRetry = isRetry) {
    private val TAG = javaClass.name
    
    /**
     * Returns null when no loader was supplied. Otherwise nothing runs until subscription, and the
     * emitted StreamObject is changed in place so its progress holds streamPosition before it is
     * wrapped.
     */
    override fun accessStream(): Single<Resource<StreamObject>>? {
        return loadStream?.let { single ->
            single.map {
               it.also{it.progress = streamPosition}
                .let{streamObject->
                   Resource.success(streamObject)}}
        }
    }
    
    override val parentalRating: Int get() {
        // Yields -1 when the recording carries no rating.
        return recording.parentalRating ?: -1
    }
    
    override val isAdult: Boolean get() {
        // A recording without a channel is treated as not adult.
        return recording.channel?.adult ?: false
    }
    
    override val channelData: ChannelData? get() {
        return recording.channel
    }
    
    override val duration: Long get() {
        // The duration is converted to Long before multiplying, so large values cannot overflow
        // Int. For example, 90 yields 90000.
        return recording.duration .toLong()* 1000
    }
    
    override fun equals(other: Any?): Boolean {
        // Only recording.id is compared, so wrappers with different positions or next recordings
        // still count as equal, in line with hashCode below.
        return other is StreamingContentTypeRecording && this.recording.id == other.recording.id
    }
    
    override fun hashCode(): Int {
        return recording.id.hashCode()
    }
}
