/*
 * Shows and edits the settings kept in the default SharedPreferences: reminders and their lead
 * time, the default training time, the brake length in seconds and the music playlist, plus a
 * rate-us row and an about link. onCreateView loads every value into fields, binds the views,
 * fills the texts and then attaches the click handlers. Each handler writes its change back at
 * once with apply. Reminder and training time changes also reschedule alarms through AppUtils, and
 * a new default time is copied onto stored days that still had the old one. The reminder and
 * playlist dialogs keep a pending selection until Done.
 */
package app.exercise.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import analytics.Analytics;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.NotificationChannelHelper;
import app.common.PlaylistLoader;
import app.db.DayRepository;
import app.ui.PlaylistAdapter;

import greendao.database.Day;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.activities.AboutActivity;
import pl.zenteno.android.fitman.analytics.TrackingEvent;
import pl.zenteno.android.fitwoman.R;

public class SettingsFragment extends Fragment
{
    // Logging
    public static final String LOG_TAG = FitLog.buildTag("SettingsFragment");

    // Keys
    public static final String RATE_US_CLICKED_KEY = AppConstants.appId + ".is_rate_us_clicked";

    // Data
    public int brakeSeconds;
    /**
     * Labels from the reminder_times array. Each index also selects an offset from
     * AppConstants.intervalOffsets, so the two lists have to line up.
     */
    public List<String> reminderTimeOptions;
    /**
     * The confirmed reminder choice, stored under selectedReminderTimePositionKey.
     */
    public int reminderTimeIndex = 0;
    /**
     * The pending choice while the reminder dialog is open. Done copies it to reminderTimeIndex,
     * and Cancel resets it.
     */
    public int selectedReminderIndex;
    public boolean remindersEnabled = true;
    public ArrayList<String> playlists;
    /**
     * -1 when no playlist is chosen, the same value resetPlaylist writes.
     */
    public long selectedPlaylistId;
    /**
     * 0 stands for All songs. Any other value is one more than the position in playlists and in
     * the playlist cursor.
     */
    public int playlistIndex = 0;
    public boolean rateUsClicked = false;
    public SharedPreferences preferences;

    // Params
    public String trainingTime;
    /**
     * Default training time the days were last set to. Days still set to it follow a newly picked time.
     */
    public String savedTrainingTime;

    // Views
    public View rootView;
    public LinearLayout reminderTimeLayout;
    public TextView reminderTimeText;
    public LinearLayout defaultTrainingTimeLayout;
    public TextView pickTimeText;
    public LinearLayout playlistLayout;
    public TextView pickPlaylistText;
    public LinearLayout defaultBrakeTimeLayout;
    public TextView brakeText;
    public TextView informationText;
    public SwitchCompat remindersSwitch;
    public RelativeLayout rateUsLayout;

    /**
     * Shakes the rate-us row until it has been clicked once, and setFillAfter keeps the
     * animation's end state. The click handler is attached in both cases, so the store can still
     * be opened after the flag is set.
     */
    public final void startRateUsShake()
    {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);

        if (!rateUsClicked)
        {
            shake.reset();
            shake.setFillAfter(true);

            if (rateUsLayout != null)
            {
                rateUsLayout.startAnimation(shake);
            }
        }

