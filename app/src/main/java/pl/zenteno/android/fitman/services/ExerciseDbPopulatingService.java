/*
 * Copies the exercise catalog from ExerciseRepository into the local exercise and image tables on
 * a background worker. enqueueWork schedules the job, and onHandleWork runs populateDatabase,
 * which initializes both database helpers and then walks the categories, their groups and each
 * group's exercises. An exercise already stored is skipped along with its images, so running the
 * job again adds only exercises that are new to the catalog.
 */
package pl.zenteno.android.fitman.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.common.FitLog;

import app.data.ExerciseRepository;

import app.db.ExerciseDbHelper;
import app.db.ImageDbHelper;

import greendao.database.Exercise;
import greendao.database.Image;

import app.model.ExerciseCategory;
import app.model.ExerciseGroup;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDbPopulatingService extends JobIntentService {

    public static final String TAG = FitLog.buildTag("ExerciseDbPopulatingService");

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs the same job id, here 1001, each time this class is enqueued.
        JobIntentService.enqueueWork(context, ExerciseDbPopulatingService.class, 1001, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        FitLog.logDebug(TAG, "onHandleWork");

        populateDatabase();
    }

    public final void populateDatabase() {
        ExerciseDbHelper.init(getApplicationContext());
        ImageDbHelper.init(getApplicationContext());

        List<ExerciseCategory> categories = ExerciseRepository.getInstance(getApplicationContext()).getTrainingPlans();

        // A null or empty catalog returns without touching the database; null or empty group and
        // exercise lists are skipped the same way.
        if (categories == null || categories.isEmpty()) return;

        for (ExerciseCategory exerciseCategory : categories) {
            ArrayList<ExerciseGroup> groups = exerciseCategory.getGroups();
            if (groups == null || groups.isEmpty()) continue;

            for (ExerciseGroup group : groups) {
                ArrayList<app.model.Exercise2> exercises = group.getExercises();
                if (exercises == null || exercises.isEmpty()) continue;

                for (app.model.Exercise2 catalogExercise : exercises) {
                    if (ExerciseDbHelper.exists(getApplicationContext(), catalogExercise)) continue;
                    // insert exercise in db
                    ExerciseDbHelper.insert(getApplicationContext(), catalogExercise, group.getId());

                    List<String> images = catalogExercise.images;

                    if (images == null || images.isEmpty()) continue;

                    for (int j = 0; j < images.size(); j++) {
                        String imageName = images.get(j);
                        // The exercise just inserted is read back by name to get its stored id.
                        // Each image row links to that id and keeps its list position, so images
                        // [a, b] become rows at positions 0 and 1. If the lookup finds nothing,
                        // that image is skipped.
                        Exercise dbExercise = ExerciseDbHelper.getExerciseByName(getApplicationContext(), catalogExercise.name);
                        if (dbExercise == null) continue;

                        Image image = new Image(null, dbExercise.getId(), imageName, j);
                        ImageDbHelper.insert(getApplicationContext(), image);

                    }
                }
            }
        }
    }
}
