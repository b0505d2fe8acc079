/*
 * Injects a JsonMapper and SharedPreferences into a MainActivity by assigning its fields directly
 * with static calls.
 */
package app.inject;

import android.content.SharedPreferences;

import json.JsonMapper;

import pl.zenteno.android.fitman.MainActivity;

public final class MainActivityBinder {
    /**
     * Replaces any mapper set earlier; a null argument is stored as given.
     */
    public static void bindDependency(MainActivity activity, JsonMapper jsonMapper){
        activity.jsonMapper = jsonMapper;
    }

    public static void bindPreferences(MainActivity activity, SharedPreferences sharedPreferences){
        activity.preferences = sharedPreferences;
    }

}
