/*
 * Shows a set of exercises as swipeable tabbed pages, either those of one training day of a plan
 * or those of one body part, chosen by the areDayExercises extra. onCreate loads the list from
 * ExerciseRepository and builds an ExercisePagerAdapter, passing -1 for the ids the mode doesn't
 * use. setupViewPager then attaches the adapter and tabs and picks the page to show first.
 */
package pl.zenteno.android.fitman.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.common.AppConstants;
import app.data.ExerciseRepository;
import app.model.Exercise2;
import app.ui.ExercisePagerAdapter;

import java.util.ArrayList;

import pl.zenteno.android.fitwoman.R;

public class SelectedExercisesActivity extends BaseActivity {

    public boolean isDayMode = true;
    public ExercisePagerAdapter pagerAdapter;
    public int planId;
    public int dayNumber;
    public ViewPager viewPager;
    public ArrayList<Exercise2> exercises;
    public TabLayout tabLayout;

    // ## If not day exercise activity ##
    public int bodyPartId;
    public String exerciseNameToOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_day);

        // Only an explicit extra can turn day mode off; without it the activity stays in day mode.
        if (getIntent().hasExtra(AppConstants.areDayExercisesExtra)) {
            isDayMode = getIntent().getBooleanExtra(AppConstants.areDayExercisesExtra, true);
        }

        if (isDayMode) {
            // Missing plan or day extras give 0.
            planId = getIntent().getIntExtra(AppConstants.planIdExtra, 0);
            dayNumber = getIntent().getIntExtra(AppConstants.trainingDayNumberExtra, 0);
            exercises = ExerciseRepository.getInstance(getApplicationContext()).getExerciseGroup(planId, dayNumber).getExercises();
            // Body part -1: not used in day mode.
            pagerAdapter = new ExercisePagerAdapter(this, getSupportFragmentManager(), planId, dayNumber, -1, exercises);
            setTitle(getString(R.string.day_capital_first_letter) + " " + dayNumber);
        } else {
            // Body part 1 is used when the extra is absent. exerciseNameToOpen names the exercise
            // to open first and may be null.
            bodyPartId = getIntent().getIntExtra(AppConstants.bodyPartIdExtra, 1);
            exerciseNameToOpen = getIntent().getStringExtra(AppConstants.exerciseNameToOpenExtra);
            exercises = ExerciseRepository.getInstance(getApplicationContext()).getExercisesForBodyPart(bodyPartId);
            // Plan and day -1: not used in body-part mode.
            pagerAdapter = new ExercisePagerAdapter(this, getSupportFragmentManager(), -1, -1, bodyPartId, exercises);
            setTitle(ExerciseRepository.getInstance(getApplicationContext()).getBodyPartName(bodyPartId));
        }
        setupViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupViewPager() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        viewPager = findViewById(R.id.view_pager);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // In day mode bodyPartId is still 0 and exerciseNameToOpen is null. Any exception from the
        // lookup falls back to the first page.
        try {
            int exerciseIndex = ExerciseRepository.getInstance(getApplicationContext()).getExerciseIndex(bodyPartId, exerciseNameToOpen);
            // Smooth-scrolls to the index the repository returns for the body part and exercise
            // name.
            viewPager.setCurrentItem(exerciseIndex, true);
        } catch (Exception e) {
            viewPager.setCurrentItem(0);
        }
    }
}
