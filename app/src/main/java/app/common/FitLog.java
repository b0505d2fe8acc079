/*
 * Gates Android logging behind two static switches: debug messages need both loggingEnabled and
 * debugLogEnabled, while errors need only loggingEnabled. loggingEnabled starts false, so nothing
 * is logged until some caller sets it.
 */
package app.common;

import android.util.Log;

public class FitLog {

    public static final int maxTagLength = 10;
    public static boolean loggingEnabled;
    public static boolean debugLogEnabled = true;

    public static void logDebug(String tag, String msg) {
        if (!loggingEnabled || !debugLogEnabled) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void logDebugThrowable(String tag, String msg, Throwable tr) {
        if (!loggingEnabled || !debugLogEnabled) {
            return;
        }
        Log.d(tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        if (!loggingEnabled) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void logErrorThrowable(String tag, String msg, Throwable tr) {
        if (!loggingEnabled) {
            return;
        }
        Log.e(tag, msg, tr);
    }

    // Prefixes the tag with the app name, trimming long tags so the result stays within 50 characters
    public static String buildTag(String originalTag) {
        // A tag of 41 characters or more keeps its first 39, giving 49 characters with the
        // 10-character prefix. A 40-character tag is kept whole, giving exactly 50.
        if (originalTag.length() > (50 - maxTagLength)) {
            return "FitWoman>>" + originalTag.substring(0, 50 - maxTagLength - 1);
        }
        return "FitWoman>>" + originalTag;
    }
}
