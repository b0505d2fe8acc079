/*
 * Wraps the given SharedPreferences in a new DataManager on every call.
 */
package modules;

import android.content.SharedPreferences;

import db.DataManager;

public class DataModule {

    public DataManager provideDataManager(SharedPreferences sharedPreferences) {
        return new DataManager(sharedPreferences);
    }
}
