/*
 * Lets the user move the training days of one week to other dates and times, and then saves them.
 * On creation it reads the reminder settings and groups every stored day into weeks with
 * loadWeeks. It then picks the week whose position came in the intent and adds one row per day of
 * that week. Tapping a row's date opens a dialog listing the week's seven dates, and tapping its
 * time opens a time picker. Both change the days of the shared selectedWeek in memory only, until
 * the Done or home item writes each day back, reschedules the reminder alarms and closes the
 * screen.
 */
package pl.zenteno.android.fitman.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import greendao.database.Day;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;
import app.common.TintedStateDrawable;

import app.data.ExerciseRepository;
import data.WeekItem;

import app.model.ExerciseGroup;

import app.db.DatabaseHelper;
import app.db.DayRepository;
import app.db.PlanRestarter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Weeks;

import pl.zenteno.android.fitwoman.R;

public class WeekDatesDialogActivity extends BaseActivity {
    public static final String logTag = FitLog.buildTag("WeekDatesDialogActivity");
    /**
     * Read from the intent together with the week position, and 0 when the plan extra is absent.
     */
    public int trainingPlanId;
    /**
     * Date checked in the currently open date dialog, where null means none has been chosen yet.
     */
    public DateTime selectedDate;
    public SharedPreferences preferences;
    public PlanRestarter planRestarter;
    public ArrayList<WeekItem> weeks;
    /**
     * Element of weeks at the position given in the intent, and null when no position extra was
     * sent.
     */
    public WeekItem selectedWeek;
    public boolean remindersOn;
    public long reminderOffset;
    public boolean homePressed = false;


