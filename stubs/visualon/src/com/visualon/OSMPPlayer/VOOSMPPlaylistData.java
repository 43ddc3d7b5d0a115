// Stand-in for VOOSMPPlaylistData of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** A playlist's raw bytes, sent with VO_OSMP_SRC_ADAPTIVE_STREAMING_PLAYLIST_INFO. */
public class VOOSMPPlaylistData {
    private final byte[] data;

    public VOOSMPPlaylistData(byte[] data) { this.data = data; }

    public byte[] getData() { return data; }
}
