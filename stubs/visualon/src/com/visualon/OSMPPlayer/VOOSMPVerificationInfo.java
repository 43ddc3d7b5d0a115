// Stand-in for VOOSMPVerificationInfo of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** DRM verification data: a VO_OSMP_SRC_VERIFICATION_FLAG value and its string. */
public class VOOSMPVerificationInfo {
    private int dataFlag;
    private String verificationString;

    public int getDataFlag() { return dataFlag; }
    public void setDataFlag(int dataFlag) { this.dataFlag = dataFlag; }
    public String getVerificationString() { return verificationString; }
    public void setVerificationString(String verificationString) { this.verificationString = verificationString; }
}
