package com.prilanor.tapjewels;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
