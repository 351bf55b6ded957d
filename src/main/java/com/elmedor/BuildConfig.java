package com.elmedor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
