// Stand-in for VOOSMPOpenParam of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** Parameters of VOCommonPlayer.open. */
public class VOOSMPOpenParam {
    private Object drmLicenseManager;
    private int decoderType;

    public Object getDrmLicenseManager() { return drmLicenseManager; }
    public void setDrmLicenseManager(Object drmLicenseManager) { this.drmLicenseManager = drmLicenseManager; }
    /** VO_OSMP_DECODER_TYPE values OR-ed together. */
    public int getDecoderType() { return decoderType; }
    public void setDecoderType(int decoderType) { this.decoderType = decoderType; }
}
