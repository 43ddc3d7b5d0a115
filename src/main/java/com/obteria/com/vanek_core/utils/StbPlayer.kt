package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * The user's set-top box as the player: it plays by itself, the screen shows it is connected.
 */
class StbPlayer @Inject constructor(streamingManager: StreamingManager) : BasePlayer(streamingManager) {
    val remoteDevice: Subject<RemoteDevice> = BehaviorSubject.create()
    override val remoteDeviceName: Observable<String> = remoteDevice.map { it.name.orEmpty() }
}
