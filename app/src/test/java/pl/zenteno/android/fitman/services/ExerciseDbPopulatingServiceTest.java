/*
 * Runs ExerciseDbPopulatingService's populateDatabase twice and compares the exercise table with
 * the catalogue ExerciseRepository provides. The table must hold one row per distinct exercise
 * name, each with the catalogue's repeat count and body parts and with its images in catalogue
 * order.
 */
package pl.zenteno.android.fitman.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.data.ExerciseRepository;
import app.db.DatabaseHelper;
import app.db.ExerciseDbHelper;
import app.db.ImageDbHelper;
import app.model.Exercise2;
import app.model.ExerciseCategory;
import app.model.ExerciseGroup;

import greendao.database.Exercise;
import greendao.database.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExerciseDbPopulatingServiceTest {

    @Test
    public void populatingTwiceKeepsOneCopyOfEachExerciseWithItsImagesInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ExerciseDbPopulatingService service = Robolectric.buildService(ExerciseDbPopulatingService.class).create().get();

        service.populateDatabase();
        // The second run checks that populating again adds no duplicate exercise rows or images.
        service.populateDatabase();

        // Exercises are keyed by name and the first occurrence is kept, because one exercise can
        // appear in several plans and groups. The number of distinct names is the row count the
        // table must hold.
        Map<String, Exercise2> catalogue = new LinkedHashMap<>();
        for (ExerciseCategory plan : ExerciseRepository.getInstance(context).getTrainingPlans()) {
            for (ExerciseGroup group : plan.getGroups()) {
                for (Exercise2 exercise : group.getExercises()) {
                    catalogue.putIfAbsent(exercise.name, exercise);
                }
            }
        }
        assertEquals(catalogue.size(), DatabaseHelper.getInstance(context).getDaoSession().getExerciseDao().count());
        for (Exercise2 exercise : catalogue.values()) {
            Exercise stored = ExerciseDbHelper.getExerciseByName(context, exercise.name);
            assertEquals(exercise.repeats, stored.getRepeatCount());
            // Body parts are stored as the text of the list's toString.
            assertEquals(exercise.bodyParts.toString(), stored.getBodyParts());
            List<String> names = new ArrayList<>();
            for (Image image : ImageDbHelper.getImagesForExercise(context, stored.getId())) {
                names.add(image.getName());
            }
            // List equality checks the image names and also the order in which ImageDbHelper
            // returns them.
            assertEquals(exercise.images, names);
        }
    }
}
