/*
 * Writes catalogue exercises into the Exercise table, each mapped by ExerciseMapper and tied to a
 * group id, and finds them again by exact name. exists lets a caller skip an exercise that is
 * already stored.
 */
package app.db;

import android.content.Context;

import app.common.ExerciseMapper;
import app.model.Exercise2;

import greendao.database.Exercise;
import greendao.database.ExerciseDao;

import java.util.List;

/**
 * The catalogue's exercises copied into the database, found by name.
 */
public class ExerciseDbHelper {

    public static ExerciseDao getExerciseDao(Context context) {
        return DatabaseHelper.getInstance(context).getDaoSession().getExerciseDao();
    }

    /**
     * Opens the database before the exercises are written.
     */
    public static void init(Context context) {
        // Only creates the shared DatabaseHelper, which opens the database; the returned instance
        // is not kept.
        DatabaseHelper.getInstance(context);
    }

    public static boolean exists(Context context, Exercise2 exercise) {
        return getExerciseByName(context, exercise.name) != null;
    }

    public static void insert(Context context, Exercise2 exercise, long groupId) {
        getExerciseDao(context).insert(ExerciseMapper.toExerciseEntity(exercise, groupId));
    }

    public static Exercise getExerciseByName(Context context, String name) {
        // No ordering is set, so when several rows share a name, the database decides which one
        // comes back.
        List<Exercise> exercises = getExerciseDao(context).queryBuilder()
                .where(ExerciseDao.Properties.Name.eq(name))
                .limit(1)
                .list();
        return exercises.isEmpty() ? null : exercises.get(0);
    }
}
