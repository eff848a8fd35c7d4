package com.valteno.android.alertworks;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
