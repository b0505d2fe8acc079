/*
 * Reads the plan id and start date from the default shared preferences every time a property is
 * accessed. planId is 0 and startDate is null when nothing was stored under their keys.
 */
package app.prefs

import android.content.Context
import android.preference.PreferenceManager
import app.common.AppConstants

/**
 * The chosen plan and its start date as the app stored them.
 */
class PrefsRepository(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    val planId: Int
        get() = preferences.getInt(AppConstants.selectedTrainingPlanIdKey, 0)

    val startDate: String?
        get() = preferences.getString(AppConstants.startDateKey, null)
}
