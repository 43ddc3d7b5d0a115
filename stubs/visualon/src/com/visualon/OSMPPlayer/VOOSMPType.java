// Stand-in for VOOSMPType of the VisualOn OSMP player SDK (proprietary, not served); not the real library.
// Only the constants the app names; the app compares states by order, so VO_OSMP_STATE keeps its order.
package com.visualon.OSMPPlayer;

public class VOOSMPType {
    /** The constant at index i of all, or null when out of range. */
    static <E> E at(E[] all, int i) {
        return i >= 0 && i < all.length ? all[i] : null;
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED, VO_OSMP_STATE_OPENING, VO_OSMP_STATE_OPENED, VO_OSMP_STATE_STOPPED,
        VO_OSMP_STATE_PLAYING, VO_OSMP_STATE_PAUSED, VO_OSMP_STATE_SUSPENDED, VO_OSMP_STATE_DESTROYED, VO_OSMP_STATE_MAX;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE, VO_OSMP_ERR_WRONG_STATE;
        public int getValue() { return ordinal(); }
    }

    /** Exactly these four: the app cycles through them with an exhaustive when. */
    public enum VO_OSMP_DISPLAY_TYPE {
        VO_OSMP_DISPLAY_NULL, VO_OSMP_DISPLAY_PLAYER, VO_OSMP_DISPLAY_SOURCE, VO_OSMP_DISPLAY_RENDER;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_DISPLAY_TYPE valueOf(int value) { return at(values(), value); }
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_11, VO_OSMP_RATIO_43, VO_OSMP_RATIO_169, VO_OSMP_RATIO_2331, VO_OSMP_RATIO_AUTO;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_ASPECT_RATIO valueOf(int value) { return at(values(), value); }
    }

    /** Bit flags, OR-ed together by the caller. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED, VO_OSMP_DEC_AUDIO_MEDIACODEC;
        public int getValue() { return 1 << ordinal(); }
    }

    public enum VO_OSMP_SRC_VERIFICATION_FLAG {
        VO_OSMP_SRC_VERIFICATION_REQUEST_STRING;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

    public enum VO_OSMP_MODULE_TYPE { VO_OSMP_MODULE_TYPE_SDK }

    public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

    public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }

    public enum VO_OSMP_ZOOM_MODE { VO_OSMP_ZOOM_LETTERBOX }
}
