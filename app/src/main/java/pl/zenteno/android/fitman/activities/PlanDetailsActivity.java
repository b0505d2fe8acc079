/*
 * Shows one training plan, with its description, equipment, number of days and one row per
 * training day, and lets the user make it the current plan. onCreate must run
 * readIntentAndPreferences first, since bindViews and fillPlanInfo read plan and populateDays
 * reads trainingDays. Tapping a day row opens SelectedExercisesActivity for that day of this plan.
 * The menu star compares currentPlanId with planId: when they match it only shows a snackbar,
 * otherwise showChangePlanDialog asks for confirmation and confirmPlanChange saves the new plan.
 */
package pl.zenteno.android.fitman.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import app.common.AppConstants;
import app.common.AppUtils;
import app.data.ExerciseRepository;
import app.db.DatabaseHelper;
import app.db.DayRepository;
import app.db.PlanRestarter;
import app.model.ExerciseCategory;
import app.model.ExerciseGroup;

import java.util.ArrayList;

import org.joda.time.LocalDate;

import pl.zenteno.android.fitwoman.R;

public class PlanDetailsActivity extends BaseActivity {

    public int planId;
    public ExerciseCategory plan;
    public ArrayList<ExerciseGroup> trainingDays;
    public SharedPreferences preferences;
    public int currentPlanId;
    public Boolean notificationsEnabled;
    public long reminderTime;
    public LinearLayout weeksContainer;
    public Menu menu;
    public TextView forWhomText;
    public TextView equipmentText;
    public TextView daysCountText;
    public LinearLayout disclaimerLayout;

    /**
     * Runs from the dialog's confirm button. Alarms are rescheduled with false first; the plan is
     * restarted, the days reset and rescheduled for the new planId, and the preferences written;
     * only then does the second alarm call run.
     */
    private void confirmPlanChange(ExerciseCategory exerciseCategory, Context context, Dialog dialog, View view) {
        // Making both ids equal fills the star and makes later star taps show the snackbar instead
        // of the dialog.
        currentPlanId = planId = exerciseCategory.getId();

        if (notificationsEnabled) {
            AppUtils.rescheduleAlarms(context, false, reminderTime);
        }

        new PlanRestarter(DatabaseHelper.getInstance(getApplicationContext())).restart();

        DayRepository.resetDays(context);
        AppUtils.rescheduleDays(context, planId, false);

        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the start date is today in dateCompactFormatter form.
        preferences.edit()
                .putInt(AppConstants.selectedTrainingPlanIdKey, currentPlanId)
                .putString(AppConstants.startDateKey, LocalDate.now().toString(AppConstants.dateCompactFormatter))
                .putLong(AppConstants.lastNotificationDayIdKey, -2)
                .apply();

        if (notificationsEnabled) {
            AppUtils.rescheduleAlarms(context, notificationsEnabled, reminderTime);
        }

        // menu is null until onCreateOptionsMenu has run.
        if (menu != null) {
            menu.findItem(R.id.action_choose_plan).setIcon(R.drawable.favourite_white_on_24dp);
        }
        // Reports RESULT_OK to an activity that started this one for a result; the dialog is
        // dismissed last.
        setResult(RESULT_OK);
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        readIntentAndPreferences();
        bindViews();
        fillPlanInfo();
        populateDays();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_plan, menu);

        // Filled star when this plan is the saved current plan, empty otherwise; with no saved
        // plan currentPlanId is -1.
        menu.findItem(R.id.action_choose_plan).setIcon(currentPlanId == planId ? R.drawable.favourite_white_on_24dp : R.drawable.favourite_white_off_24dp);

