/*
 * Holds three lookup tables from keys 1 to 4 to string resource ids, each filled once at class
 * load. The same resource can sit under different keys in different tables. SparseIntArray.get
 * returns 0 for any key outside 1 to 4.
 */
package app.common;

import android.util.SparseIntArray;

import pl.zenteno.android.fitwoman.R;

public class ExerciseLabelMaps {

    public static final SparseIntArray repsExerciseLabels = new SparseIntArray() {{
        put(1, R.string.przysiady);
        put(2, R.string.pompki);
        put(3, R.string.brzuchy_ilosc);
        put(4, R.string.unoszenia_rak_ilosc);
    }};

    public static final SparseIntArray weightExerciseLabels = new SparseIntArray() {{
        put(1, R.string.ilosc_wycisnietych_kg);
        put(2, R.string.przysiady);
        put(3, R.string.brzuchy_ilosc);
        put(4,R.string.ilosc_podniesionych_kg);
    }};

    public static final SparseIntArray deadliftLabels = new SparseIntArray() {{
        put(1, R.string.ilosc_podniesionych_kg);
        put(2, R.string.martwy_ciag_kg);
        put(3,R.string.brzuchy_ilosc);
        put(4,R.string.przysiady);
    }};
}
