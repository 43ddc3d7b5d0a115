// Stand-in for VOCommonPlayer of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import com.visualon.OSMPPlayer.VOOSMPType.*;
import com.visualon.OSMPUtils.voSurfaceView;

/** The player: only the members the app calls. Positions are in milliseconds. */
public interface VOCommonPlayer {
    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);
    String getVersion(VO_OSMP_MODULE_TYPE module);
    /** Directory that holds the licence file voVidDec.dat. */
    void setLicenseFilePath(String path);
    void setInitialBufferingTime(int ms);
    void setPlaybackBufferingTime(int ms);
    void setInitialBitrate(int bitrate);
    void setSegmentDownloadRetryCount(int count);
    void setDRMLibrary(String libName, String apiName);
    void setDRMFilePath(String path);
    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);
    void setView(voSurfaceView view);
    void setOnEventListener(VOCommonPlayerListener listener);
    void setHTTPHeader(String name, String value);
    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);
    VO_OSMP_RETURN_CODE start();
    void pause();
    void stop();
    void close();
    void destroy();
    void suspend(boolean keepAudio);
    VO_OSMP_RETURN_CODE resume(voSurfaceView view);
    VO_OSMP_STATE getPlayerState();
    boolean isLiveStreaming();
    long getDuration();
    long getPosition();
    long getUTCPosition();
    long getMinPosition();
    long getMaxPosition();
    VO_OSMP_RETURN_CODE setPosition(long ms);
    VO_OSMP_RETURN_CODE setUTCPosition(long utcMs);
    void setVolume(float volume);
    void setViewSize(int width, int height);
    void setSurfaceChangeFinished();
    VO_OSMP_ASPECT_RATIO getVideoAspectRatio();
    void setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio);
    void enableLiveStreamingDVRPosition(boolean enable);
    VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE mode, Rect rect);
    void setBitrateThreshold(int upper, int lower);
    void setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE type);
    int getVideoCount();
    int getAudioCount();
    int getSubtitleCount();
    VOOSMPAssetProperty getVideoProperty(int index);
    VOOSMPAssetProperty getAudioProperty(int index);
    VOOSMPAssetProperty getSubtitleProperty(int index);
    VOOSMPAssetIndex getPlayingAsset();
    VOOSMPAssetIndex getCurrentSelection();
    void selectVideo(int index);
    void selectAudio(int index);
    void selectSubtitle(int index);
    void enableSubtitle(boolean enable);
    void clearSelection();
    void commitSelection();
}
