package com.ixretec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
