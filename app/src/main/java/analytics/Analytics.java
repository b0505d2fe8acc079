/*
 * Sends each screen or event to two trackers in turn, Firebase first and then IWA, using the names
 * taken from the FirebaseSceen or TrackingEvent passed in.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.obsalix.iwamobilesdk.IWA;
import pl.zenteno.android.fitman.analytics.FirebaseSceen;
import pl.zenteno.android.fitman.analytics.TrackingEvent;

/**
 * Reports screens and events to Firebase Analytics and to IWA, under the names the enums carry.
 */
public final class Analytics {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private Analytics() {
    }

    /** A screen_view event with the screen's name, and an IWA page view of the same name. */
    public static void logScreen(Context context, FirebaseSceen screen) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.getScreenName());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // All other IWA page-view arguments are passed as null or false.
        IWA.INSTANCE.onPageView(screen.getScreenName(), null, null, null, null, null, false);
    }

    /** The Firebase event by its firebaseEvent name; the IWA event as category, action and label. */
    public static void trackEvent(Context context, TrackingEvent event) {
        // No parameters go with the Firebase event, so only its name is recorded.
        FirebaseAnalytics.getInstance(context).logEvent(event.getFirebaseEvent(), null);

        IWA.INSTANCE.onEvent(event.getIwaCategory(), event.getIwaAction(), event.getIwaLabel());
    }
}
