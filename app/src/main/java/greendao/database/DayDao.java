/*
 * Maps Day objects to rows of the DAY table for greenDAO. The Properties ordinals, the column
 * order in createTable, the bind positions (ordinal plus one) and the cursor offsets must all
 * agree, so changing a column means changing all four together. bindValues writes an entity into
 * an insert or update statement, and the readEntity pair turns a cursor row back into a Day. The
 * key methods track the id that SQLite assigns.
 */
package greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DAY".
 */
public class DayDao extends AbstractDao<Day, Long> {

    public static final String TABLENAME = "DAY";

    /**
     * Properties of entity Day.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key (true in the fourth argument), mapped to the "_id" column.
         * The ordinals 0 to 6 are the offsets readEntity adds to the cursor start.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrainingDayNumber = new Property(1, int.class, "trainingDayNumber", false, "TRAINING_DAY_NUMBER");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property SequenceNumber = new Property(3, int.class, "sequenceNumber", false, "SEQUENCE_NUMBER");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property SubstitutionDayId = new Property(5, Long.class, "substitutionDayId", false, "SUBSTITUTION_DAY_ID");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
    }

    public DayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row. The two NOT NULL
        // columns match the int fields of Day. DATE holds milliseconds from Date.getTime().
        db.execSQL("CREATE TABLE " + constraint + "\"DAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"TRAINING_DAY_NUMBER\" INTEGER NOT NULL," + // 1: trainingDayNumber
                "\"DATE\" INTEGER," + // 2: date
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL," + // 3: sequenceNumber
                "\"STATUS\" INTEGER," + // 4: status
                "\"SUBSTITUTION_DAY_ID\" INTEGER," + // 5: substitutionDayId
                "\"TIME\" TEXT);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Day entity) {
        // Bindings are cleared first so that a null field stays unbound and is written as SQL
        // NULL, not as a value left from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When no id is bound, the INSERT leaves _id NULL and SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrainingDayNumber());

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
        stmt.bindLong(4, entity.getSequenceNumber());
        // Bound from getStatus(), which turns a null status into 0, so STATUS is written as 0 for
        // a new day even though the column allows NULL.
        stmt.bindLong(5, entity.getStatus());

        Long substitutionDayId = entity.getSubstitutionDayId();
        if (substitutionDayId != null) {
            stmt.bindLong(6, substitutionDayId);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Day entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrainingDayNumber());

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
        stmt.bindLong(4, entity.getSequenceNumber());
        stmt.bindLong(5, entity.getStatus());

        Long substitutionDayId = entity.getSubstitutionDayId();
        if (substitutionDayId != null) {
            stmt.bindLong(6, substitutionDayId);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Day readEntity(Cursor cursor, int offset) {
        // isNull is checked before each nullable column so those fields stay null. The two NOT
        // NULL ints are read directly.
        Day entity = new Day( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // trainingDayNumber
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.getInt(offset + 3), // sequenceNumber
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // substitutionDayId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Day entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrainingDayNumber(cursor.getInt(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSequenceNumber(cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSubstitutionDayId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Day entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Day entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Day entity) {
        // Expects a non-null entity. A Day whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
