package com.Lanberex.Sentinel4;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
