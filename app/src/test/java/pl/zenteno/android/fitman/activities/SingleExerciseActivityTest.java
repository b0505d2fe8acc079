/*
 * Fills the exercise database by calling the populating service's work method directly. It then
 * opens the single-exercise screen by name and checks the title, description, equipment, body
 * parts and image flipper, and that an unknown name finishes the activity.
 */
package pl.zenteno.android.fitman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppConstants;
import pl.zenteno.android.fitman.services.ExerciseDbPopulatingService;
import pl.zenteno.android.fitwoman.R;

/**
 * The single-exercise screen reads the named exercise from the database the populating service
 * filled.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleExerciseActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheNamedExerciseFromTheDatabaseWithItsImages() {
        // onHandleWork is called synchronously on the test thread, so the database is full before
        // any activity opens.
        Robolectric.buildService(ExerciseDbPopulatingService.class).create().get().onHandleWork(new Intent());

        SingleExerciseActivity activity = open("Przysiad");
        assertEquals("Przysiad", text(activity, R.id.tv_title));
        assertTrue(text(activity, R.id.tv_description).startsWith("Stopy na szerokość bioder"));
        assertEquals("Bez sprzętu", text(activity, R.id.tv_equipment));
        // Several body parts are joined with a newline, one per line.
        assertEquals("Uda\nPośladki", text(activity, R.id.tv_body_parts));
        ViewFlipper images = activity.findViewById(R.id.view_flipper_images);
        assertEquals(4, images.getChildCount());
        // Each of the four image pages carries its position counted from 1.
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) images.getChildAt(i).findViewById(R.id.tv_position)).getText().toString());
        }

        // A name the database does not hold closes the screen.
        assertTrue(open("Nieznane ćwiczenie").isFinishing());
    }

    private SingleExerciseActivity open(String name) {
        Intent intent = new Intent(context, SingleExerciseActivity.class).putExtra(AppConstants.exerciseNameKey, name);
        SingleExerciseActivity activity = Robolectric.buildActivity(SingleExerciseActivity.class, intent).setup().get();
        // Lets the work posted during setup run before the views are read or isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(SingleExerciseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
