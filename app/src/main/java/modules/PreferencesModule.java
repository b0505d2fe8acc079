/*
 * Returns the context's default SharedPreferences, which is the same file for any context of the
 * app.
 */
package modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesModule {

    public SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
