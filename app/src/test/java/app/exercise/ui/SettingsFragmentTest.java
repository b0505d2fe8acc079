/*
 * Checks each settings row that MainActivity shows, over plan 0 scheduled for today at 18:00 with
 * Joda's clock fixed at 10:00 on 4 March 2024. Each test opens a fresh activity with openSettings,
 * acts on the fragment's views and dialogs, and then reads back preferences, Robolectric's
 * scheduled alarms, started intents, or snackbar text. expectedAlarmTimes works out from the
 * stored days what alarmTimes should report, so alarm checks follow whatever the days currently
 * hold. MediaProvider supplies the device playlists, and addHandler makes chosen intents
 * resolvable.
 */
package app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.AppConstants;
import app.common.AppUtils;
import app.db.DayRepository;
import greendao.database.Day;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.AboutActivity;
import pl.zenteno.android.fitwoman.R;

/**
 * Settings as MainActivity shows them, over a plan scheduled the way onboarding does it (first day
 * today at 18:00; the clock is fixed at 10:00).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set in setUp and shared by every helper.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Replaced by each openSettings call, so it always refers to the activity opened last.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // At 10:00 the first day's 18:00 training is still ahead, so by default it gets an alarm.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 4, 10, 0).getMillis());
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes at once, so rescheduleDays reads these values in the next line.
        prefs.edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, 0)
                .putString(AppConstants.startDateKey, DateTime.now().withTimeAtStartOfDay().toString(AppConstants.dateCompactFormatter))
                .putString(AppConstants.defaultTrainingTimeKey, "18:00")
                .putBoolean(AppConstants.introDialogShownKey, true)
                .commit();
        AppUtils.rescheduleDays(context, 0, false);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Idles after setup and again after navigating so the fragment transaction has run; the cast
     * expects the settings fragment in the container.
     */
    private SettingsFragment openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.navigateTo(R.id.menu_settings, true);
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric keeps every alarm set on the AlarmManager; sorting the trigger times makes the
     * comparison independent of the order they were set in.
     */
    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    /** One time per stored day whose training is still ahead: its time minus the offset. */
    private List<Long> expectedAlarmTimes(int offsetMinutes) {
        List<Long> times = new ArrayList<>();
        for (Day day : DayRepository.getDays(context)) {
            // Times are stored as "HH:mm"; for example 18:00 on 4 March with an offset of 30 gives
            // an alarm at 17:30, and days already past the fixed 10:00 are skipped.
            String[] hm = day.getTime().split(":");
            DateTime training = new DateTime(day.getDate()).withTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), 0, 0);
            if (training.isAfterNow()) {
                times.add(training.minusMinutes(offsetMinutes).getMillis());
            }
        }
        Collections.sort(times);
        return times;
    }

    /**
     * Depth-first search for Material's snackbar text view; gives the first text found, or null
     * when no snackbar is showing.
     */
    private static String snackbarText(View root) {
        if (root instanceof TextView && root.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) root).getText().toString();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) root).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void remindersSwitchSavesChoiceAndSetsOrClearsOneAlarmPerFutureDay() {
        // Today's training is moved before the fixed clock, so it gets no alarm.
        Day today = DayRepository.getDays(context).get(0);
        // 08:00 is earlier than the fixed 10:00, so today's training gets no alarm.
        today.setTime("08:00");
        DayRepository.saveDay(context, today);
        // Position 1 gives alarms 30 minutes before training, as the final assertion shows.
        prefs.edit().putInt(AppConstants.selectedReminderTimePositionKey, 1).commit();
        SettingsFragment settings = openSettings();
        // The reminders flag was never stored, yet the switch starts checked, so reminders default
        // to on.
        assertTrue(settings.remindersSwitch.isChecked());

        // Turning reminders off stores false and cancels every alarm.
        settings.remindersSwitch.performClick();
        assertFalse(prefs.getBoolean(AppConstants.remindersOnKey, true));
        assertTrue(alarmTimes().isEmpty());

        settings.remindersSwitch.performClick();
        assertTrue(prefs.getBoolean(AppConstants.remindersOnKey, false));
        // Turning them back on sets one alarm per stored day except today's, whose time has
        // passed.
        assertEquals(DayRepository.getDays(context).size() - 1, alarmTimes().size());
        assertEquals(expectedAlarmTimes(30), alarmTimes());
    }

    @Test
    public void turningRemindersOnWhileNotificationsAreOffShowsThePromptAndKeepsThemOff() {
        // Reminders off and notifications disabled at the system level; no snackbar is showing
        // yet.
        prefs.edit().putBoolean(AppConstants.remindersOnKey, false).commit();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingsFragment settings = openSettings();
        View snackbarContainer = activity.findViewById(R.id.snakbarContainter);
        assertNull(snackbarText(snackbarContainer));

        // Switching on is refused: the snackbar asks for notifications, and the switch, the flag
        // and the alarms all stay off.
        settings.remindersSwitch.performClick();
        idle();

        assertEquals(context.getString(R.string.notifications_off), snackbarText(snackbarContainer));
        assertFalse(settings.remindersSwitch.isChecked());
        assertFalse(prefs.getBoolean(AppConstants.remindersOnKey, true));
        assertTrue(alarmTimes().isEmpty());
    }

    /**
     * Clicking the row opens the dialog; its radio group has one button per reminder_times entry.
     */
    private RadioGroup openReminderDialog(SettingsFragment settings) {
        settings.reminderTimeLayout.performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.rg_dates);
    }

    @Test
    public void reminderOffsetIsSavedOnlyOnDone() {
        SettingsFragment settings = openSettings();
        String[] options = context.getResources().getStringArray(R.array.reminder_times);

        RadioGroup group = openReminderDialog(settings);
        assertEquals(options.length, group.getChildCount());
        ((RadioButton) group.getChildAt(3)).setChecked(true);
        // Cancel stores nothing, and the alarms still match an offset of 0, the schedule used when
        // no position is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(prefs.contains(AppConstants.selectedReminderTimePositionKey));
        assertEquals(expectedAlarmTimes(0), alarmTimes());

        group = openReminderDialog(settings);
        // Reopening starts from the stored choice, position 0, not from the pick left unsaved on
        // cancel.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(3)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();

        // Done stores position 3; the label gets the same two trailing spaces as the other
        // settings values, and alarms move to 90 minutes before training.
        assertEquals(3, prefs.getInt(AppConstants.selectedReminderTimePositionKey, 0));
        assertEquals(options[3] + "  ", settings.reminderTimeText.getText().toString());
        assertEquals(expectedAlarmTimes(90), alarmTimes());
    }

    private void pickTime(SettingsFragment settings, int hour, int minute) {
        settings.defaultTrainingTimeLayout.performClick();
        // The newest dialog is the time picker; updateTime and then the positive button behave
        // like a user's pick, and idling runs the work that follows.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newDefaultTimeMovesEveryDayStillAtTheOldDefaultAndReschedules() {
        // Day index 1 gets its own time, so it is no longer at the default.
        Day ownTime = DayRepository.getDays(context).get(1);
        ownTime.setTime("07:15");
        DayRepository.saveDay(context, ownTime);
        SettingsFragment settings = openSettings();

        // Two picks in a row: the second must move the days the first set to 19:30, so each change
        // replaces days at the latest stored default, while 07:15 stays as it is.
        pickTime(settings, 19, 30);
        pickTime(settings, 20, 5);

        assertEquals("20:05", prefs.getString(AppConstants.defaultTrainingTimeKey, null));
        assertEquals("20:05  ", settings.pickTimeText.getText().toString());
        for (Day day : DayRepository.getDays(context)) {
            assertEquals(day.getId().equals(ownTime.getId()) ? "07:15" : "20:05", day.getTime());
        }
        assertEquals(expectedAlarmTimes(0), alarmTimes());
        // The earliest alarm is today's training at the new 20:05, with offset 0 because no
        // reminder position is stored.
        assertEquals(new DateTime(2024, 3, 4, 20, 5).getMillis(), (long) alarmTimes().get(0));
    }

    /** The device's playlists, as MediaStore gives them. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as this provider;
            // playlists 7 and 9 are the rows the dialog should list.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("INSERT INTO playlists VALUES (7, 'Bieganie'), (9, 'Siłownia')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the Uri and runs the caller's projection, selection and sort order against
            // the one table.
            return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void playlistDialogListsAllSongsAndTheDevicePlaylistsAndStoresTheChoice() {
        // Registered under the "media" authority so MediaStore queries reach this provider, with
        // read permission granted so the playlists can be read.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsFragment settings = openSettings();
        // With no playlist stored, the label shows all_songs.
        assertEquals(context.getString(R.string.all_songs) + "  ", settings.pickPlaylistText.getText().toString());

        settings.playlistLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_playlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter to read its name; all_songs comes first,
            // then the provider's rows in order.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rb_playlist_name)).getText().toString());
        }
        assertEquals(List.of(context.getString(R.string.all_songs), "Bieganie", "Siłownia"), rows);

        // Row 2 is "Siłownia", so Done stores its id 9 as a long.
        list.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.tv_done).performClick();

        assertEquals(9L, prefs.getLong(AppConstants.playlistIdKey, -1));
        assertEquals("Siłownia  ", settings.pickPlaylistText.getText().toString());
        // The next visit shows the stored playlist.
        assertEquals("Siłownia  ", openSettings().pickPlaylistText.getText().toString());
    }

    @Test
    public void breakDialogSavesOnly30To180Seconds() {
        SettingsFragment settings = openSettings();
        // Only the newest logged event is checked, so events logged while settings opened do not
        // affect the result.
        settings.defaultBrakeTimeLayout.performClick();
        List<android.util.Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(context).loggedEvents();
        assertEquals("przerwa_klik", events.get(events.size() - 1).first);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_brake_input);
        TextInputLayout layout = dialog.findViewById(R.id.inp_brake_input);
        View save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // 90 seconds is shown when nothing is stored.
        assertEquals("90", input.getText().toString());

        // Validation runs on each change: empty text gives the fill-all-fields error, and 29 and
        // 181 give the range error, so 30 and 180 are the inclusive bounds.
        input.setText("");
        assertFalse(save.isEnabled());
        assertEquals(context.getString(R.string.error_fill_all_fields), layout.getError().toString());
        for (String outOfRange : new String[]{"29", "181"}) {
            input.setText(outOfRange);
            assertFalse(outOfRange, save.isEnabled());
            assertEquals(context.getString(R.string.error_brake), layout.getError().toString());
        }
        input.setText("30");
        assertTrue(save.isEnabled());
        assertNull(layout.getError());
        // Text that is not a number disables Save and shows its message in a snackbar on the
        // fragment's root view instead of on the field; idling lets the snackbar appear.
        input.setText("1a");
        idle();
        assertFalse(save.isEnabled());
        assertEquals(context.getString(R.string.enter_number), snackbarText(settings.rootView));

        // The upper bound 180 is accepted, stored as an int, and shown through the brake_seconds
        // format.
        input.setText("180");
        save.performClick();
        idle();
        assertEquals(180, prefs.getInt(AppConstants.brakeTimeSecondsKey, 0));
        assertEquals(context.getString(R.string.brake_seconds, 180), settings.brakeText.getText().toString());
    }

    private static void addHandler(Intent intent) {
        // A made-up ResolveInfo tells Robolectric's package manager that some activity handles
        // exactly this intent; its package and class names are arbitrary.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void rateUsOpensTheStoreOrItsWebPageAndStopsTheShake() {
        // With activity checks on, starting an intent that nothing resolves throws, so only
        // intents given a handler can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String webPage = "http://play.google.com/store/apps/details?id=" + AppConstants.appId;
        // Only the web page can be handled at first, so the first click must fall back to it; the
        // row shakes because it has never been clicked.
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)));
        SettingsFragment settings = openSettings();
        assertNotNull(settings.rateUsLayout.getAnimation());

        // The click opens the web page, stops the shake, and stores the clicked flag.
        settings.rateUsLayout.performClick();
        assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(settings.rateUsLayout.getAnimation());
        assertTrue(prefs.getBoolean(SettingsFragment.RATE_US_CLICKED_KEY, false));

        String store = "market://details?id=" + AppConstants.appId;
        // Once the store's own scheme resolves, the same click opens it in place of the web page.
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(store)));
        settings.rateUsLayout.performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once clicked, later visits do not shake.
        assertNull(openSettings().rateUsLayout.getAnimation());
    }

    @Test
    public void informationOpensAbout() {
        SettingsFragment settings = openSettings();
        // Information starts AboutActivity, recorded by Robolectric rather than launched.
        settings.informationText.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
