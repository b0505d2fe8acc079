/*
 * Shows a training reminder notification when a reminder alarm fires, at most once per day id.
 * onReceive accepts only intents that carry both the day id and reminder period extras. It
 * compares the day id with the last one stored in default shared preferences, and only when they
 * differ does it call showTrainingNotification and store the new id. The notification opens
 * MainActivity and uses the day id as both its notification id and its PendingIntent request code.
 */
package pl.zenteno.android.fitman.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.NotificationChannelHelper;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitwoman.R;

public class TrainingAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = FitLog.buildTag("AlarmReceiver");

    public final void showTrainingNotification(Context context, long dayId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent intent = new Intent(context, MainActivity.class);
        //close any open activities and then create new activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationChannelHelper.createChannel(context);
        // The day id cast to int is the request code, so each day keeps its own PendingIntent and
        // a repeat for the same day reuses it, with FLAG_UPDATE_CURRENT replacing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) dayId, intent,
                AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.notyfikacja_ikona_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_message))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        // Dismiss this notification when it is launched.
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Default values set notification lights and sound to default settings
        notification.defaults |= Notification.DEFAULT_ALL;
        // Opaque green LED that blinks 1000 ms on and 14000 ms off, a 15-second cycle.
        notification.ledARGB = 0xFF00FF00;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 14000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        try {
            // Failures from the notification manager are logged and not rethrown, so onReceive
            // still goes on to store the day id.
            notificationManager.notify((int) dayId, notification);
        } catch (Exception e) {
            FitLog.logErrorThrowable(TAG, "Exception while sending training notification", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(AppConstants.dayIdExtra) && intent.hasExtra(AppConstants.reminderPeriodMillisExtra)) {
            FitLog.logDebug(TAG, "onReceive, send notification");

            long dayId = intent.getLongExtra(AppConstants.dayIdExtra, -1L);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Unless the day id itself is -2, the default of -2 lets the first alarm through. For
            // example, two alarms for day 7 give one notification, because the second finds 7
            // already stored and is ignored.
            final long lastNotificationDayId = sharedPreferences.getLong(AppConstants.lastNotificationDayIdKey, -2L);

            if (lastNotificationDayId != dayId) {
                showTrainingNotification(context, dayId);
                sharedPreferences.edit().putLong(AppConstants.lastNotificationDayIdKey, dayId).apply();
            }
        }
    }
}
