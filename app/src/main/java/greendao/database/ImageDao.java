/*
 * Maps Image objects to rows of the IMAGE table for greenDAO's AbstractDao, using the same layout
 * as ExerciseDao. One fixed column position is shared by Properties, createTable, the bind indexes
 * and the cursor offsets. A new image gets its id from SQLite on insert and keeps it through
 * updateKeyAfterInsert.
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
 * DAO for table "IMAGE".
 */
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; bind indexes are this value plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseId = new Property(1, Long.class, "exerciseId", false, "EXERCISE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
    }

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EXERCISE_ID is a plain nullable INTEGER with no foreign key, so the table does not check
        // that the exercise exists.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"EXERCISE_ID\" INTEGER," + // 1: exerciseId
                "\"NAME\" TEXT," + // 2: name
                "\"POSITION\" INTEGER NOT NULL);"); // 3: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the call fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Image entity) {
        // Clearing first keeps a null id, exercise id or name from inheriting the previous
        // entity's binding.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long exerciseId = entity.getExerciseId();
        if (exerciseId != null) {
            // A null exercise id stays unbound and is stored as NULL.
            stmt.bindLong(2, exerciseId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // Position is primitive and always bound, 0 when never set.
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Image entity) {
        // Same mapping for the platform statement type; keep both overloads in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long exerciseId = entity.getExerciseId();
        if (exerciseId != null) {
            stmt.bindLong(2, exerciseId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // With offset 2, id comes from column 2 and position from column 5; only position is read
        // without an isNull check.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // exerciseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3) // position
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Image entity, long rowId) {
        // Writes the SQLite row id of the insert back as the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Image entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
