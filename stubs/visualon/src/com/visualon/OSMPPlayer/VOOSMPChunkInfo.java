// Stand-in for VOOSMPChunkInfo of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** A downloaded media segment, sent with VO_OSMP_SRC_ADAPTIVE_STREAMING_CHUNK_DOWNLOADED. */
public class VOOSMPChunkInfo {
    private final String rootURL, url;
    private final long duration, timeScale, downloadSize, downloadTime;

    /** duration in timeScale units per second, downloadSize in bytes, downloadTime in ms. */
    public VOOSMPChunkInfo(String rootURL, String url, long duration, long timeScale, long downloadSize, long downloadTime) {
        this.rootURL = rootURL;
        this.url = url;
        this.duration = duration;
        this.timeScale = timeScale;
        this.downloadSize = downloadSize;
        this.downloadTime = downloadTime;
    }

    public String getRootURL() { return rootURL; }
    public String getUrl() { return url; }
    public long getDuration() { return duration; }
    public long getTimeScale() { return timeScale; }
    public long getDownloadSize() { return downloadSize; }
    public long getDownloadTime() { return downloadTime; }
}
