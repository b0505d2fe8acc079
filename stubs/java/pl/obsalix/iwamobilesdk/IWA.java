/*
 * STAND-IN: the IWA traffic SDK (pl.obsalix.iwamobilesdk), which counts page views, events and
 * app states for the traffic panel. It is not served here, so this one sends nothing over the
 * network: it keeps what the app reports, in order, for tests and logs to read.
 */
package pl.obsalix.iwamobilesdk;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.obsalix.iwamobilesdk.traffic.dataType.Type;

public final class IWA {

    public static final IWA INSTANCE = new IWA();

    public final AppState appState = new AppState();

    private final List<Hit> hits = new ArrayList<>();
    private String appName;

    private IWA() {
    }

    /**
     * Starts a new session under the app's name; what was recorded before is dropped. Nothing is
     * read from the context.
     */
    public synchronized void init(Context context, String appName) {
        this.appName = appName;
        hits.clear();
        appState.clear();
    }

    public synchronized String getAppName() {
        return appName;
    }

    public synchronized void onPageView(String name, String location, String label1, String label2,
                                        String referrer, List<Pair<String, String>> customParams,
                                        boolean background) {
        hits.add(new Hit(Type.PAGE_VIEW, name, location, label1, label2, customParams));
    }

    /** Ends the current page view; the values tell how far and how long the page was seen. */
    public synchronized void onEndPageView(float scrollDepth, float readDepth, float seconds, boolean closed) {
        hits.add(new Hit(Type.PAGE_VIEW_END, null, null, null, null, null));
    }

    public synchronized void onEvent(String location, String label1, String label2) {
        hits.add(new Hit(Type.EVENT, null, location, label1, label2, null));
    }

    public synchronized void onEvent(List<Pair<String, String>> customParams, String location,
                                     String label1, String label2) {
        hits.add(new Hit(Type.EVENT, null, location, label1, label2, customParams));
    }

    /** Everything reported since init, oldest first. */
    public synchronized List<Hit> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }

    /** One reported page view, page view end or event. */
    public static final class Hit {
        public final Type type;
        public final String name;
        public final String location;
        public final String label1;
        public final String label2;
        public final List<Pair<String, String>> customParams;

        Hit(Type type, String name, String location, String label1, String label2,
            List<Pair<String, String>> customParams) {
            this.type = type;
            this.name = name;
            this.location = location;
            this.label1 = label1;
            this.label2 = label2;
            this.customParams = customParams;
        }
    }

    /**
     * Screen and app lifecycle: a/b/c report a screen (keyed by the caller) created, paused and
     * resumed; onStart/onStop report an app state entered and left.
     */
    public static final class AppState {
        public static final String CREATED = "created";
        public static final String PAUSED = "paused";
        public static final String RESUMED = "resumed";
        public static final String STARTED = "started";
        public static final String STOPPED = "stopped";

        private final List<Change> changes = new ArrayList<>();

        public synchronized void a(int key) {
            changes.add(new Change(CREATED, key));
        }

        public synchronized void b(int key) {
            changes.add(new Change(PAUSED, key));
        }

        public synchronized void c(int key) {
            changes.add(new Change(RESUMED, key));
        }

        public synchronized void onStart(int state) {
            changes.add(new Change(STARTED, state));
        }

        public synchronized void onStop(int state) {
            changes.add(new Change(STOPPED, state));
        }

        /** Every change since init, oldest first. */
        public synchronized List<Change> getChanges() {
            return Collections.unmodifiableList(new ArrayList<>(changes));
        }

        synchronized void clear() {
            changes.clear();
        }

        public static final class Change {
            public final String what;
            public final int key;

            Change(String what, int key) {
                this.what = what;
                this.key = key;
            }
        }
    }
}
