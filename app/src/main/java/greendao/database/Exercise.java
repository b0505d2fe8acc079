/*
 * Holds one exercise row as plain fields with getters and setters. ExerciseDao fills it from a
 * cursor through the all-arguments constructor or the setters, and reads it back through the
 * getters when binding an insert or update. The instance holds no link to the database, so changes
 * reach the table only when it is passed back to ExerciseDao.
 */
package greendao.database;

/**
 * Entity mapped to table "EXERCISE". An exercise of the catalogue copied into the database; equipment and body parts are stored as "[1, 4]" lists.
 */
public class Exercise {

    /**
     * Null for an exercise not yet stored; after an insert ExerciseDao sets it to the new row id,
     * and ExerciseDao.hasKey reports a key only while this is non-null.
     */
    private Long id;
    /**
     * Primitive, so never null: an unset group is 0 and is stored as 0 in the NOT NULL column.
     */
    private long groupId;
    private String name;
    /**
     * Kept as text rather than a number and stored in a TEXT column as given.
     */
    private String repeatCount;
    private int seriesCount;
    private String description;
    private String equipment;
    private String bodyParts;
    private int type;

    public Exercise() {
    }

    /**
     * Arguments follow the table's column order, which ExerciseDao.readEntity relies on when it
     * passes cursor values by position.
     */
    public Exercise(Long id, long groupId, String name, String repeatCount, int seriesCount, String description, String equipment, String bodyParts, int type) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.repeatCount = repeatCount;
        this.seriesCount = seriesCount;
        this.description = description;
        this.equipment = equipment;
        this.bodyParts = bodyParts;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(String repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getSeriesCount() {
        return seriesCount;
    }

    public void setSeriesCount(int seriesCount) {
        this.seriesCount = seriesCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getBodyParts() {
        return bodyParts;
    }

    public void setBodyParts(String bodyParts) {
        this.bodyParts = bodyParts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
