/*
 * Gives each listed name a fixed int id, numbered 0 to 37 in alphabetical order of the names, so
 * no two names share an id and the numbers run without gaps.
 */
package com.obteria.com.vanek_core;

public class BR {
    /**
     * _all sits first at 0 because its leading underscore sorts before every letter; the named
     * entries start at 1.
     */
    public static final int _all = 0;
    public static final int actionVisibility = 1;
    public static final int buttonText = 2;
    public static final int channel = 3;
    public static final int channeltext = 4;
    public static final int clickListener = 5;
    public static final int device = 6;
    public static final int entryNext = 7;
    public static final int entryNow = 8;
    public static final int epgMatrixFragment = 9;
    public static final int fragment = 10;
    public static final int imageBackground = 11;
    public static final int isChannelLogoVisible = 12;
    public static final int item = 13;
    public static final int localization = 14;
    public static final int logoSizeHeight = 15;
    public static final int logoSizeWidth = 16;
    public static final int logosrc = 17;
    public static final int movie = 18;
    public static final int paretal_control_error = 19;
    public static final int programEntry = 20;
    public static final int programOverviewFragment = 21;
    public static final int programPerChannelFragment = 22;
    public static final int pvrIndicatorText = 23;
    public static final int resource = 24;
    public static final int resourceId = 25;
    public static final int rights = 26;
    public static final int scaleTypeValue = 27;
    public static final int series = 28;
    public static final int showFabMenu = 29;
    public static final int showProgressOverlay = 30;
    public static final int status = 31;
    public static final int svm = 32;
    public static final int throwable = 33;
    public static final int timeListener = 34;
    public static final int timeWithDate = 35;
    public static final int user = 36;
    /**
     * These are compile-time constants, so Java copies their values into each class that reads
     * them; renumbering means recompiling all such users, or they keep the old numbers.
     */
    public static final int viewmodel = 37;
}
