/*
 * Holds one image row (the owning exercise's id, a name and a position), which ImageDao reads and
 * writes through the constructor, setters and getters.
 */
package greendao.database;

/**
 * Entity mapped to table "IMAGE". An image (drawable name) of an exercise, at its position in the catalogue order.
 */
public class Image {

    private Long id;
    /**
     * A Long, so an image may have no exercise; the column allows NULL.
     */
    private Long exerciseId;
    private String name;
    /**
     * Primitive, so an unset position is 0.
     */
    private int position;

    public Image() {
    }

    public Image(Long id, Long exerciseId, String name, int position) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.name = name;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
