package app.imageloader;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class Logger {
    public static volatile boolean writeDebugLogs = false;
    /**
     * writeLogs gates every level; writeDebugLogs additionally gates debug.
     */
    public static volatile boolean writeLogs = true;

    public static void debug(String message, Object... args) {
        if (writeDebugLogs) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warning(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void error(Throwable throwable) {
        log(Log.ERROR, throwable, null);
    }

    public static void log(int priority, Throwable throwable, String message, Object... args) {
        if (writeLogs) {
            // Formatting runs only with arguments, so a message without them is printed verbatim,
            // percent signs included.
            if (args.length > 0) {
                message = String.format(message, args);
            }

            if (throwable != null) {
                // With no message, the throwable's own message is used; the stack trace follows on
                // the next line.
                if (message == null) {
                    message = throwable.getMessage();
                }

                message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
            }

            Log.println(priority, ImageLoader.TAG, message);
        }
    }

    public static void setWritingDebugLogs(boolean writeDebugLogs) {
        Logger.writeDebugLogs = writeDebugLogs;
    }
}
