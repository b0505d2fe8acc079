/*
 * Parses the bundled catalogue JSON once with Gson into the plans list and a method-name map, then
 * answers lookups by walking those in-memory lists linearly. getInstance keeps one instance per
 * application context, so the file is read again only when a different application context turns
 * up. Callers receive the live lists, so any change they make is seen by every other caller.
 */
package app.data;

import android.content.Context;

import app.common.AppConstants;
import app.common.AppUtils;
import app.model.Exercise2;
import app.model.ExerciseCategory;
import app.model.ExerciseGroup;

import java.util.ArrayList;
import java.util.Map;

import pl.zenteno.android.fitwoman.R;

/**
 * The exercise catalogue that ships with the app (raw "catalogue" JSON): the training plans with
 * their days and exercises, and the names of the training methods.
 */
public class ExerciseRepository {

    private static ExerciseRepository instance;

    public final Context context;
    public ArrayList<ExerciseCategory> plans;
    public Map<Integer, String> methods;

    private ExerciseRepository(Context context) {
        this.context = context;
        // Reads and parses the whole resource on the calling thread while getInstance's lock is
        // held.
        Catalogue catalogue = AppConstants.gson.fromJson(
                AppUtils.readRawResource(context, R.raw.catalogue), Catalogue.class);
        plans = catalogue.plans;
        methods = catalogue.methods;
    }

    public static synchronized ExerciseRepository getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new ExerciseRepository(applicationContext);
        }
        return instance;
    }

    public ArrayList<ExerciseCategory> getTrainingPlans() {
        return plans;
    }

    /**
     * The plan with this id, or null.
     */
    public ExerciseCategory getPlan(int planId) {
        for (ExerciseCategory plan : plans) {
            if (plan.getId() == planId) {
                return plan;
            }
        }
        return null;
    }

    /**
     * The plan's training day with this number, or null.
     */
    public ExerciseGroup getExerciseGroup(int planId, int dayNumber) {
        ExerciseCategory plan = getPlan(planId);
        if (plan != null) {
            for (ExerciseGroup group : plan.getGroups()) {
                if (group.getDayNumber() == dayNumber) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Every exercise of the catalogue that works this body part, once each, in catalogue order.
     */
    public ArrayList<Exercise2> getExercisesForBodyPart(int bodyPartId) {
        ArrayList<Exercise2> exercises = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (ExerciseCategory plan : plans) {
            for (ExerciseGroup group : plan.getGroups()) {
                for (Exercise2 exercise : group.getExercises()) {
                    // Names are deduplicated by scanning a list, so the first exercise met under a
                    // name wins. If two plans both hold an exercise of that name for this body
                    // part, only the one in the earlier plan is returned.
                    if (exercise.bodyParts.contains(bodyPartId) && !names.contains(exercise.name)) {
                        names.add(exercise.name);
                        exercises.add(exercise);
                    }
                }
            }
        }
        return exercises;
    }

    /**
     * Position of the named exercise among the body part's exercises, -1 when it is not there.
     */
    public int getExerciseIndex(int bodyPartId, String name) {
        // The list is rebuilt on every call; the returned index follows getExercisesForBodyPart's
        // order for the same body part.
        ArrayList<Exercise2> exercises = getExercisesForBodyPart(bodyPartId);
        for (int i = 0; i < exercises.size(); i++) {
            if (exercises.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getBodyPartName(int bodyPartId) {
        // bodyPartId must have a label in AppConstants.bodyPartLabels.
        return context.getString(AppConstants.bodyPartLabels.get(bodyPartId));
    }

    public String getMethodName(int methodId) {
        // Returns null when the method id has no entry; Gson turns the JSON object's keys into the
        // Integer keys looked up here.
        return methods.get(methodId);
    }

    /**
     * The raw JSON's top level.
     */
    public static class Catalogue {
        public ArrayList<ExerciseCategory> plans;
        public Map<Integer, String> methods;
    }
}
