/*
 * Plain holder of one training day. getId and getDayNumber return the same id field. getExercises
 * returns the stored list itself, not a copy.
 */
package app.model;

import java.util.ArrayList;

/**
 * One training day of a plan. Its id is the day's number in the plan (1 to 4), which stored days
 * keep as their training day number.
 */
public class ExerciseGroup {

    public int id;
    public String name;
    public String content;
    public ArrayList<Exercise2> exercises;

    public int getId() {
        return id;
    }

    public int getDayNumber() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<Exercise2> getExercises() {
        return exercises;
    }
}
