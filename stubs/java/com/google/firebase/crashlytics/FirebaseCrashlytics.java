/*
 * STAND-IN for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which is
 * not served here. While collection is enabled it keeps the log lines and recorded exceptions that
 * the real SDK would send with a report, and writes them to the log; logs() and exceptions() read
 * them back for tests.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    /**
     * Starts false, so nothing is kept until collection is enabled, while the real SDK collects by
     * default unless the app's manifest turns it off.
     */
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        if (collectionEnabled) {
            logs.add(message);
            Log.i(TAG, message);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) {
            exceptions.add(throwable);
            Log.w(TAG, "recorded", throwable);
        }
    }

    /** For tests: log lines kept so far. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** For tests: exceptions recorded so far. */
    public synchronized List<Throwable> exceptions() {
        return new ArrayList<>(exceptions);
    }
}
