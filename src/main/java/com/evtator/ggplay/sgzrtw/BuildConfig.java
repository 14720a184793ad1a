package com.evtator.ggplay.sgzrtw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evtator.ggplay.sgzrtw";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "17.0.6";
    public static final int VERSION_CODE = 49;
}
