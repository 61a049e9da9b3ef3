/*
 * Wraps Android's Log so that debug, error and warning output is printed only after
 * setLogging(true) has been called; a lazily created shared instance holds the on/off flag.
 */
package com.fenrotro.cloudmusic.hxaudio.utils;

import android.util.Log;

/**
 * Log utility wapper for setting the flag to control all the logs printing
 */
public class HXLog {

    private boolean isLogging;

    private static HXLog hxLog;

    public static void d(final String tag, final String message) {
        // Until setLogging is first called the shared instance is null, so every message is
        // dropped.
        if (hxLog != null && hxLog.isLogging) {
            Log.d(tag, message);
        }
    }

    public static void e(final String tag, final String message) {
        if (hxLog != null && hxLog.isLogging) {
            Log.e(tag, message);
        }
    }

    public static void w(final String tag, final String message) {
        if (hxLog != null && hxLog.isLogging) {
            Log.w(tag, message);
        }
    }

    public static void setLogging(boolean isLogging) {
        if (hxLog == null) {
            hxLog = new HXLog();
        }
        hxLog.isLogging = isLogging;
    }
}
