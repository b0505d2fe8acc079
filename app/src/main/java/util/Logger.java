package util;

import android.util.Log;

/**
 * Logcat output of the SmartPush module.
 */
public final class Logger {

    private Logger() {
    }

    /** The module's tag for a class, e.g. "SmartPush>SmartShortcut". */
    public static String makeTag(String name) {
        return "SmartPush>" + name;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
