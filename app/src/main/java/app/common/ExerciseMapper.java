/*
 * Converts between the database Exercise entity and the Exercise2 model, and builds Day entities
 * for a group. Body-part and equipment id lists are stored as text: toExerciseEntity writes them
 * with List.toString, and toExerciseModel reads them back as JSON through the shared Gson. This
 * round trip works because a list such as [2, 5] prints as a valid JSON array. Image names are
 * fetched separately for each exercise id.
 */
package app.common;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import greendao.database.Day;
import greendao.database.Exercise;
import greendao.database.Image;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.db.ImageDbHelper;
import app.model.Exercise2;
import app.model.ExerciseGroup;

public class ExerciseMapper {

    public static Day createDay(ExerciseGroup group, DateTime date, int sequenceNumber, String time)
    {
        // The first constructor argument is left null, and the Joda date is converted to a
        // java.util.Date.
        return new Day(null, group.getId(), date.toDate(), sequenceNumber, null, null, time);
    }

    public static Exercise2 toExerciseModel(Context context, Exercise exerciseEntity)
    {
        // If the stored column is null, Gson returns null here rather than an empty list.
        ArrayList<Integer> bodyParts = AppConstants.gson.fromJson(exerciseEntity.getBodyParts(), new TypeToken<ArrayList<Integer>>(){}.getType());
        ArrayList<Integer> equipment = AppConstants.gson.fromJson(exerciseEntity.getEquipment(), new TypeToken<ArrayList<Integer>>(){}.getType());

       List<Image> images = ImageDbHelper.getImagesForExercise(context, exerciseEntity.getId());

        ArrayList<String> imageNames = new ArrayList<>();
        // With no images the model gets an empty name list, never null.
        if (images != null && !images.isEmpty()) {
            for (Image image : images) {
                imageNames.add(image.getName());
            }
        }

        // The id is unboxed and then narrowed to int, so it must be non-null and within int range.
        return new Exercise2(
                (int) (long) exerciseEntity.getId(),
                exerciseEntity.getName(),
                exerciseEntity.getDescription(),
                equipment,
                exerciseEntity.getRepeatCount(),
                exerciseEntity.getSeriesCount(),
                bodyParts,
                imageNames,
                exerciseEntity.getType()
        );
    }

    public static Exercise toExerciseEntity(Exercise2 exerciseModel, long groupId)
    {
        ArrayList<Integer> bodyParts = exerciseModel.bodyParts;
        ArrayList<Integer> equipment = exerciseModel.equipment;

        // For example, [1, 4] becomes "[1, 4]". Both lists must be non-null.
        String bodyPartsString = bodyParts.toString();
        String equipmentString = equipment.toString();

        return new Exercise(
                null,
                groupId,
                exerciseModel.name,
                exerciseModel.repeats,
                exerciseModel.seriesCount,
                exerciseModel.description,
                equipmentString,
                bodyPartsString,
                exerciseModel.type
        );
    }
}
