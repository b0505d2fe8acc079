/*
 * Holds one catalogue exercise as plain public fields. The constructor fills the fields it takes.
 * multiplier starts at 1, while statisticsType and methodIds keep Java's defaults (0 and null)
 * until they are assigned directly.
 */
package app.model;

import java.util.ArrayList;

/**
 * One exercise of the catalogue as a training day lists it, read from the raw "catalogue" JSON.
 */
public class Exercise2 {

    public int id;
    public String name;
    public String description;
    /**
     * The constructor stores the given lists as they are, without copying, so changes made through
     * the caller's list show here too.
     */
    public ArrayList<Integer> equipment;
    /**
     * A number ("12"), a comma list per seria ("10,8,6") or a seconds value ("30 sek").
     */
    public String repeats;
    public int seriesCount;
    public ArrayList<Integer> bodyParts;
    /**
     * Drawable names; names starting with "a" and "b" are the two sides of the exercise.
     */
    public ArrayList<String> images;
    public int type;
    public int statisticsType;
    public int multiplier = 1;
    public ArrayList<Integer> methodIds;

    public Exercise2(int id, String name, String description, ArrayList<Integer> equipment, String repeats,
                     int seriesCount, ArrayList<Integer> bodyParts, ArrayList<String> images, int type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.equipment = equipment;
        this.repeats = repeats;
        this.seriesCount = seriesCount;
        this.bodyParts = bodyParts;
        this.images = images;
        this.type = type;
    }
}
