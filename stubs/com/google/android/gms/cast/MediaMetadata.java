package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's MediaMetadata: the title and images shown by the receiver.
 */
public class MediaMetadata {
}
