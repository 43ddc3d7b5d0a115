package com.obteria.tvfellow.player

import android.content.Context

import com.google.android.exoplayer2.ui.StyledPlayerView

private class AdPlayerViewFactory(private val adPlayerView: StyledPlayerView) : Function1<Context, StyledPlayerView> {
    /**
     * The context is ignored, so every call returns the same prebuilt view.
     */
    override fun invoke(it: Context): StyledPlayerView {
        adPlayerView.apply {
            useController = false
            useArtwork = false
        }
        return adPlayerView
    }
}
