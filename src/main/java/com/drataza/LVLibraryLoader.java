/*
 * Loads the native library at most once per process behind a synchronized flag, so concurrent
 * callers share one attempt, and checks whether the hardware name matches the prefixes of a
 * supported video layer; loadLibraries is the same call as load.
 */
package com.drataza;

import android.os.Build;

import java.util.Locale;

/**
 * Loads the native engine of the player and the downloader.
 */
public final class LVLibraryLoader {
    private static final String LIBRARY_NAME = "quickplayer";
    private static boolean loaded = false;

    private LVLibraryLoader() {
    }

    public static String getLibraryName() {
        return LIBRARY_NAME;
    }

    /**
     * @return True once the engine library is loaded; false when it cannot be loaded.
     */
    public static synchronized boolean load() {
        // A failed attempt leaves loaded false, so the next call tries to load the library again.
        if (!loaded) {
            try {
                System.loadLibrary(LIBRARY_NAME);
                loaded = true;
            } catch (UnsatisfiedLinkError | SecurityException e) {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * The downloader lives in the same library as the player.
     */
    public static boolean loadLibraries() {
        return load();
    }

    /**
     * @return True on Amlogic devices, whose video layer the player can render to.
     */
    public static boolean isAmlogicSupported() {
        // Locale.US keeps the lowercasing independent of the device language; a null hardware name
        // becomes empty and matches neither prefix.
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
        return hardware.startsWith("amlogic") || hardware.startsWith("meson");
    }
}
