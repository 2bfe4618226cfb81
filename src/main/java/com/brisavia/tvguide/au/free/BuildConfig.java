package com.brisavia.tvguide.au.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
