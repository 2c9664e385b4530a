package com.zalrotix.eshop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
