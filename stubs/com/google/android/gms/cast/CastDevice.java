package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's CastDevice: a receiver device.
 */
public class CastDevice {
}
