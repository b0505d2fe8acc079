/*
 * Holds one row of the DAY table, with a getter and a setter per column. DayDao.readEntity fills
 * it and DayDao.bindValues reads it back. id, date, status, substitutionDayId and time may be
 * null. trainingDayNumber and sequenceNumber are plain ints and so always hold a value.
 */
package greendao.database;

/**
 * Entity mapped to table "DAY". A training day of the schedule: its plan day number, date, place in the shown order, status (1 done), the day that stands in for it when it was missed, and its time "HH:mm".
 */
public class Day {

    /**
     * Null until the row is inserted; DayDao.updateKeyAfterInsert then stores the new row id here.
     */
    private Long id;
    private int trainingDayNumber;
    private java.util.Date date;
    private int sequenceNumber;
    private Integer status;
    private Long substitutionDayId;
    private String time;

    public Day() {
    }

    /**
     * Takes status as a nullable Integer so that a NULL column survives reading; only getStatus
     * turns it into 0.
     */
    public Day(Long id, int trainingDayNumber, java.util.Date date, int sequenceNumber, Integer status, Long substitutionDayId, String time) {
        this.id = id;
        this.trainingDayNumber = trainingDayNumber;
        this.date = date;
        this.sequenceNumber = sequenceNumber;
        this.status = status;
        this.substitutionDayId = substitutionDayId;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTrainingDayNumber() {
        return trainingDayNumber;
    }

    public void setTrainingDayNumber(int trainingDayNumber) {
        this.trainingDayNumber = trainingDayNumber;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * A stored NULL (a new day) reads as 0, not done.
     */
    public int getStatus() {
        return status != null ? status : 0;
    }

    /**
     * setStatus(null) reads back as 0. DayDao binds getStatus(), so it is also saved as 0, the
     * same as setStatus(0).
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSubstitutionDayId() {
        return substitutionDayId;
    }

    public void setSubstitutionDayId(Long substitutionDayId) {
        this.substitutionDayId = substitutionDayId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
