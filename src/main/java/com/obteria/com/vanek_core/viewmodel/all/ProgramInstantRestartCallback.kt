package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

import io.reactivex.Single

import kotlin.jvm.internal.Ref

/**
 * Publishes a request to play the running program from its start once the next program lookup
 * finishes; a failed lookup leaves nextProgram null.
 */
internal class ProgramInstantRestartCallback(
    private val progress: Int,
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val manager: StreamingManager,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val loadStream: Single<StreamObject>
): ((ProgramEntry.Epg?, Throwable?) -> Unit) {
    override fun invoke(response: ProgramEntry.Epg?, e: Throwable?) {
        manager.requestedStreamContent.onNext(StreamingContentTypeTv(channel = ch.element, program = program.element,
            live = false, loadStream = loadStream, nextProgram = response, progress = progress, instantRestart = true))
    }
}