        rateUsLayout.setOnClickListener(this::onRateUsClicked);
    }

    public final void bindViews()
    {
        reminderTimeLayout = rootView.findViewById(R.id.ll_reminder_time);
        defaultTrainingTimeLayout = rootView.findViewById(R.id.ll_default_training_time);
        playlistLayout = rootView.findViewById(R.id.ll_playlist);
        defaultBrakeTimeLayout = rootView.findViewById(R.id.ll_default_brake_time);
        reminderTimeText = rootView.findViewById(R.id.tv_reminder_time);
        pickTimeText = rootView.findViewById(R.id.tv_pick_time);
        pickPlaylistText = rootView.findViewById(R.id.tv_pick_playlist);
        brakeText = rootView.findViewById(R.id.tv_brake);
        informationText = rootView.findViewById(R.id.tv_information);
        remindersSwitch = rootView.findViewById(R.id.switch_reminders);
        rateUsLayout = rootView.findViewById(R.id.rl_rate_us);
    }

    public final void loadPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // 90 seconds is the default. The brake dialog enables Save for typed values from 30 to
        // 180.
        brakeSeconds = preferences.getInt(AppConstants.brakeTimeSecondsKey, 90);
        reminderTimeIndex = preferences.getInt(AppConstants.selectedReminderTimePositionKey, 0);
        remindersEnabled = preferences.getBoolean(AppConstants.remindersOnKey, true);
        selectedReminderIndex = reminderTimeIndex;
        // 18:00 is the default. The stored string has to parse with AppConstants.timeFormatter,
        // because onTrainingTimeClicked parses it.
        trainingTime = preferences.getString(AppConstants.defaultTrainingTimeKey, "18:00");
        // Both start equal, so the first newly picked time moves the days that are currently on
        // the stored default.
        savedTrainingTime = trainingTime;
        selectedPlaylistId = preferences.getLong(AppConstants.playlistIdKey, -1);
        // The rate-us key is prefixed with the app id. Once it is true, the row no longer shakes
        // on later visits.
        rateUsClicked = preferences.getBoolean(RATE_US_CLICKED_KEY, false);
    }

    /**
     * Disables the reminder time row when reminders are off and keeps the switch in sync. When
     * they are on, it asks the host to show the notification prompt, which needs the host to be a
     * MainActivity. onCreateView calls this as well, so the prompt request also runs each time the
     * screen is built with reminders on.
     */
    public final void updateReminderViews(boolean isOn)
    {
        reminderTimeLayout.setEnabled(isOn);
        reminderTimeText.setEnabled(isOn);
        remindersSwitch.setChecked(isOn);

        if (isOn)
        {
            ((MainActivity) requireActivity()).showNotificationPrompt(true, true);
        }
    }

    /**
     * Bound as a click listener, so the switch has already flipped when this reads it. Turning
     * reminders on while system notifications are off only shows the prompt and flips the switch
     * back. In that case nothing is stored or rescheduled.
     */
    private void onRemindersToggled(View v)
    {
        boolean wish = remindersSwitch.isChecked();
        Analytics.trackEvent(requireContext(), TrackingEvent.SETTINGS_REMINDER);

        if (wish && !NotificationChannelHelper.areNotificationsEnabled(requireContext()))
        {
            ((MainActivity) requireActivity()).showNotificationPrompt(true, true);
            remindersSwitch.setChecked(false);
            return;
        }

        remindersEnabled = wish;
        // A single apply writes the flag and resets lastNotificationDayIdKey to -2, the same value
        // updateTrainingTimes writes.
        preferences.edit().putBoolean(AppConstants.remindersOnKey, remindersEnabled).putLong(AppConstants.lastNotificationDayIdKey, -2).apply();

        updateReminderViews(remindersEnabled);

        // Reinitialize alarms
        long reminderOffset = AppConstants.intervalOffsets.get(reminderTimeIndex);
        // Runs for both states, passing the flag and the offset of the confirmed lead time.
        AppUtils.rescheduleAlarms(getActivity(), remindersEnabled, reminderOffset);

        if (remindersEnabled)
        {
            Toast.makeText(getActivity(), R.string.on, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.off, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first click stores the flag and stops the shake, and every click opens the store
     * listing. The market scheme is tried first. If no app handles it, ActivityNotFoundException
     * is caught and the same listing opens through the web store address.
     */
    private void onRateUsClicked(View v)
    {
        if (!rateUsClicked)
        {
            rateUsClicked = true;

            preferences.edit().putBoolean(RATE_US_CLICKED_KEY, true).apply();

            rateUsLayout.clearAnimation();
        }

        try
        {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.appId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppConstants.appId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

    private void onReminderTimeClicked(View v)
    {
        showReminderDialog();
    }

    /**
     * Commits the pending choice: it stores it, shows its label and reschedules alarms with the
     * matching offset, but only while reminders are on. Example: picking index 2 stores 2 and uses
     * intervalOffsets.get(2).
     */
    private void onReminderOptionConfirmed(Dialog dialog, View v)
    {
        reminderTimeIndex = selectedReminderIndex;

        preferences.edit().putInt(AppConstants.selectedReminderTimePositionKey, reminderTimeIndex).apply();

        reminderTimeText.setText(reminderTimeOptions.get(reminderTimeIndex) + "  ");

        if (remindersEnabled)
        {
            long reminderOffset = AppConstants.intervalOffsets.get(reminderTimeIndex);
            AppUtils.rescheduleAlarms(getActivity(), remindersEnabled, reminderOffset);
        }

        dialog.dismiss();
    }

    /**
     * Discards the pending pick by copying the confirmed index back.
     */
    private void onReminderOptionCancelled(Dialog dialog, View v)
    {
        selectedReminderIndex = reminderTimeIndex;
        dialog.dismiss();
    }

    /**
     * Radio buttons also fire when they are unchecked. Only the newly checked button updates the
     * pending index.
     */
    private void onReminderOptionChecked(int index, CompoundButton compoundButton, boolean isChecked)
    {
        if (isChecked)
        {
            selectedReminderIndex = index;
        }
    }

    /**
     * Opens a 24-hour picker preset to the current default time parsed from trainingTime.
     */
    private void onTrainingTimeClicked(View v)
    {
        Analytics.trackEvent(requireContext(), TrackingEvent.SETTINGS_TIME);

        DateTime dt = AppConstants.timeFormatter.parseDateTime(trainingTime);

        new TimePickerDialog(getActivity(), (timePicker, hour, minute) ->
        {
            onTimePicked(timePicker, hour, minute);

        }, dt.getHourOfDay(), dt.getMinuteOfHour(), true).show();
    }

    private void onTimePicked(TimePicker timePicker, int hour, int minute)
    {
        // Uses the same formatter that parses trainingTime, so the stored string can be read back
        // in onTrainingTimeClicked.
        String hourMin = new DateTime().withHourOfDay(hour).withMinuteOfHour(minute).toString(AppConstants.timeFormatter);

        pickTimeText.setText(hourMin + "  ");

        trainingTime = hourMin;

        preferences.edit().putString(AppConstants.defaultTrainingTimeKey, hourMin).apply();

        // Example: the default is 18:00 and 19:30 is picked. Days at 18:00 become 19:30 and a day
        // at 07:00 is left alone. Afterwards savedTrainingTime is 19:30, so the next pick moves
        // the 19:30 days.
        updateTrainingTimes(hourMin);
        savedTrainingTime = hourMin;
    }

    private void onPlaylistClicked(View v)
    {
        showPlaylistDialog();
    }

    /**
     * Opens an input dialog prefilled with the current brake seconds. Validation runs only after
     * an edit. Empty text or a non-number disables Save, and a number outside 30 to 180 shows the
     * range error and disables it. Example: typing 25 disables Save, and typing 120 enables it and
     * clears the error.
     */
    private void onBrakeClicked(View v)
    {
        Analytics.trackEvent(requireContext(), TrackingEvent.SETTINGS_BREAK);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert_LightTheme);
        alertBuilder.setTitle(R.string.enter_brake_title);

        // Get custom layout
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_brake, null);
        alertBuilder.setView(customView);
        final TextInputLayout inp = customView.findViewById(R.id.inp_brake_input);
        final TextInputEditText et = customView.findViewById(R.id.et_brake_input);

        et.setText(String.valueOf(brakeSeconds));

        alertBuilder
                .setPositiveButton(getString(R.string.save_caps), (dialog, which) -> onBrakeSaved(et, dialog, which))
                .setNegativeButton(getString(R.string.cancel_caps), (dialog, which) -> onBrakeCancelled(dialog, which));

        // The dialog is shown before the watcher is added because getButton in the watcher returns
        // the buttons only after show.
        final AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String brake = et.getText().toString().trim();
                if (brake.isEmpty())
                {
                    inp.setError(getString(R.string.error_fill_all_fields));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else
                {
                    try
                    {
                        int brakeInt = Integer.parseInt(brake);

                        if (brakeInt < 30 || brakeInt > 180)
                        {
                            inp.setError(getString(R.string.error_brake));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                        else
                        {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            inp.setError(null);
                        }
                    }
                    catch (Exception e)
                    {
                        // Parsing also fails for numbers too large for an int. The Snackbar is
                        // attached to the view with id parent in the fragment layout.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        Snackbar.make(rootView.findViewById(R.id.parent), R.string.enter_number, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Save can be clicked only with validated text or the untouched prefill, so the text parses as
     * an integer here. The value is stored and the row label refreshed.
     */
    private void onBrakeSaved(TextInputEditText input, DialogInterface dialog, int which)
    {
        brakeSeconds = Integer.parseInt(input.getText().toString().trim());
        preferences.edit().putInt(AppConstants.brakeTimeSecondsKey, brakeSeconds).apply();
        // Refresh default brake time
        brakeText.setText(getString(R.string.brake_seconds, brakeSeconds));
    }

    public static void onBrakeCancelled(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    private void onInfoClicked(View v)
    {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    /**
     * The adapter starts with playlistIndex selected. Tapping an item only moves the adapter's
     * selection, and nothing is stored until Done. Touching outside does not close the dialog.
     */
    public final void showPlaylistDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View customView = View.inflate(getActivity(), R.layout.dialog_choose_playlist, null);
        dialog.setContentView(customView);
        final ListView lv = customView.findViewById(R.id.lv_playlist);

        lv.setAdapter(new PlaylistAdapter(getActivity(), playlists, playlistIndex));

        TextView done = customView.findViewById(R.id.tv_done);
        TextView cancel = customView.findViewById(R.id.tv_cancel);

        lv.setOnItemClickListener((parent, view, position, id) -> onPlaylistItemSelected(lv, parent, view, position, id));

        done.setOnClickListener(v -> onPlaylistDone(lv, dialog, v));

        cancel.setOnClickListener((v) -> dismissDialog(dialog, v));

        dialog.show();
    }

    /**
     * Only redraws the list with the new highlight. onPlaylistDone reads the choice back from the
     * adapter.
     */
    public static void onPlaylistItemSelected(ListView lv, AdapterView<?> parent, View view, int position, long id)
    {
        ((PlaylistAdapter) lv.getAdapter()).setSelectedIndex(position);
        ((PlaylistAdapter) lv.getAdapter()).notifyDataSetChanged();
    }

    public static void dismissDialog(Dialog dialog, View v)
    {
        dialog.dismiss();
    }

    /**
     * Index 0 means All songs and clears the stored id. Any other index maps to cursor row index
     * minus 1: the row's first column is stored as the playlist id and playlists at the same
     * position gives the shown name. Example: index 3 reads cursor row 2 and playlists.get(2).
     * When that row does not exist, the cursor is closed and the choice falls back to All songs.
     */
    private void onPlaylistDone(ListView lv, Dialog dialog, View v)
    {
        playlistIndex = ((PlaylistAdapter) lv.getAdapter()).getSelectedIndex();

        if (playlistIndex == 0)
        {
            resetPlaylist();
        }
        else
        {
            Cursor playlistsCursor = PlaylistLoader.queryPlaylists(getActivity());
            if (playlistsCursor.moveToPosition(playlistIndex - 1))
            {
                pickPlaylistText.setText(playlists.get(playlistIndex - 1) + "  ");
                preferences.edit().putLong(AppConstants.playlistIdKey, playlistsCursor.getLong(0)).apply();
                playlistsCursor.close();
            }
            else
            {
                // Reseting
                playlistsCursor.close();
                resetPlaylist();
            }
        }

        dialog.dismiss();
    }

    /**
     * Writes -1 as the playlist id, the value loadPreferences falls back to.
     */
    public final void resetPlaylist()
    {
        preferences.edit().putLong(AppConstants.playlistIdKey, -1).apply();
        pickPlaylistText.setText(getString(R.string.all_songs) + "  ");
    }

    /**
     * Reads the playlist names through PlaylistLoader, passing the fragment, and resolves the
     * stored id to a name. A null name shows All songs with index 0. Otherwise the index is one
     * past the matching name's position, and with duplicate names the last match wins. If no name
     * matches, playlistIndex keeps its previous value.
     */
    public final void loadPlaylist()
    {
        playlists = PlaylistLoader.getPlaylistNamesWithPermission(this);

        String playlistName = PlaylistLoader.getPlaylistName(this, selectedPlaylistId);
        if (playlistName == null)
        {
            playlistName = getString(R.string.all_songs);
            playlistIndex = 0;
        }
        else
        {
            // Select one pos below cursor position since All songs is first
            for (int i = 0; i < playlists.size(); i++)
            {
                if (playlistName.equals(playlists.get(i)))
                {
                    playlistIndex = i + 1;
                }
            }
        }

        pickPlaylistText.setText(playlistName + "  ");
    }

    /**
     * Fills the radio group with one button per reminder option. The checked listener is attached
     * before setChecked, so pre-checking the confirmed option also sets the pending index to it.
     */
    public final void showReminderDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View customView = View.inflate(getActivity(), R.layout.dialog_training_dates, null);
        dialog.setContentView(customView);

        TextView done = customView.findViewById(R.id.tv_done);
        TextView cancel = customView.findViewById(R.id.tv_cancel);
        TextView title = customView.findViewById(R.id.tv_title);

        title.setText(getString(R.string.remind_in));

        RadioGroup rg = customView.findViewById(R.id.rg_dates);
        // Clears any buttons from the inflated layout so only the generated options appear.
        rg.removeAllViews();

        for (int i = 0; i < reminderTimeOptions.size(); i++)
        {
            final RadioButton customRadio = (RadioButton) View.inflate(getContext(), R.layout.radio_button, null);
            customRadio.setText(reminderTimeOptions.get(i));

            int index = i;
            customRadio.setOnCheckedChangeListener((compoundButton, isChecked) -> onReminderOptionChecked(index, compoundButton, isChecked));

            rg.addView(customRadio);

            if (i == reminderTimeIndex)
            {
                customRadio.setChecked(true);
            }
        }

        done.setOnClickListener(v -> onReminderOptionConfirmed(dialog, v));

        cancel.setOnClickListener(v -> onReminderOptionCancelled(dialog, v));

        dialog.show();
    }

    /**
     * Returns before rescheduling when no days are stored. Otherwise, after moving the matching
     * days, it reschedules alarms with the confirmed offset and the current flag even when
     * reminders are off, then resets lastNotificationDayIdKey to -2. It has to run before
     * savedTrainingTime is replaced, because it compares the days against it.
     */
    public final void updateTrainingTimes(String newTime)
    {
        List<Day> days = DayRepository.getAllDays(getActivity());

        if (days == null || days.isEmpty()) return;

        for (Day day : days)
        {
            // Only days still on the previous default time move to the new time. Days given any
            // other time keep it. onTimePicked then makes the new time the previous default.
            if (day.getTime().equals(savedTrainingTime))
            {
                day.setTime(newTime);
                DayRepository.saveDay(getActivity(), day);
            }
        }

        long reminderOffset = AppConstants.intervalOffsets.get(reminderTimeIndex);
        AppUtils.rescheduleAlarms(getActivity(), remindersEnabled, reminderOffset);
        preferences.edit().putLong(AppConstants.lastNotificationDayIdKey, -2).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_settings, container, false);

        // loadPreferences comes first because startRateUsShake reads rateUsClicked and every
        // handler writes through preferences.
        loadPreferences();
        bindViews();

        startRateUsShake();

        // Initialize
        reminderTimeOptions = Arrays.asList(getResources().getStringArray(R.array.reminder_times));

        // The stored reminder index has to lie within the reminder_times array, since it indexes
        // the option list here and in the dialogs.
        reminderTimeText.setText(reminderTimeOptions.get(reminderTimeIndex) + "  ");

        pickTimeText.setText(trainingTime + "  ");

        brakeText.setText(getString(R.string.brake_seconds, brakeSeconds));

        // Set views
        updateReminderViews(remindersEnabled);

        // Runs after bindViews because it sets pickPlaylistText.
        loadPlaylist();

        // Handlers are attached last, once every field they read has been loaded.
        remindersSwitch.setOnClickListener(this::onRemindersToggled);
        reminderTimeLayout.setOnClickListener(this::onReminderTimeClicked);
        defaultTrainingTimeLayout.setOnClickListener(this::onTrainingTimeClicked);
        playlistLayout.setOnClickListener(this::onPlaylistClicked);
        defaultBrakeTimeLayout.setOnClickListener(this::onBrakeClicked);
        informationText.setOnClickListener(this::onInfoClicked);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        FitLog.logDebug(LOG_TAG, "onRequestPermissionsResult");

        switch (requestCode)
        {
            // Request code 11 is handled here. Only the first grant result is checked, and on a
            // grant the playlist names are read again.
            case 11:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Reads the playlists and the selected one's name into the fields and the view.
                    loadPlaylist();
                }

                break;
        }
    }
}