    /**
     * Reminders default to on, and the offset is looked up in AppConstants.intervalOffsets by the
     * stored position, which is 0 when none is saved.
     */
    public final void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        remindersOn = preferences.getBoolean(AppConstants.remindersOnKey, true);
        int selectedTimePosition = preferences.getInt(AppConstants.selectedReminderTimePositionKey, 0);
        reminderOffset = AppConstants.intervalOffsets.get(selectedTimePosition);
    }

    public final void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.kalendarz_no_24dp);
            actionBar.setTitle(getString(R.string.edit_week));
        }
    }

    /**
     * Builds one radio button per day, starting at the week's start date. It drops dates held by
     * another day of the week and dates before today, and preselects the day's current date.
     */
    public final void showDateDialog(final int index, final TextView v) {
        Day day = selectedWeek.getDays().get(index);
        DateTime trainingDate = new DateTime(day.getDate());
        final Dialog dialog = new Dialog(WeekDatesDialogActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_training_dates, null);
        dialog.setContentView(dialogView);

        TextView tvDone = dialogView.findViewById(R.id.tv_done);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.rg_dates);
        radioGroup.removeAllViews();
        for (int i = 0; i < 7; i++) {
            // Each button date is at the start of the day, and the equals checks below compare
            // exact instants, so a stored day date matches only when it is itself stored at the
            // start of a day.
            final DateTime buttonDate = selectedWeek.getStartDate().plusDays(i).withTimeAtStartOfDay();
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button, null);
            radioButton.setText(buttonDate.toString(AppConstants.dayNameLongFormatter));
            radioButton.setOnCheckedChangeListener((cb, isChecked) -> onDateChecked(buttonDate, cb, isChecked));
            if (buttonDate.equals(new DateTime(day.getDate()))) {
                // Only the button for this day's own date gets a tag, so findViewWithTag can
                // locate it once the loop has finished.
                radioButton.setTag(buttonDate);
            }
            radioGroup.addView(radioButton);
            for (Day d : selectedWeek.getDays()) {
                DateTime jodaTime = new DateTime(d.getDate());
                // && binds tighter than ||. A button is dropped when another day of the week
                // already sits on its date, or whenever its date is before today. Example: with
                // days on Monday and Wednesday and Monday being edited, Wednesday's button is
                // removed and Monday's stays unless it is past.
                if (!trainingDate.equals(jodaTime) && buttonDate.equals(jodaTime) || buttonDate.isBefore(DateTime.now().withTimeAtStartOfDay())) {
                    radioGroup.removeView(radioButton);
                }
            }
        }


        // When the day's own date was removed because it lies in the past, this finds nothing and
        // no button starts checked.
        final RadioButton checked = (RadioButton) radioGroup.findViewWithTag(new DateTime(day.getDate()));
        // Cleared so Done does not confirm a choice made in an earlier dialog. check() fires the
        // button's listener, so selectedDate starts as the day's current date until another one is
        // picked.
        selectedDate = null;
        if (checked != null) {
            radioGroup.check(checked.getId());
        }
        // When all seven dates were removed, a message replaces the empty group.
        if (radioGroup.getChildCount() == 0) {
            radioGroup.setVisibility(View.GONE);
            TextView tvNoDatesAvailable = dialogView.findViewById(R.id.tv_no_dates);
            tvNoDatesAvailable.setVisibility(View.VISIBLE);
        }
        tvDone.setOnClickListener(v1 -> onConfirmDate(index, v, dialog, v1));
        tvCancel.setOnClickListener(v1 -> onCancelDate(dialog, v1));
        dialog.show();
    }

    /**
     * The comparison is made at the start of the day, so resetDay runs only when the day moves to
     * a different calendar date. It is called with the plan id and the day id. The new date,
     * status 0 and the label are applied even when the date is unchanged, and nothing reaches the
     * database until the menu save.
     */
    private void onConfirmDate(int index, final TextView v, Dialog dialog, View view) {
        // With nothing chosen in this dialog, Done only closes the dialog.
        if (selectedDate != null) {
            FitLog.logDebug(logTag, "newDate from buttonDate: " + selectedDate.toString(AppConstants.dayNameLongFormatter));
            if (!new DateTime(selectedWeek.getDays().get(index).getDate()).withTimeAtStartOfDay().equals(selectedDate.withTimeAtStartOfDay())) {
                if (planRestarter == null) {
                    // Created on the first date change and reused for any later change.
                    planRestarter = new PlanRestarter(DatabaseHelper.getInstance(getApplicationContext()));
                }
                planRestarter.resetDay(trainingPlanId, selectedWeek.getDays().get(index).getId());
            }
            selectedWeek.getDays().get(index).setDate(selectedDate.toDate());
            selectedWeek.getDays().get(index).setStatus(0); //w trybie edit date jest ustawiana jako nieukończona (tu jeszcze nie usunięta)
            v.setText(selectedDate.toString(AppConstants.dayNameShortFormatter));
        }
        dialog.dismiss();
    }

    private void onCancelDate(Dialog dialog, View view) {
        // The chosen day keeps its date, and the next dialog starts with no selection.
        selectedDate = null;
        dialog.dismiss();
    }

    /**
     * Fires for the button that becomes checked and also for the one that loses its check. Only
     * the checked one replaces selectedDate.
     */
    private void onDateChecked(DateTime newDate, CompoundButton cb, boolean isChecked) {
        if (isChecked) {
            selectedDate = newDate;
            FitLog.logDebug(logTag, "CompoundButton text: " + cb.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The result code follows homePressed. This method is also the last step of the save path
        // in onOptionsItemSelected.
        if (homePressed) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        loadPreferences();
        setContentView(R.layout.activity_week_dates);
        // Weeks must exist before the intent position is used as an index into them. That position
        // has to fall within the list built here.
        loadWeeks();
        Intent intent = getIntent();
        if (intent.hasExtra(AppConstants.weekPositionExtra)) {
            int pos = intent.getIntExtra(AppConstants.weekPositionExtra, 0);
            trainingPlanId = intent.getIntExtra(AppConstants.planIdExtra, 0);
            selectedWeek = weeks.get(pos);

        }
        // Without the position extra, no day rows are added.
        if (selectedWeek != null) {
            LinearLayout llContainer = findViewById(R.id.ll_upcoming_weeks_container);
            for (int i = 0; i < selectedWeek.getDays().size(); i++) {
                llContainer.addView(createDayView(i, trainingPlanId));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Done and home both fall through to the save below. Any other item goes back without
        // writing anything.
        switch (item.getItemId()) {
            case R.id.menu_done:
                break;
            case android.R.id.home:
                homePressed = true;
                break;
            default:
                onBackPressed();
                return super.onOptionsItemSelected(item);
        }
        preferences.edit().putLong(AppConstants.lastNotificationDayIdKey, -2L).apply();
        for (Day d : selectedWeek.getDays()) {
            FitLog.logDebug(logTag, "updating day: " + d.getId() + ", " + new DateTime(d.getDate()).toString(AppConstants.dateCompactFormatter));
            // Status 0 is set on every date confirmation, so a day that was given a date in the
            // dialog loses its substitution day. The cleared id is then written by updateDay.
            if (d.getStatus() == 0) {
                Day substituteDay = DayRepository.getSubstitutionDay(getApplicationContext(), d);
                if (substituteDay != null) {
                    FitLog.logDebug(logTag, "substitutionDay != null, remove it");
                    DayRepository.deleteDay(getApplicationContext(), substituteDay);
                    d.setSubstitutionDayId(null);
                }
            }
            // Every day of the week is written, whether or not it changed.
            DayRepository.updateDay(getApplicationContext(), d);
        }
        // Alarms are rebuilt only after all days are stored, using the reminder settings read in
        // onCreate.
        AppUtils.rescheduleAlarms(getApplicationContext(), remindersOn, reminderOffset);
        homePressed = false;
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same TextView is handed to the dialog, so confirming a date can rewrite this label.
     */
    public final void bindDateView(final int index, final Day d, final TextView v) {
        v.setText(new DateTime(d.getDate()).toString(AppConstants.dayNameShortFormatter));
        v.setBackgroundDrawable(
                new TintedStateDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.spinner_arrow_drawable),
                        ContextCompat.getColorStateList(getApplicationContext(), R.color.spinner_arrow_orange_color_states),
                        PorterDuff.Mode.SRC_ATOP)
        );

        v.setOnClickListener(v1 -> showDialogForDay(index, v, v1));
    }

    private void showDialogForDay(final int index, final TextView v, View v1) {
        showDateDialog(index, v);
    }

    /**
     * The label shows the stored time string as it is, and a click opens a picker for that day's
     * index.
     */
    public final void bindTimeView(final int index, Day d, final TextView v) {
        v.setBackgroundDrawable(new TintedStateDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.spinner_arrow_drawable),
                ContextCompat.getColorStateList(getApplicationContext(), R.color.spinner_arrow_orange_color_states),
                PorterDuff.Mode.SRC_ATOP));
        v.setText(d.getTime());
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(v1 -> showTimePicker(index, v, v1));
    }


    private void showTimePicker(final int index, TextView v, View v1) {
        Day d = selectedWeek.getDays().get(index);
        // The stored time must be text that timeFormatter can parse, since Joda's parseDateTime
        // throws IllegalArgumentException otherwise. The picker opens in 24-hour mode.
        DateTime parsedDateTime = AppConstants.timeFormatter.parseDateTime(d.getTime());
        new TimePickerDialog(WeekDatesDialogActivity.this, (timePickerView, selectedHour, selectedMinute) -> onTimeSet(v, index, timePickerView, selectedHour, selectedMinute), parsedDateTime.getHourOfDay(),
                parsedDateTime.getMinuteOfHour(), true).show();
    }

    private void openExercises(Day d, int trainingPlanId, View v) {
        Intent selectedExercisesIntent = new Intent(getApplicationContext(), SelectedExercisesActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        selectedExercisesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        selectedExercisesIntent.putExtra(AppConstants.areDayExercisesExtra, true);
        selectedExercisesIntent.putExtra(AppConstants.trainingDayNumberExtra, d.getTrainingDayNumber());
        selectedExercisesIntent.putExtra(AppConstants.planIdExtra, trainingPlanId);
        getApplicationContext().startActivity(selectedExercisesIntent);

    }

    private void onTimeSet(TextView time, int index, TimePicker timePickerView, int selectedHour, int selectedMinute) {
        // The date part is today's, but only the text timeFormatter prints is kept for both the
        // label and the day.
        DateTime newTime = new DateTime().withHourOfDay(selectedHour).withMinuteOfHour(selectedMinute);
        time.setText(newTime.toString(AppConstants.timeFormatter));
        selectedWeek.getDays().get(index).setTime(newTime.toString(AppConstants.timeFormatter));
    }

    /**
     * Each day is either appended to the last week or opens a new one, so weeks follow the order
     * getAllDays returns. A null or empty result leaves weeks empty.
     */
    public final void loadWeeks() {
        List<Day> days = DayRepository.getAllDays(getApplicationContext());
        weeks = new ArrayList<>();
        // The first entry of getWeekendDays is used as a Joda day-of-week number (1 is Monday, 7
        // is Sunday) that marks where weeks begin.
        int firstWeekDay = AppUtils.getWeekendDays()[0];
        DateTime firstWeekStart = DateTime.now().withTimeAtStartOfDay();
        DateTime spanEnd;
        int day = 1;
        int weekIndex = 0;
        if (days != null && !days.isEmpty()) {
            for (Day d : days) {
                // The day counter only tells the first day apart from the rest.
                if (day == 1) {
                    DateTime firstTrainingDayTime = new DateTime(d.getDate());
                    WeekItem firstWeekItem = new WeekItem();
                    firstWeekItem.addDay(d);
                    //początek pierwszego tygodnia: tydzień wcześniej, chyba że dzień wypada w pierwszym dniu tygodnia
                    firstWeekStart = new DateTime(d.getDate()).withDayOfWeek(firstWeekDay).withTimeAtStartOfDay().minusWeeks(1);
                    // withDayOfWeek stays inside Joda's Monday-to-Sunday week. With firstWeekDay 7
                    // (Sunday) and a first day on a Wednesday, this gives the following Sunday,
                    // and one week earlier the Sunday before that Wednesday. A first day on
                    // firstWeekDay or later in the Joda week gets that week back, so a Sunday
                    // keeps its own date.
                    if (firstTrainingDayTime.getDayOfWeek() >= firstWeekDay) {
                        firstWeekStart = firstWeekStart.plusWeeks(1);
                    }

                    firstWeekItem.setStartDate(firstWeekStart);
                    FitLog.logDebug(logTag, "firstWeekStartDate: " + firstWeekStart.toString(AppConstants.dateCompactFormatter));
                    weeks.add(firstWeekItem);
                    day++;
                    weekIndex++;
                    continue;
                }
                // firstWeekStart stays at the first week's start, so the interval runs from there to
                // weekIndex weeks later, end excluded. Example: the first week starts on the 7th
                // and weekIndex is 1, giving [7th, 14th). A day on the 15th then opens a week
                // starting on the 14th and weekIndex becomes 2; a day on the 29th instead opens
                // the week of the 28th and weekIndex becomes 4.
                spanEnd = firstWeekStart.plusWeeks(weekIndex);
                Interval weekInterval = new Interval(firstWeekStart, spanEnd);
                if (weekInterval.contains(new DateTime(d.getDate()))) {
                    WeekItem currentWeekItem = weeks.get(weeks.size() - 1);
                    currentWeekItem.addDay(d);
                    // Removing the last week and adding it back leaves the same item at the end of
                    // the list.
                    weeks.remove(weeks.size() - 1);
                    weeks.add(currentWeekItem);
                } else {
                    WeekItem w = new WeekItem();
                    // weeksBetween counts whole weeks only, which lets the new week jump over the
                    // empty weeks between spanEnd and this day.
                    weekIndex += Weeks.weeksBetween(spanEnd, new DateTime(d.getDate())).getWeeks();
                    w.setStartDate(firstWeekStart.plusWeeks(weekIndex));
                    w.addDay(d);
                    weekIndex++;
                    weeks.add(w);
                }
                day++;
            }
        }
    }

    /**
     * The row shows the day's sequence number, a picture and the exercise group labels for its
     * training day number, plus bound date and time labels. Tapping the row opens that training
     * day's exercises for the plan.
     */
    public View createDayView(final int dayIndex, int trainingPlanId) {
        final Day currentDay = selectedWeek.getDays().get(dayIndex);
        View weeklyHarmonogram = View.inflate(getApplicationContext(), R.layout.item_day, null);
        TextView tvDayTitle = weeklyHarmonogram.findViewById(R.id.tv_day_title);
        TextView tvGroupsLabel = weeklyHarmonogram.findViewById(R.id.tv_content);
        TextView tvDate = weeklyHarmonogram.findViewById(R.id.tv_day_of_month);
        TextView tvTime = weeklyHarmonogram.findViewById(R.id.tv_time);
        ImageView ivDay = weeklyHarmonogram.findViewById(R.id.iv_day_number);
        tvDayTitle.setText(getApplicationContext().getString(R.string.day_capital_first_letter) + " " + currentDay.getSequenceNumber());
        ivDay.setImageResource(AppUtils.trainingDayDrawable(currentDay.getTrainingDayNumber()));
        ExerciseGroup exerciseGroup = ExerciseRepository.getInstance(getApplicationContext()).getExerciseGroup(trainingPlanId, currentDay.getTrainingDayNumber());
        tvGroupsLabel.setText(AppUtils.formatDayLabels(getApplicationContext(), exerciseGroup));
        bindDateView(dayIndex, currentDay, tvDate);
        bindTimeView(dayIndex, currentDay, tvTime);
        weeklyHarmonogram.setOnClickListener(v -> openExercises(currentDay, trainingPlanId, v));

        return weeklyHarmonogram;
    }
}
