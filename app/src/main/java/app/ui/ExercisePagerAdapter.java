/*
 * Backs a fragment pager over a list of exercises. The list's size sets the page count. Each page
 * is a SingleExerciseFragment built from its position and the plan, day and body-part ids that the
 * constructor stores in fields.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.exercise.ui.SingleExerciseFragment;

import java.util.ArrayList;

import app.model.Exercise2;

import pl.zenteno.android.fitwoman.R;

/**
 * One page per exercise, titled from 1: position 0 reads "<exercise> 1".
 */
public class ExercisePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public ArrayList<Exercise2> exercises;
    public Context context;
    public int bodyPartId;
    public int dayNumber;
    public int planId;
    /**
     * The list is kept by reference, so changes the caller later makes to it show up in getCount.
     */
    public ExercisePagerAdapter(Context context, FragmentManager fm,
                                int planId, int dayNumber, int bodyPartId,
                                ArrayList<Exercise2> exercises) {
        super(fm);
        this.context = context;
        this.exercises = exercises;
        this.bodyPartId = bodyPartId;
        this.dayNumber = dayNumber;
        this.planId = planId;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages, and a null list throws here.
        return exercises.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.exercise) + " " +(position+1);
    }

    @Override
    public Fragment getItem(int position) {
        // Pages get only indices and ids, so exercises here sets just the page count.
        return SingleExerciseFragment.newInstance(position, planId, dayNumber, bodyPartId);
    }
}
