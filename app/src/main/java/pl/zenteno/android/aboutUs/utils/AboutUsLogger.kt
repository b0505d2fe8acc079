/*
 * Sends debug messages to Logcat with a prefixed tag, but only after setEnableLogging(true).
 */
package pl.zenteno.android.aboutUs.utils

import android.util.Log

object AboutUsLogger {
    private const val tagPrefix = "RODO_"
    /**
     * Off by default.
     */
    private var enableLogging = false

    fun log(tag: String, message: String) {
        if (enableLogging) {
            Log.d(tagPrefix + tag, message)
        }
    }

    fun setEnableLogging(enableLogging: Boolean) {
        this.enableLogging = enableLogging
    }
}
