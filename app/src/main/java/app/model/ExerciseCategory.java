/*
 * Plain holder of one plan's fields with a getter for each. The fields are public and filled from
 * outside. The getters return the lists themselves, so a caller that changes one changes the plan.
 */
package app.model;

import java.util.ArrayList;

/**
 * A training plan: 0 easy, 1 medium, 2 hard.
 */
public class ExerciseCategory {

    public int id;
    public String name;
    public String description;
    public String imageName;
    public ArrayList<Integer> equipment;
    public ArrayList<ExerciseGroup> groups;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public ArrayList<Integer> getEquipment() {
        return equipment;
    }

    public ArrayList<ExerciseGroup> getGroups() {
        return groups;
    }
}
