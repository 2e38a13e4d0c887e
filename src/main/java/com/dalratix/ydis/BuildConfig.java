package com.dalratix.ydis;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
