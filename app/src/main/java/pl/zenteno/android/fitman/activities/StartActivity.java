/*
 * Runs first-time setup behind the consent module. onCreate loads the saved plan id and training
 * time, then asks RodoAppConnector to start its screen. When that returns false, or its result
 * comes back RESULT_OK, proceedToMain opens MainActivity if both values are saved and otherwise
 * shows the setup form; any other result finishes the activity. The form asks for prior training,
 * whose 0, 1 or 2 is saved as the plan id, then for a training time starting at 18:00, and the
 * last Next saves both with today's start date and opens MainActivity.
 */
package pl.zenteno.android.fitman.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FitLog;

import org.joda.time.DateTime;

import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.fitman.MainActivity;
import pl.zenteno.android.fitman.services.ExerciseDbPopulatingService;
import pl.zenteno.android.fitwoman.R;

public class StartActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    public static final String LOG_TAG = FitLog.buildTag("StartActivity");

    /**
     * -1 means no prior-training choice yet; it is also loaded from the saved plan id.
     */
    public int trainingBeforeStatus = -1;
    public String defaultTrainingTime;
    public TextView pickTimeText;
    public TextView nextButton;
    public RadioGroup trainingRadioGroup;
    public LinearLayout defaultTimeLayout;
    public LinearLayout beforeTrainingLayout;
    public SharedPreferences preferences;
    /**
     * Recomputed when Next saves, so the stored date is the day of saving.
     */
    public DateTime startDate = DateTime.now().withTimeAtStartOfDay();
    /**
     * Registered in a field initializer, since a result launcher has to be registered before the
     * activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> rodoResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onRodoResult(result)
    );

    /**
     * Next steps through the form: with a status chosen but no time it sets 18:00 and swaps the
     * prior-training section for the time section, with no status it shows a toast, and with both
     * it saves and leaves. A time already in preferences skips the time step: a saved time of
     * 07:30 plus a chosen status goes straight to saving.
     */
    private void onNextClicked(View view) {
        if (trainingBeforeStatus != -1 && defaultTrainingTime == null) {
            defaultTrainingTime = "18:00";
            beforeTrainingLayout.setVisibility(View.GONE);
            defaultTimeLayout.setVisibility(View.VISIBLE);
        } else if (trainingBeforeStatus == -1) {
            Toast.makeText(getApplicationContext(), R.string.choose_before_training_status, Toast.LENGTH_SHORT).show();
        } else {
            startDate = DateTime.now().withTimeAtStartOfDay();
            preferences.edit()
                    .putInt(AppConstants.selectedTrainingPlanIdKey, trainingBeforeStatus)
                    .putString(AppConstants.startDateKey, startDate.toString(AppConstants.dateCompactFormatter))
                    .putString(AppConstants.defaultTrainingTimeKey, defaultTrainingTime)
                    .apply();

            // Days are scheduled for that plan before MainActivity opens.
            AppUtils.rescheduleDays(getApplicationContext(), trainingBeforeStatus, false);

            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
    }

    private void onPickTimeClicked(View view) {
        // The picker opens only once a time exists; it starts at that time in 24-hour mode.
        if (defaultTrainingTime != null) {
            DateTime initialTime = AppConstants.timeFormatter.parseDateTime(defaultTrainingTime);
            // After recreation the dialog already shown under this tag is reused rather than
            // created anew.
            TimePickerDialog timePickerDialog = (TimePickerDialog) getSupportFragmentManager()
                    .findFragmentByTag("pl.zenteno.android.fitwoman.DATE_PICKER_TAG");
            if (timePickerDialog == null) {
                timePickerDialog = TimePickerDialog
                        .newInstance(
                                StartActivity.this,
                                initialTime.getHourOfDay(),
                                initialTime.getMinuteOfHour(),
                                true
                        );
            }

            // isAdded keeps a second tap from showing the same fragment twice.
            if (!timePickerDialog.isAdded()) {
                timePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
                timePickerDialog.show(getSupportFragmentManager(), "pl.zenteno.android.fitwoman.DATE_PICKER_TAG");
            }
        }
    }

    /**
     * Any other id leaves the status unchanged.
     */
    private void onTrainingStatusChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_no_training_before:
                trainingBeforeStatus = 0;
            break;

            case R.id.rb_one_month_training:
                trainingBeforeStatus = 1;
            break;

            case R.id.rb_two_months_training:
                trainingBeforeStatus = 2;
            break;
        }
    }

    private void onRodoResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            proceedToMain();
        } else {
            finish();
        }
    }

    public final void proceedToMain() {
        if (trainingBeforeStatus == -1 || defaultTrainingTime == null) {
            initViews();
        } else {
            openMainActivity();
        }
    }

    public final void openMainActivity() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hour and minute replace those of the current moment; only the timeFormatter text is
        // stored.
        DateTime selectedDateTime = new DateTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        String formattedTime = selectedDateTime.toString(AppConstants.timeFormatter);

        FitLog.logDebug(LOG_TAG, "onTimeSet: " + selectedDateTime.toString(AppConstants.dateTimeCompactFormatter));

        // The two trailing spaces match the text initViews sets.
        pickTimeText.setText(formattedTime + "  ");
        defaultTrainingTime = formattedTime;

        FitLog.logDebug(LOG_TAG, "defaultTrainingTime: " + defaultTrainingTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
        getWindow().setBackgroundDrawableResource(R.color.white_dark);

        // On true, the flow continues only in onRodoResult.
        if (!RodoAppConnector.startRodoActivityForResult(this, rodoResultLauncher)) proceedToMain();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A picker restored after recreation is pointed back at this instance so onTimeSet reaches
        // the live activity.
        TimePickerDialog timePickerDialog = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag("pl.zenteno.android.fitwoman.DATE_PICKER_TAG");
        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(this);
        }
    }

    public final void initViews() {
        setContentView(R.layout.activity_start);
        findViews();

        // The exercise database service is queued each time the form is shown.
        ExerciseDbPopulatingService.enqueueWork(getApplicationContext(), new Intent(getApplicationContext(), ExerciseDbPopulatingService.class));
        pickTimeText.setText("18:00  ");
        nextButton.setOnClickListener(this::onNextClicked);
        defaultTimeLayout.setOnClickListener(this::onPickTimeClicked);
        trainingRadioGroup.setOnCheckedChangeListener(this::onTrainingStatusChanged);
    }

    public final void findViews() {
        nextButton = findViewById(R.id.tv_next);
        pickTimeText = findViewById(R.id.tv_pick_time);
        trainingRadioGroup = findViewById(R.id.radio_group);
        defaultTimeLayout = findViewById(R.id.ll_default_training_time);
        beforeTrainingLayout = findViewById(R.id.ll_before_training_status);
    }

    public final void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        trainingBeforeStatus = preferences.getInt(AppConstants.selectedTrainingPlanIdKey, -1);
        defaultTrainingTime = preferences.getString(AppConstants.defaultTrainingTimeKey, null);
    }
}
