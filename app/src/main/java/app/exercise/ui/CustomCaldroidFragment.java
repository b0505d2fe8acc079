package app.exercise.ui;

import android.graphics.Color;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import app.ui.CalendarCellAdapter;

import java.util.HashMap;

/**
 * The month calendar, painted cell by cell by CalendarCellAdapter. Selected cells use these
 * drawable and text colour; -1 means no drawable.
 */
public class CustomCaldroidFragment extends CaldroidFragment {

    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = Color.BLACK;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CalendarCellAdapter(getActivity(), month, year,
                (HashMap<String, Object>) getCaldroidData(), (HashMap<String, Object>) extraData);
    }
}