        // Kept so confirmPlanChange can switch the icon after a change.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_choose_plan:
                if (currentPlanId == planId) {
                    Snackbar.make(weeksContainer, R.string.this_is_your_plan, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                } else {
                    // Strings in the dialog come from the application context passed here; the
                    // dialog itself is built on this activity.
                    showChangePlanDialog(getApplicationContext(), plan);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    public final void fillPlanInfo() {
        forWhomText.setText(plan.getDescription().trim());

        // Each equipment id maps through equipmentLabels to a string resource, and the labels join
        // with newlines: two ids give their two labels on separate lines, with no newline after
        // the last.
        String equipmentString = "";
        for (int i = 0; i < plan.getEquipment().size(); i++) {
            int equipmentId = plan.getEquipment().get(i);
            equipmentString += getString(AppConstants.equipmentLabels.get(equipmentId));
            if (i != plan.getEquipment().size() - 1) {
                equipmentString += "\n";
            }
        }
        equipmentText.setText(equipmentString);

        daysCountText.setText(String.valueOf(trainingDays.size()));
    }

    public final void populateDays() {
        // Cleared first so a repeat call does not leave duplicate rows.
        weeksContainer.removeAllViews();

        // With no days the container stays empty.
        if (trainingDays == null || trainingDays.isEmpty()) {
            return;
        }

        for (ExerciseGroup day : trainingDays) {
            View listItemView = View.inflate(getApplicationContext(), R.layout.list_item_training_day, null);
            TextView dayNumberText = listItemView.findViewById(R.id.tv_day_title);
            TextView contentText = listItemView.findViewById(R.id.tv_content);
            ImageView dayImage = listItemView.findViewById(R.id.iv_day_number);
            dayNumberText.setText(getString(R.string.day_capital_first_letter) + " " + day.getDayNumber());
            contentText.setText(day.getContent());
            // Copied to a final local so each row's listener keeps its own day number.
            final int dayNumber = day.getDayNumber();
            dayImage.setImageResource(AppUtils.trainingDayDrawable(dayNumber));

            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Day mode plus day number and plan id are the extras
                    // SelectedExercisesActivity reads to load this day's exercises.
                    Intent intent = new Intent(PlanDetailsActivity.this, SelectedExercisesActivity.class);
                    intent.putExtra(AppConstants.areDayExercisesExtra, true);
                    intent.putExtra(AppConstants.trainingDayNumberExtra, dayNumber);
                    intent.putExtra(AppConstants.planIdExtra, planId);
                    startActivity(intent);
                }
            });

            weeksContainer.addView(listItemView);
        }
    }

    public final void readIntentAndPreferences() {
        // A missing extra gives plan id 0.
        planId = getIntent().getIntExtra(AppConstants.planIdExtra, 0);
        plan = ExerciseRepository.getInstance(getApplicationContext()).getPlan(planId);
        trainingDays = plan.getGroups();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when no plan has been chosen; reminders default to on and the reminder position to 0.
        currentPlanId = preferences.getInt(AppConstants.selectedTrainingPlanIdKey, -1);
        notificationsEnabled = preferences.getBoolean(AppConstants.remindersOnKey, true);
        int selectedReminderTimePosition = preferences.getInt(AppConstants.selectedReminderTimePositionKey, 0);
        // reminderTime is the intervalOffsets entry at the saved position.
        reminderTime = AppConstants.intervalOffsets.get(selectedReminderTimePosition);
    }

    public final void bindViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(plan.getName());
        }
        disclaimerLayout = findViewById(R.id.ll_disclaimer);
        weeksContainer = findViewById(R.id.ll_upcoming_weeks_container);
        forWhomText = findViewById(R.id.tv_for_whom_is_training);
        equipmentText = findViewById(R.id.tv_training_equipment);
        daysCountText = findViewById(R.id.tv_days_count);
    }

    public final void showChangePlanDialog(final Context context, final ExerciseCategory exerciseCategory) {
        // Built on the activity, since a Dialog needs an activity context to show its window.
        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close it; the two buttons and the Back key can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_intro);
        // The dialog_intro layout is reused: tv_understand becomes the confirm button and
        // tv_open_calendar the cancel button.
        final TextView startButton = dialog.findViewById(R.id.tv_understand);
        final TextView cancelButton = dialog.findViewById(R.id.tv_open_calendar);
        TextView message = dialog.findViewById(R.id.tv_content);
        message.setText(context.getString(R.string.sure_to_change_plan_start) + " " + exerciseCategory.getName() + "? " + context.getString(R.string.sure_to_change_plan_end));
        startButton.setText(R.string.change_plan_caps);
        cancelButton.setText(R.string.cancel_caps);

        startButton.setOnClickListener(v -> confirmPlanChange(exerciseCategory, context, dialog, v));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
