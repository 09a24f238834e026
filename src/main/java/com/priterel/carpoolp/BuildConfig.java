package com.priterel.carpoolp;

/** Written by hand: without the Android Gradle plugin nothing generates it. */
public final class BuildConfig {
    public static final String FLAVOR = "passenger";
}
