// Stand-in for voSurfaceView of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPUtils;

import android.content.Context;
import android.view.SurfaceView;

/** The surface the player renders into: a plain SurfaceView. */
public class voSurfaceView extends SurfaceView {
    public voSurfaceView(Context context) {
        super(context);
    }
}
