package com.soldelor.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
