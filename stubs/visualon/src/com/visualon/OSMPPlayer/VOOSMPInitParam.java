// Stand-in for VOOSMPInitParam of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

import android.content.Context;

/** Parameters of VOCommonPlayer.init. */
public class VOOSMPInitParam {
    private Context context;
    private String libraryPath;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getLibraryPath() { return libraryPath; }
    public void setLibraryPath(String libraryPath) { this.libraryPath = libraryPath; }
}
