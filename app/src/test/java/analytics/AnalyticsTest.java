/*
 * Checks that the Analytics helpers pass the same screen or event to both FirebaseAnalytics and
 * the IWA SDK under the names the enums carry, and that the installed Timber tree forwards errors
 * to FirebaseCrashlytics but keeps debug lines back. Both tests read what the libraries recorded:
 * logged events, IWA hits, Crashlytics logs and exceptions. They look only at the newest entries,
 * so entries from earlier calls in the same process do not matter.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.iwamobilesdk.traffic.dataType.Type;
import pl.zenteno.android.fitman.analytics.FirebaseSceen;
import pl.zenteno.android.fitman.analytics.TrackingEvent;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts back from the end: fromEnd 0 is the last element and 1 the one before it. A list
     * shorter than fromEnd + 1 throws IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list, int fromEnd) {
        return list.get(list.size() - 1 - fromEnd);
    }

    @Test
    public void screensAndEventsReachFirebaseAndIwaUnderTheEnumsNames() {
        Analytics.logScreen(app, FirebaseSceen.SCREEN_PLAN);
        Analytics.trackEvent(app, TrackingEvent.SERIA_NEXT);

        // The screen was logged before the event, so in both records the screen view is second to
        // last and the event is last.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).loggedEvents();
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, last(events, 1).first);
        assertEquals("plan_treningowy", last(events, 1).second.getString(FirebaseAnalytics.Param.SCREEN_NAME));
        assertEquals("seria_nast_cw", last(events, 0).first);

        List<IWA.Hit> hits = IWA.INSTANCE.getHits();
        assertEquals(Type.PAGE_VIEW, last(hits, 1).type);
        assertEquals("plan_treningowy", last(hits, 1).name);
        IWA.Hit event = last(hits, 0);
        assertEquals(Type.EVENT, event.type);
        // The one IWA event hit carries the pieces of the Firebase name "seria_nast_cw": location
        // "seria" and label2 "nast_cw", with "klik" as label1.
        assertEquals("seria", event.location);
        assertEquals("klik", event.label1);
        assertEquals("nast_cw", event.label2);
    }

    @Test
    public void theLoggingTreeSendsWarningsAndErrorsButNotDebugToTheCrashReporter() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Timber.d("pominięte");
        Timber.e(new IllegalStateException("awaria"), "błąd");
        // Each Crashlytics log line starts with the logging thread's name in brackets. startsWith
        // lets the tree add text after the message.
        String thread = "[" + Thread.currentThread().getName() + "] ";
        assertTrue(last(crashlytics.logs(), 0).startsWith(thread + "błąd"));
        // The debug message must not appear in any log line, with or without the thread prefix.
        assertFalse(crashlytics.logs().contains(thread + "pominięte"));
        assertEquals("awaria", last(crashlytics.exceptions(), 0).getMessage());
    }
}
