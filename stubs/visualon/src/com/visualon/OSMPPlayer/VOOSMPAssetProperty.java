// Stand-in for VOOSMPAssetProperty of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
package com.visualon.OSMPPlayer;

/** Key/value properties of one track (codec, bitrate, language...); values are Strings. */
public class VOOSMPAssetProperty {
    private final String[] keys;
    private final Object[] values;

    public VOOSMPAssetProperty(String[] keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    public int getPropertyCount() { return keys.length; }
    /** Null when index is out of range. */
    public String getKey(int index) { return VOOSMPType.at(keys, index); }
    public Object getValue(int index) { return VOOSMPType.at(values, index); }
}
