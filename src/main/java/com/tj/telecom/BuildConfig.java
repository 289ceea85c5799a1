package com.tj.telecom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
