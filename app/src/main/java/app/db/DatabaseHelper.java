/*
 * Opens trainings.db through greenDAO's DaoMaster.OpenHelper and builds a single DaoSession at
 * construction, which every DAO getter in the app reads from.
 */
package app.db;

import android.content.Context;

import greendao.database.DaoMaster;
import greendao.database.DaoSession;

/**
 * The app's one database. getInstance opens it once per application and keeps its DAO session.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public static final String DATABASE_NAME = "trainings.db";

    private static DatabaseHelper instance;

    public final Context context;
    private final DaoSession daoSession;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME);
        this.context = context;
        // Opening a writable database here means the first getInstance call does the disk work,
        // including any schema creation, on its calling thread.
        daoSession = new DaoMaster(getWritableDb()).newSession();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseHelper(applicationContext);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
