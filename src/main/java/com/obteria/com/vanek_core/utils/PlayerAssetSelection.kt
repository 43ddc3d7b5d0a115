package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import io.reactivex.subjects.BehaviorSubject

/**
 * Choosing the player's tracks (by index, -1: automatic or off) and sleep timer (by id).
 */
interface PlayerAssetSelection {
    fun selectVideo(index: Int)
    fun selectAudio(index: Int)
    fun selectSubtitle(index: Int)
    fun selectSleeptimer(id: Int)
    fun clearSelection()
    fun commitSelection()
    /** Publishes the current tracks and options on getPlayerAssets. */
    fun processPlayerAssets()
    fun getPlayerAssets(): BehaviorSubject<Resource<PLayerAssets>>
}
