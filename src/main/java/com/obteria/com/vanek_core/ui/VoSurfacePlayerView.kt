package com.obteria.com.vanek_core.ui

import android.content.Context
import com.visualon.OSMPUtils.voSurfaceView

/**
 * The surface the VisualOn player renders the stream into.
 */
class VoSurfacePlayerView(context: Context) : voSurfaceView(context)
