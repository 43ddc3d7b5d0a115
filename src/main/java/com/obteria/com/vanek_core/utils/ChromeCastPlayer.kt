/*
 * Routes playback controls to the remote media client of the current cast session. While no
 * session or client is set, these controls do nothing. setCastSession supplies the session and
 * publishes the receiver's name.
 */
package com.obteria.com.vanek_core.utils

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastSession
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * Plays on a Chromecast: the stream is loaded on the receiver of the cast session.
 */
class ChromeCastPlayer @Inject constructor(streamingManager: StreamingManager) : BasePlayer(streamingManager) {
    private var session: CastSession? = null
    /**
     * Seeded with an empty name so subscribers have a value before any session is set.
     */
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")

    fun setCastSession(session: CastSession?) {
        this.session = session
        // A null session or device publishes an empty name, which also clears the name shown after
        // a disconnect.
        remoteDeviceName.onNext(session?.castDevice?.friendlyName.orEmpty())
    }

    /**
     * The position is an estimate from the receiver, and it is 0 without a client.
     */
    override val position get() = session?.remoteMediaClient?.approximateStreamPosition ?: 0L

    /** Without the stream yet, it is asked for. */
    override fun startPlayback(streamingContentType: StreamingContentType?, streamObjectResource: Resource<StreamObject>, switchedStreamDuringPlayback: Boolean) {
        (streamObjectResource.data?.let { Single.just(it) } ?: streamingContentType?.accessStream()?.map { it.data!! })?.subscribe({
            // Progress in seconds becomes the start time in milliseconds, with null or negative
            // values as 0; for example, 90 gives 90000 and -5 gives 0.
            session?.remoteMediaClient?.load(MediaLoadRequestData.Builder().setMediaInfo(MediaInfo.Builder(it.url).build())
                .setCurrentTime(maxOf(it.progress ?: 0, 0) * 1000L).build())
        }, { error.onNext(PlayerError(it)) })
    }

    override fun play() { session?.remoteMediaClient?.play() }

    override fun pause() { session?.remoteMediaClient?.pause() }

    override fun stop() { session?.remoteMediaClient?.stop() }

    /**
     * millis goes to the receiver unchanged as the seek target.
     */
    override fun setPosition(millis: Long) { session?.remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(millis).build()) }
}
