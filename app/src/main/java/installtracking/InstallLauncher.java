/*
 * Logs one analytics event the first time launchInstall runs with this app's data, keeping a
 * boolean in private shared preferences as the mark that stops later calls.
 */
package installtracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the app's install once: the first launch logs an "instalacja" event, later launches
 * only find the stored mark.
 */
public final class InstallLauncher {

    private static final String PREFS_NAME = "install_tracking";
    private static final String KEY_TRACKED = "install_tracked";

    private InstallLauncher() {
    }

    public static void launchInstall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_TRACKED, false)) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent("instalacja", null);
        // The mark is written after the event, asynchronously by apply, so a launch that ends
        // before the write logs the event again next time.
        preferences.edit().putBoolean(KEY_TRACKED, true).apply();
    }
}
