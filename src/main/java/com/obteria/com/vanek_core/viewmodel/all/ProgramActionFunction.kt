/*
 * Chooses how a program's stream is requested once the next program is known. The normal path
 * builds a regular stream request that keeps the session alive according to
 * manager.infinitePlaylist, and the instant-restart path builds an instant-restart request
 * instead. Either way loadNextProgram is subscribed with a callback that receives that request.
 * The subscription is added to manager.compositeDisposable, so it is disposed together with the
 * manager's others.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Single
import io.reactivex.rxkotlin.addTo

import kotlin.jvm.internal.Ref

/**
 * The Ref holders are read only inside invoke, so the requests use whatever their element holds at
 * that moment, not at construction.
 */
internal class ProgramActionFunction(
    private val instantRestart: Ref.BooleanRef,
    private val manager: StreamingManager,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val loadNextProgram: Single<ProgramEntry.Epg>,
    private val additionalAction: () -> Unit,
    private val progress: Int,
    private val isAlreadyProofed: Boolean
): (() -> Any) {
    override fun invoke(): Any {
        return if (!instantRestart.element) {
            val loadStream =
                manager.apiService.getTvStreamObject(
                    channelId = ch.element.id,
                    programId = program.element.id.toString(),
                    keepSessionAlive = manager.infinitePlaylist
                )

            loadNextProgram.subscribe(
                ProgramStreamCallback(
                    program = program,
                    manager = manager,
                    ch = ch,
                    loadStream = loadStream,
                    progress = progress,
                    isAlreadyProofed = isAlreadyProofed
                )
            )
                .addTo(manager.compositeDisposable)

            // Runs right after the subscription is placed, and only on the normal path. Its Unit
            // is what invoke returns here, while the instant-restart branch returns the Disposable
            // from addTo, hence the Any return type.
            additionalAction()
        } else {
            // Instant Restart
            loadNextProgram.subscribe(
                ProgramInstantRestartCallback(
                    progress = progress,
                    program = program,
                    manager = manager,
                    ch = ch,
                    loadStream =  manager.apiService.getTvStreamObjectInstantRestart(
                        channelId = ch.element.id,
                        programId = program.element.id.toString()
                    )
                )
            ).addTo(manager.compositeDisposable)
        }
    }
}
