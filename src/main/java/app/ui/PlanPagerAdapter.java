package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import data.ExerciseRepository;

import app.exercise.ui.ExercisePagerFragment;

import model.PlanWeek;

public class PlanPagerAdapter extends androidx.fragment.app.p_2 {
    public PlanWeek selectedWeek;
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
        for (PlanWeek week : ExerciseRepository.getInstance(context).getPlan(programIndex).getWeeks()) {
            if (week.getNumber() == weekIndex) {
                this.selectedWeek = week;
                break;
            }
        }
    }

    @Override
    public int e() {
        // A null week or null days both count as zero pages.
        if (selectedWeek != null && selectedWeek.getDays() != null) {
            return selectedWeek.getDays().size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment u(int position) {
        return ExercisePagerFragment.newInstance(position, programIndex, level);
    }
}
