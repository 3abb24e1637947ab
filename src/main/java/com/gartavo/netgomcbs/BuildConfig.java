package com.gartavo.netgomcbs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
