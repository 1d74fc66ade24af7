/*
 * Gates the android.util.Log debug and warning calls behind one static switch that is off by
 * default, so nothing is written until setEnabled(true).
 */
package com.drataza;

import android.util.Log;

/**
 * Log output of the player library; silent unless enabled (debug option 0).
 */
public final class Logger {
    private static boolean enabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void logWarningWithArgs(String tag, String message, Object[] args) {
        if (enabled) {
            // Formatting only when there are arguments means a message with a literal % and no
            // arguments is logged as is instead of going through String.format.
            Log.w(tag, (args == null || args.length == 0) ? message : String.format(message, args));
        }
    }
}
