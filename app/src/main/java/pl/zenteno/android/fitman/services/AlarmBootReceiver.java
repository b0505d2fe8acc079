package pl.zenteno.android.fitman.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.FitLog;

/**
 * onReceive is empty, so this broadcast currently has no effect.
 */
public class AlarmBootReceiver extends BroadcastReceiver {

    public static final String TAG = FitLog.buildTag("AlarmBootReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
