// Stand-in for VOCommonPlayerAnalytics of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** The on-screen analytics overlay. */
public interface VOCommonPlayerAnalytics {
    void enableAnalyticsDisplay(int value);
    void setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE type);
}
