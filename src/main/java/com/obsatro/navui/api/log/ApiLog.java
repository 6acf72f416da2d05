package com.obsatro.navui.api.log;

import android.util.Log;

/**
 * Logging of the API. Callers test the flags before building a message, so a disabled level
 * costs nothing.
 */
public class ApiLog {

    public static boolean debugEnabled = Log.isLoggable("NavApi", Log.DEBUG);
    public static boolean verboseEnabled = Log.isLoggable("NavApi", Log.VERBOSE);

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
