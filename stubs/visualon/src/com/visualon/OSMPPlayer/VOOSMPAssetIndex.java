// Stand-in for VOOSMPAssetIndex of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** Track indexes of video, audio and subtitle; -1 means automatic (or none). */
public class VOOSMPAssetIndex {
    private final int videoIndex, audioIndex, subtitleIndex;

    public VOOSMPAssetIndex(int videoIndex, int audioIndex, int subtitleIndex) {
        this.videoIndex = videoIndex;
        this.audioIndex = audioIndex;
        this.subtitleIndex = subtitleIndex;
    }

    public int getVideoIndex() { return videoIndex; }
    public int getAudioIndex() { return audioIndex; }
    public int getSubtitleIndex() { return subtitleIndex; }
}
