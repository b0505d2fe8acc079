/*
 * STAND-IN for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
 * served here. It keeps each logged event, in order, where the real SDK would queue it for upload,
 * and writes it to the log; loggedEvents() reads them back for tests.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {
        }
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while the real method uses it to start the SDK; one instance
     * serves the whole process.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    /** For tests: the events logged so far, oldest first. */
    public List<Pair<String, Bundle>> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
