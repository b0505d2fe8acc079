package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.ExerciseRepository;

import app.exercise.ui.ExercisePagerFragment;

import app.model.ExerciseGroup;

public class PlanPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public ExerciseGroup selectedWeek;
    public int programIndex;
    public int level;

    /**
     * Constructor.
     *  @param fm fragment manager
     * @param context context
     * @param programIndex workout plan index
     * @param weekIndex number of the selected week
     */
    public PlanPagerAdapter(FragmentManager fm,
                            Context context,
                            int programIndex,
                            int weekIndex) {
        super(fm, 1);
        this.programIndex = programIndex;
        // level holds weekIndex and is passed on as the level argument of
        // ExercisePagerFragment.newInstance.
        this.level = weekIndex;
        // The first week whose number equals weekIndex is used; with no match selectedWeek stays
        // null and there are no pages.
        for (ExerciseGroup week : ExerciseRepository.getInstance(context).getPlan(programIndex).getGroups()) {
            if (week.getDayNumber() == weekIndex) {
                this.selectedWeek = week;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // A null week or null days both count as zero pages.
        if (selectedWeek != null && selectedWeek.getExercises() != null) {
            return selectedWeek.getExercises().size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return ExercisePagerFragment.newInstance(position, programIndex, level);
    }
}
