/*
 * Turns the result of the next-program lookup into a non-live TV stream request and publishes it
 * on manager.requestedStreamContent. Success and failure publish the same content except for
 * nextProgram, which is the found program or null. A failed lookup therefore still lets the
 * current program be requested with the prepared loadStream.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

import io.reactivex.Single

import kotlin.jvm.internal.Ref

import timber.log.Timber

internal class ProgramStreamCallback(
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val manager: StreamingManager,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val loadStream: Single<StreamObject>,
    private val progress: Int,
    private val isAlreadyProofed: Boolean
): ((ProgramEntry.Epg?, Throwable?) -> Unit) {
    override fun invoke(response: ProgramEntry.Epg?, e: Throwable?) {
        // Logs the current program id at error level on every invocation, whatever the outcome.
        Timber.e(program.element.id.toString())
        response?.let {
            // The channel and program are read from their Ref holders at this point, so they
            // reflect any change made after this callback was built.
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = ch.element,
                    program = program.element,
                    live = false,
                    loadStream = loadStream,
                    nextProgram = response,
                    progress = progress,
                    isAlreadyProofed = isAlreadyProofed
                )
            )
        }

        e?.let {
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = ch.element,
                    program =  program.element,
                    live = false,
                    loadStream = loadStream,
                    nextProgram = null,
                    progress = progress,
                    isAlreadyProofed =  isAlreadyProofed
                )
            )
        }
    }
}
