package com.beltalin.easytask;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
