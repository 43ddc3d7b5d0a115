/*
 * Wraps a TV channel and its optional EPG programme as a playable streaming item, for either live
 * or time-shifted viewing. The properties are vars, so the same instance can be pointed at another
 * programme or switched between live and catch-up. Rating, duration and seekbar bounds are
 * recomputed from the current values on every access. accessStream defers to the supplied loader
 * and stamps the emitted StreamObject's progress, using -1 for live playback.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single

import org.joda.time.DateTime

import timber.log.Timber

class StreamingContentTypeTv(var channel: ChannelData,
                             var program: ProgramEntry.Epg?,
                             var live: Boolean,
                             override val loadStream: Single<StreamObject>?,
                             var nextProgram : ProgramEntry.Epg?,
                             autoStarted: Boolean = false,
                             progress : Int,
                             shouldBeStarted: Boolean = true,
                             doNotDisturbUserFlow : Boolean = false,
                             withOutLoadingPlaylist: Boolean = false,
                             isAlreadyProofed : Boolean = false,
                             var xStreamStart: DateTime? = null,
                             var xStreamEnd: DateTime? = null,
                             var instantRestart: Boolean = false,
                             isRetry: Boolean = false) : StreamingContentType(loadStream,
                                                                              autoStarted,
                                                                              progress,
                                                                              shouldBeStarted,
                                                                              doNotDisturbUserFlow,
                                                                              isAlreadyProofed,
                                                                              withOutLoadingPlaylist,
                                                                              isRetry = isRetry){
    
    // Returns null with no loader. live is read when the Single emits, not when this method is
    // called, so changing live before subscription changes the progress that is stamped.
    override fun accessStream(): Single<Resource<StreamObject>>? {
        return loadStream?.let { single ->

            single.map {
                 Timber.e("Success, streamObject = $it")
                 it.also{it.progress = if(live) -1 else progress }
                     .let{streamObject->Resource.success(streamObject)}}
        }
    }
    
    // Rating comes from the programme, so a channel without EPG data yields -1.
    override val parentalRating: Int get() {
        return program?.parentalRating ?: -1
    }
    
    override val isAdult: Boolean get() {
        return channel.adult
    }
    
    override val channelData: ChannelData? get() {
        return channel
    }
    
    override val duration: Long get() {
        // With no programme or no programme duration the result is 0. Otherwise the duration is
        // scaled by 1000, so 3600 becomes 3600000.
        return program?.duration?.toLong()?.times(1000) ?: 0
    }
    
    override val isLiveStreaming get() = live

    // Without a programme, both seekbar bounds fall back to DateTime(0L), so start and end
    // coincide.
    override val startDateForSeekbar get() = program?.actualStartDate?.toDateTime() ?: DateTime(0L)

    override val endDateForSeekbar get() = program?.actualEndDate?.toDateTime() ?: DateTime(0L)

    override fun equals(other: Any?): Boolean {
        // Items match when they share a channel id and a programme start date. Two programme-less
        // items on the same channel also match, because both start dates are null.
        return other is StreamingContentTypeTv && this.channel.id == other.channel.id &&  program?.startDate == other.program?.startDate
    }
}
