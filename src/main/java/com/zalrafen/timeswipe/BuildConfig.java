package com.zalrafen.timeswipe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
