// Stand-in for VOCommonPlayerImpl of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
// A plain stand-in for the renderer: it decodes and draws nothing. It keeps the player's state, sends the
// listener the events a player sends (from its own thread) and reports positions from the clock. It does
// not read the stream, so it knows no tracks and no length: every opened stream is treated as live, its
// window starting when the open finished and growing with the clock.
// The licence check stays: open() plays nothing unless the licence file voVidDec.dat is in the directory
// given to setLicenseFilePath; without it, it sends VO_OSMP_CB_INVALID_LICENSE instead of opening.
package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import com.visualon.OSMPPlayer.*;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.*;
import com.visualon.OSMPUtils.voSurfaceView;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.*;
import static com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE.*;
import static com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE.*;

public class VOCommonPlayerImpl implements VOCommonPlayer, VOCommonPlayerStatus, VOCommonPlayerAnalytics {
    private static final VOOSMPAssetIndex AUTO = new VOOSMPAssetIndex(-1, -1, -1);
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VOCommonPlayerImpl events");
        t.setDaemon(true);
        return t;
    });
    private volatile VOCommonPlayerListener listener;
    private VO_OSMP_STATE state = VO_OSMP_STATE_UNINITIALIZED, beforeSuspend;
    private VO_OSMP_ASPECT_RATIO aspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private String licensePath;
    // Wall-clock time the window starts (0 = nothing open), position at 'since', and the wall-clock time
    // the position started advancing (-1 = frozen).
    private long windowStart, base, since = -1;

    private synchronized void send(VO_OSMP_CB_EVENT_ID id, int param1) {
        if (!events.isShutdown()) events.execute(() -> {
            VOCommonPlayerListener l = listener;
            if (l != null) l.onVOEvent(id, param1, 0, null);
        });
    }

    private synchronized void setState(VO_OSMP_STATE s) {
        if (state == s) return;
        state = s;
        send(VO_OSMP_CB_PLAYER_STATE_CHANGED, s.getValue());
    }

    private synchronized void freeze() {
        base = getPosition();
        since = -1;
    }

    private boolean opened() {
        return state.compareTo(VO_OSMP_STATE_OPENED) >= 0 && state.compareTo(VO_OSMP_STATE_SUSPENDED) <= 0;
    }

    @Override public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) { return VO_OSMP_ERR_NONE; }
    @Override public String getVersion(VO_OSMP_MODULE_TYPE module) { return "stand-in"; }
    @Override public synchronized void setLicenseFilePath(String path) { licensePath = path; }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return VO_OSMP_ERR_NONE; }
    @Override public void setOnEventListener(VOCommonPlayerListener listener) { this.listener = listener; }

    /** Opens asynchronously: OPENING now, then OPENED and VO_OSMP_CB_OPEN_FINISHED from the event thread. */
    @Override
    public synchronized VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (state != VO_OSMP_STATE_UNINITIALIZED) return VO_OSMP_ERR_WRONG_STATE;
        File licence = licensePath == null ? null : new File(licensePath, "voVidDec.dat");
        if (licence == null || !licence.isFile() || !licence.canRead()) {
            send(VO_OSMP_CB_INVALID_LICENSE, 0);
            return VO_OSMP_ERR_NONE;
        }
        setState(VO_OSMP_STATE_OPENING);
        send(VO_OSMP_CB_BUFFERING_START, 0);
        events.execute(() -> {
            synchronized (this) {
                if (state != VO_OSMP_STATE_OPENING) return;
                windowStart = System.currentTimeMillis();
                base = 0;
                setState(VO_OSMP_STATE_OPENED);
                send(VO_OSMP_CB_OPEN_FINISHED, VO_OSMP_ERR_NONE.getValue());
            }
        });
        return VO_OSMP_ERR_NONE;
    }

    /** Plays from OPENED, STOPPED, PAUSED or SUSPENDED; the first frame after open or stop sends render start. */
    @Override
    public synchronized VO_OSMP_RETURN_CODE start() {
        if (!opened()) return VO_OSMP_ERR_WRONG_STATE;
        boolean firstFrame = state == VO_OSMP_STATE_OPENED || state == VO_OSMP_STATE_STOPPED;
        if (since < 0) since = System.currentTimeMillis();
        setState(VO_OSMP_STATE_PLAYING);
        if (firstFrame) {
            send(VO_OSMP_CB_BUFFERING_STOP, 0);
            send(VO_OSMP_CB_VIDEO_RENDER_START, 0);
            send(VO_OSMP_CB_AUDIO_RENDER_START, 0);
        }
        return VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized void pause() {
        if (state != VO_OSMP_STATE_PLAYING) return;
        freeze();
        setState(VO_OSMP_STATE_PAUSED);
    }

    @Override
    public synchronized void stop() {
        if (!opened()) return;
        freeze();
        setState(VO_OSMP_STATE_STOPPED);
    }

    @Override
    public synchronized void close() {
        if (state == VO_OSMP_STATE_DESTROYED) return;
        windowStart = base = 0;
        since = -1;
        setState(VO_OSMP_STATE_UNINITIALIZED);
    }

    @Override
    public synchronized void destroy() {
        listener = null;
        close();
        state = VO_OSMP_STATE_DESTROYED;
        events.shutdown();
    }

    /** Hides the video; with keepAudio the playback (and so the position) goes on. */
    @Override
    public synchronized void suspend(boolean keepAudio) {
        if (!opened() || state == VO_OSMP_STATE_SUSPENDED) return;
        beforeSuspend = state;
        if (!keepAudio) freeze();
        setState(VO_OSMP_STATE_SUSPENDED);
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE resume(voSurfaceView view) {
        if (state != VO_OSMP_STATE_SUSPENDED) return VO_OSMP_ERR_WRONG_STATE;
        if (beforeSuspend == VO_OSMP_STATE_PLAYING && since < 0) since = System.currentTimeMillis();
        setState(beforeSuspend);
        return VO_OSMP_ERR_NONE;
    }

    @Override public synchronized VO_OSMP_STATE getPlayerState() { return state; }
    @Override public synchronized boolean isLiveStreaming() { return windowStart != 0; }
    @Override public long getDuration() { return 0; }
    @Override public synchronized long getPosition() { return since < 0 ? base : base + System.currentTimeMillis() - since; }
    @Override public synchronized long getUTCPosition() { return windowStart == 0 ? 0 : windowStart + getPosition(); }
    @Override public long getMinPosition() { return 0; }
    @Override public synchronized long getMaxPosition() { return windowStart == 0 ? 0 : System.currentTimeMillis() - windowStart; }
    @Override public int getValidBufferDuration() { return 0; }

    /** Moves within the window [min, max]. */
    @Override
    public synchronized VO_OSMP_RETURN_CODE setPosition(long ms) {
        if (!opened()) return VO_OSMP_ERR_WRONG_STATE;
        base = Math.max(getMinPosition(), Math.min(ms, getMaxPosition()));
        if (since >= 0) since = System.currentTimeMillis();
        return VO_OSMP_ERR_NONE;
    }

    @Override public synchronized VO_OSMP_RETURN_CODE setUTCPosition(long utcMs) { return setPosition(utcMs - windowStart); }
    @Override public synchronized VO_OSMP_ASPECT_RATIO getVideoAspectRatio() { return aspectRatio; }
    @Override public synchronized void setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio) { aspectRatio = ratio; }

    // Settings that steer decoding, buffering, downloading, DRM and drawing: nothing here to apply them to.
    @Override public void setView(voSurfaceView view) {}
    @Override public void setInitialBufferingTime(int ms) {}
    @Override public void setPlaybackBufferingTime(int ms) {}
    @Override public void setInitialBitrate(int bitrate) {}
    @Override public void setSegmentDownloadRetryCount(int count) {}
    @Override public void setDRMLibrary(String libName, String apiName) {}
    @Override public void setDRMFilePath(String path) {}
    @Override public void setHTTPHeader(String name, String value) {}
    @Override public void setVolume(float volume) {}
    @Override public void setViewSize(int width, int height) {}
    @Override public void setSurfaceChangeFinished() {}
    @Override public void enableLiveStreamingDVRPosition(boolean enable) {}
    @Override public VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect) { return VO_OSMP_ERR_NONE; }
    @Override public void setBitrateThreshold(int upper, int lower) {}
    @Override public void setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE type) {}
    @Override public void enableAnalyticsDisplay(int value) {}

    // No tracks are known: counts are 0 and the selection stays automatic.
    @Override public int getVideoCount() { return 0; }
    @Override public int getAudioCount() { return 0; }
    @Override public int getSubtitleCount() { return 0; }
    @Override public VOOSMPAssetProperty getVideoProperty(int index) { return null; }
    @Override public VOOSMPAssetProperty getAudioProperty(int index) { return null; }
    @Override public VOOSMPAssetProperty getSubtitleProperty(int index) { return null; }
    @Override public VOOSMPAssetIndex getPlayingAsset() { return AUTO; }
    @Override public VOOSMPAssetIndex getCurrentSelection() { return AUTO; }
    @Override public void selectVideo(int index) {}
    @Override public void selectAudio(int index) {}
    @Override public void selectSubtitle(int index) {}
    @Override public void enableSubtitle(boolean enable) {}
    @Override public void clearSelection() {}
    @Override public void commitSelection() {}
}
