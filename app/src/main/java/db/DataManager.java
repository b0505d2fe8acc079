/*
 * Only wraps the SharedPreferences it is given; callers read and write settings through the public
 * field directly.
 */
package db;

import android.content.SharedPreferences;

/**
 * The app's stored settings, as the DI component hands them out.
 */
public class DataManager {

    public final SharedPreferences preferences;

    public DataManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
