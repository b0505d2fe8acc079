/*
 * Maps Exercise objects to rows of the EXERCISE table for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, updates, loads or refreshes. Every column has one fixed
 * position shared by Properties, the CREATE TABLE text, the bind indexes (position plus one) and
 * the cursor offsets. A column that is added or moved must therefore change in all four places and
 * in both bindValues overloads. Nullable fields become SQL NULL by being left unbound, and the
 * generated row id flows back into the entity after an insert.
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
 * DAO for table "EXERCISE".
 */
public class ExerciseDao extends AbstractDao<Exercise, Long> {

    public static final String TABLENAME = "EXERCISE";

    /**
     * Properties of entity Exercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; Id is the sole primary key and maps to the
         * _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "GROUP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property RepeatCount = new Property(3, String.class, "repeatCount", false, "REPEAT_COUNT");
        public final static Property SeriesCount = new Property(4, int.class, "seriesCount", false, "SERIES_COUNT");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Equipment = new Property(6, String.class, "equipment", false, "EQUIPMENT");
        public final static Property BodyParts = new Property(7, String.class, "bodyParts", false, "BODY_PARTS");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
    }

    public ExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists; true makes a
        // repeated call do nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns, so they always hold a number; text fields allow
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EXERCISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"GROUP_ID\" INTEGER NOT NULL," + // 1: groupId
                "\"NAME\" TEXT," + // 2: name
                "\"REPEAT_COUNT\" TEXT," + // 3: repeatCount
                "\"SERIES_COUNT\" INTEGER NOT NULL," + // 4: seriesCount
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"EQUIPMENT\" TEXT," + // 6: equipment
                "\"BODY_PARTS\" TEXT," + // 7: bodyParts
                "\"TYPE\" INTEGER NOT NULL);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored exercise; without IF EXISTS the call fails when the table
        // is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXERCISE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Exercise entity) {
        // The statement is reused across entities, so without clearing, a null field here would
        // keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the row id is NULL and SQLite assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String repeatCount = entity.getRepeatCount();
        if (repeatCount != null) {
            stmt.bindString(4, repeatCount);
        }
        // The int widens to a long; primitive columns are bound unconditionally.
        stmt.bindLong(5, entity.getSeriesCount());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String equipment = entity.getEquipment();
        if (equipment != null) {
            stmt.bindString(7, equipment);
        }

        String bodyParts = entity.getBodyParts();
        if (bodyParts != null) {
            stmt.bindString(8, bodyParts);
        }
        stmt.bindLong(9, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Exercise entity) {
        // Same mapping for the platform statement type; it must stay identical to the overload
        // above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String repeatCount = entity.getRepeatCount();
        if (repeatCount != null) {
            stmt.bindString(4, repeatCount);
        }
        stmt.bindLong(5, entity.getSeriesCount());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String equipment = entity.getEquipment();
        if (equipment != null) {
            stmt.bindString(7, equipment);
        }

        String bodyParts = entity.getBodyParts();
        if (bodyParts != null) {
            stmt.bindString(8, bodyParts);
        }
        stmt.bindLong(9, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Exercise readEntity(Cursor cursor, int offset) {
        // Offset lets the entity's columns start later in a wider row: with offset 3, id is read
        // from column 3 and type from column 11. NOT NULL columns are read without an isNull
        // check.
        Exercise entity = new Exercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // repeatCount
            cursor.getInt(offset + 4), // seriesCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // equipment
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bodyParts
            cursor.getInt(offset + 8) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Exercise entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same offsets and null
        // handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRepeatCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSeriesCount(cursor.getInt(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEquipment(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBodyParts(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(Exercise entity, long rowId) {
        // rowId is the value SQLite returned for the insert, which for an INTEGER PRIMARY KEY
        // column equals _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Exercise entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Exercise entity) {
        // Unlike getKey this dereferences the entity, so the caller must pass a non-null instance.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
