/*
 * Tests that training reminders are scheduled from the plan's days and training time, that firing
 * one posts a notification once per day, and that a boot broadcast schedules them again from
 * stored preferences. Each test fixes Joda's clock at 10:00 on one day so trigger times are
 * predictable, and tearDown restores the system clock so later tests are unaffected. Alarms are
 * fired by sending their PendingIntent and idling the main looper.
 */
package pl.zenteno.android.fitman.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.NotificationChannelHelper;
import app.db.DayRepository;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import pl.zenteno.android.fitman.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainingAlarmReceiverTest {

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * send only queues the broadcast. Without the idle, the notification count would be read
     * before the receiver ran.
     */
    private static void fire(PendingIntent operation) throws PendingIntent.CanceledException {
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmShowsOneNotificationPerDayThatOpensMainActivity() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 4, 10, 0).getMillis());
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(AppConstants.selectedTrainingPlanIdKey, 0)
                .putString(AppConstants.defaultTrainingTimeKey, "18:00").commit();
        AppUtils.rescheduleDays(context, 0, false);
        // true turns reminders on. With offset index 2 the trigger is an hour before training: an
        // 18:00 training time gives 17:00, as asserted below.
        AppUtils.rescheduleAlarms(context, true, AppConstants.intervalOffsets.get(2));

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The list order is not relied on; the earliest trigger is found by scanning, and it must
        // be today's 17:00.
        ShadowAlarmManager.ScheduledAlarm first = alarms.get(0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (alarm.getTriggerAtMs() < first.getTriggerAtMs()) {
                first = alarm;
            }
        }
        assertEquals(new DateTime(2024, 3, 4, 17, 0).getMillis(), first.getTriggerAtMs());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        fire(first.operation);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(NotificationChannelHelper.CHANNEL_ID, notification.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the notifications are cleared, firing the same alarm again posts nothing, so a
        // day's reminder is shown once.
        manager.cancelAll();
        fire(first.operation);
        assertEquals(0, notifications.size());

        // There is one alarm per day, so any other alarm belongs to another day and still posts
        // one notification.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (alarm != first) {
                fire(alarm.operation);
                break;
            }
        }
        assertEquals(1, notifications.size());
    }

    @Test
    public void bootSetsTheAlarmsAgainWithTheStoredSwitchAndOffset() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 4, 10, 0).getMillis());
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(AppConstants.selectedTrainingPlanIdKey, 0)
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .putInt(AppConstants.selectedReminderTimePositionKey, 2).commit();
        AppUtils.rescheduleDays(context, 0, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot schedules one alarm per day. Reminders count as on here because remindersOnKey was
        // never written.
        assertEquals(DayRepository.getDayCount(context), alarms.getScheduledAlarms().size());
        assertEquals(new DateTime(2024, 3, 4, 17, 0).getMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // with reminders off a boot leaves none
        prefs.edit().putBoolean(AppConstants.remindersOnKey, false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
