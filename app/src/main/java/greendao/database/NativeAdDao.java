/*
 * Maps NativeAd objects to rows of the NATIVE_AD table for greenDAO's AbstractDao. Text fields go
 * in as TEXT and the two Date fields as INTEGER epoch milliseconds, converted with getTime on
 * write and new Date on read. Column positions are shared by Properties, createTable, the bind
 * indexes and the cursor offsets, and every field except the key may be NULL.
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
 * DAO for table "NATIVE_AD".
 */
public class NativeAdDao extends AbstractDao<NativeAd, Long> {

    public static final String TABLENAME = "NATIVE_AD";

    /**
     * Properties of entity NativeAd.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageURL = new Property(1, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property ClickURL = new Property(2, String.class, "clickURL", false, "CLICK_URL");
        /**
         * The Date properties map to INTEGER columns holding milliseconds since the epoch.
         */
        public final static Property DateStart = new Property(3, java.util.Date.class, "dateStart", false, "DATE_START");
        public final static Property DateEnd = new Property(4, java.util.Date.class, "dateEnd", false, "DATE_END");
    }

    public NativeAdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id is constrained, so an ad may be stored with no image, click address or times.
        db.execSQL("CREATE TABLE " + constraint + "\"NATIVE_AD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"IMAGE_URL\" TEXT," + // 1: imageURL
                "\"CLICK_URL\" TEXT," + // 2: clickURL
                "\"DATE_START\" INTEGER," + // 3: dateStart
                "\"DATE_END\" INTEGER);"); // 4: dateEnd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // A missing table makes this fail unless ifExists adds IF EXISTS.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NATIVE_AD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NativeAd entity) {
        // Clearing first makes each null field stay NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(2, imageURL);
        }

        String clickURL = entity.getClickURL();
        if (clickURL != null) {
            stmt.bindString(3, clickURL);
        }

        java.util.Date dateStart = entity.getDateStart();
        if (dateStart != null) {
            // Stored as epoch milliseconds: a Date one second after the epoch is written as 1000.
            stmt.bindLong(4, dateStart.getTime());
        }

        java.util.Date dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindLong(5, dateEnd.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NativeAd entity) {
        // Same mapping for the platform statement type; both overloads must convert dates the same
        // way.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(2, imageURL);
        }

        String clickURL = entity.getClickURL();
        if (clickURL != null) {
            stmt.bindString(3, clickURL);
        }

        java.util.Date dateStart = entity.getDateStart();
        if (dateStart != null) {
            stmt.bindLong(4, dateStart.getTime());
        }

        java.util.Date dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindLong(5, dateEnd.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id at offset as the key, null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NativeAd readEntity(Cursor cursor, int offset) {
        // Each read builds fresh Date objects, and the isNull checks turn a NULL time into null
        // rather than reading it as a number; with offset 1, dateEnd comes from column 5.
        NativeAd entity = new NativeAd( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageURL
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // clickURL
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // dateStart
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // dateEnd
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NativeAd entity, int offset) {
        // Refreshes an existing instance in place, replacing its Date fields with new objects.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClickURL(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateStart(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDateEnd(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }

    @Override
    protected final Long updateKeyAfterInsert(NativeAd entity, long rowId) {
        // Writes the inserted row's SQLite id back as the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NativeAd entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NativeAd entity) {
        // The entity must be non-null here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
