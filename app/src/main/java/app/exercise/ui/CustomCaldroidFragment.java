/*
 * Extends Caldroid so that each month grid gets a CalendarCellAdapter, which receives Caldroid's
 * data map and extra-data map.
 */
package app.exercise.ui;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import app.ui.CalendarCellAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The month calendar, painted cell by cell by CalendarCellAdapter. Selected cells use these
 * drawable and text colour; -1 means no drawable.
 */
public class CustomCaldroidFragment extends CaldroidFragment {

    /**
     * These fields are static, so a value set here applies to every calendar in the process.
     */
    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = Color.BLACK;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // The casts assume both maps are HashMap instances; any other Map type would throw
        // ClassCastException.
        return new CalendarCellAdapter(getActivity(), month, year,
                (HashMap<String, Object>) getCaldroidData(), (HashMap<String, Object>) extraData);
    }

    /**
     * Caldroid's onDetach clears the child fragment manager (a support-library workaround), which
     * AndroidX still needs to finish detaching: it is put back afterwards.
     */
    @Override
    public void onDetach() {
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // The manager is read first, because after super.onDetach the field would already be
            // empty.
            Object manager = childFragmentManager.get(this);
            super.onDetach();
            childFragmentManager.set(this, manager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or cannot be accessed, detaching fails with
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
