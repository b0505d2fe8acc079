/*
 * Stores image rows one by one and reads an exercise's images back sorted by their Position
 * column, all through the shared DaoSession's ImageDao.
 */
package app.db;

import android.content.Context;

import greendao.database.Image;
import greendao.database.ImageDao;

import java.util.List;

/**
 * The exercises' image names in the database.
 */
public class ImageDbHelper {

    public static ImageDao getImageDao(Context context) {
        return DatabaseHelper.getInstance(context).getDaoSession().getImageDao();
    }

    /**
     * Opens the database before the images are written.
     */
    public static void init(Context context) {
        // Only creates the shared DatabaseHelper; the returned instance is not kept.
        DatabaseHelper.getInstance(context);
    }

    public static void insert(Context context, Image image) {
        getImageDao(context).insert(image);
    }

    /**
     * The exercise's images in their catalogue order.
     */
    public static List<Image> getImagesForExercise(Context context, Long exerciseId) {
        // An exercise with no stored images gives an empty list.
        return getImageDao(context).queryBuilder()
                .where(ImageDao.Properties.ExerciseId.eq(exerciseId))
                .orderAsc(ImageDao.Properties.Position)
                .list();
    }
}
