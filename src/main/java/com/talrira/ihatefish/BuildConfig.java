package com.talrira.ihatefish;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
