package pl.zenteno.android.fitman.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;

/**
 * Alarms do not survive a reboot, so they are set again from the stored days, with the stored
 * reminder switch and offset.
 */
public class AlarmBootReceiver extends BroadcastReceiver {

    public static final String TAG = FitLog.buildTag("AlarmBootReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppUtils.rescheduleAlarms(context, preferences.getBoolean(AppConstants.remindersOnKey, true),
                AppConstants.intervalOffsets.get(preferences.getInt(AppConstants.selectedReminderTimePositionKey, 0)));
    }
}
