/*
 * Records where a training stopped: the stored day's id, the exercise and seria reached, and when.
 * The constructor sets all four fields and each getter returns one. dayId is a boxed Long and may
 * be null, while the two indexes are plain ints.
 */
package app.model;

import org.joda.time.DateTime;

/**
 * Where an unfinished training stopped, stored as JSON under todaysTrainingProgressKey.
 */
public class TrainingProgress {

    public Long dayId;
    public int exerciseIndex;
    public int seriaIndex;
    public DateTime date;

    public TrainingProgress(Long dayId, int exerciseIndex, int seriaIndex, DateTime date) {
        this.dayId = dayId;
        this.exerciseIndex = exerciseIndex;
        this.seriaIndex = seriaIndex;
        this.date = date;
    }

    public Long getDayId() {
        return dayId;
    }

    public int getExerciseIndex() {
        return exerciseIndex;
    }

    public int getSeriaIndex() {
        return seriaIndex;
    }

    public DateTime getDate() {
        return date;
    }
}
