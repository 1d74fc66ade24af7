package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Cast SDK's MediaMetadata: the title and images shown by the receiver.
 */
public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final Map<String, String> values = new HashMap<String, String>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
