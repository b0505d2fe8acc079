package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.ExerciseRepository;

import app.exercise.ui.ExercisePagerFragment;

import app.model.ExerciseGroup;

public class PlanPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public ExerciseGroup trainingDay;
    public int planId;
    public int dayNumber;

    /**
     * Constructor.
     *  @param fm fragment manager
     * @param context context
     * @param planId workout plan id
     * @param dayNumber number of the selected training day
     */
    public PlanPagerAdapter(FragmentManager fm,
                            Context context,
                            int planId,
                            int dayNumber) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.planId = planId;
        this.dayNumber = dayNumber;
        // The first day whose number equals dayNumber is used; with no match trainingDay stays
        // null and there are no pages.
        for (ExerciseGroup group : ExerciseRepository.getInstance(context).getPlan(planId).getGroups()) {
            if (group.getDayNumber() == dayNumber) {
                this.trainingDay = group;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // A null day or null exercises both count as zero pages.
        if (trainingDay != null && trainingDay.getExercises() != null) {
            return trainingDay.getExercises().size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return ExercisePagerFragment.newInstance(position, planId, dayNumber);
    }
}
