/*
 * Creates the high-importance channel that CHANNEL_ID names. When notifications are off, it offers
 * a snackbar that either asks for the runtime permission or sends the user to the system settings.
 * createChannel should run before any notification is posted on CHANNEL_ID, because on Android 8
 * and later a notification posted to a missing channel is not shown.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import pl.zenteno.android.fitwoman.R;

/**
 * The training reminders' notification channel and the prompt that asks to let notifications
 * through.
 */
public class NotificationChannelHelper {

    public static final String CHANNEL_ID = "pl.zenteno.android.fitwoman.training";

    public static void createChannel(Context context) {
        // Channels exist only from Android 8 (API 26); older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup skips creation when the channel already exists, so calling this on every
            // start leaves it unchanged.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        // NotificationManagerCompat gives this answer on every API level.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * While notifications are off, shows a snackbar in the container whose action asks for the
     * POST_NOTIFICATIONS permission through the launcher, or, once the permission was refused
     * (neverShow) or where there is none to ask for, opens the app's notification settings.
     */
    public static void showPermissionPrompt(View container, Activity activity, ActivityResultLauncher<String> launcher, Boolean neverShow) {
        if (areNotificationsEnabled(activity)) {
            return;
        }
        Snackbar snackbar = Snackbar.make(container, R.string.notifications_off, Snackbar.LENGTH_LONG);
        // neverShow is unboxed here, so it must not be null. The runtime permission exists only
        // from Android 13 (TIRAMISU), so earlier devices always get the settings action.
        if (!neverShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            snackbar.setAction(R.string.turn_on_caps, v -> launcher.launch(Manifest.permission.POST_NOTIFICATIONS));
        } else {
            snackbar.setAction(R.string.settings_caps, v -> activity.startActivity(
                    new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())));
        }
        snackbar.show();
    }
}
