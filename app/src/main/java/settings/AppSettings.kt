/*
 * Stores one boolean, enabled, in the app_settings preferences file through a single, lazily
 * created instance.
 */
package settings

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide settings kept in their own preferences file.
 */
class AppSettings private constructor(private val preferences: SharedPreferences) {

    fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    companion object {
        private const val PREFS_NAME = "app_settings"
        private const val KEY_ENABLED = "enabled"

        @Volatile
        private var instance: AppSettings? = null

        /**
         * Double-checked: the volatile read skips the lock once the instance is set, and the
         * second check inside the lock stops two threads from creating two instances. The
         * application context keeps no activity alive.
         */
        fun getInstance(context: Context): AppSettings =
            instance ?: synchronized(this) {
                instance ?: AppSettings(
                    context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ).also { instance = it }
            }
    }
}
