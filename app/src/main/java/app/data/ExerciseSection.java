/*
 * Mutable holder of one section's data; the constructor leaves sectionedPosition at 0 until a
 * caller assigns it.
 */
package app.data;

/**
 * A body-part section of the exercise list: its header title and the position of its first
 * exercise in the flat list.
 */
public class ExerciseSection {

    public int firstPosition;
    public int sectionedPosition;
    public String title;
    public int bodyPartId;

    public ExerciseSection(int firstPosition, String title, int bodyPartId) {
        this.firstPosition = firstPosition;
        this.title = title;
        this.bodyPartId = bodyPartId;
    }

    public String getTitle() {
        return title;
    }
}
