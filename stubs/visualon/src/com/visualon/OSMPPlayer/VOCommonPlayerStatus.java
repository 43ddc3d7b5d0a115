// Stand-in for VOCommonPlayerStatus of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** Playback status; positions in milliseconds. */
public interface VOCommonPlayerStatus {
    long getUTCPosition();
    long getPosition();
    long getMinPosition();
    long getMaxPosition();
    long getDuration();
    int getValidBufferDuration();
    VOOSMPType.VO_OSMP_STATE getPlayerState();
}
