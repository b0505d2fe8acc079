/*
 * Builds the four DAOs of one session from the master's shared configs. Each config is cloned
 * before its identity scope is set, so sessions do not share entity caches. Each DAO is then
 * registered under its entity class, so the base session's generic insert, load and delete calls
 * can find it.
 */
package greendao.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dayDaoConfig;
    private final DaoConfig exerciseDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig nativeAdDaoConfig;

    private final DayDao dayDao;
    private final ExerciseDao exerciseDao;
    private final ImageDao imageDao;
    private final NativeAdDao nativeAdDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap has an entry only for DAO classes the master registered. A missing one
        // would make get return null and clone throw NullPointerException; DaoMaster registers all
        // four.
        dayDaoConfig = daoConfigMap.get(DayDao.class).clone();
        dayDaoConfig.initIdentityScope(type);

        exerciseDaoConfig = daoConfigMap.get(ExerciseDao.class).clone();
        exerciseDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        nativeAdDaoConfig = daoConfigMap.get(NativeAdDao.class).clone();
        nativeAdDaoConfig.initIdentityScope(type);

        dayDao = new DayDao(dayDaoConfig, this);
        exerciseDao = new ExerciseDao(exerciseDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        nativeAdDao = new NativeAdDao(nativeAdDaoConfig, this);

        // The entity classes, not the DAO classes, are the keys, so a generic call such as
        // insert(day) is routed to dayDao by the object's class.
        registerDao(Day.class, dayDao);
        registerDao(Exercise.class, exerciseDao);
        registerDao(Image.class, imageDao);
        registerDao(NativeAd.class, nativeAdDao);
    }

    public DayDao getDayDao() {
        return dayDao;
    }

    public ExerciseDao getExerciseDao() {
        return exerciseDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public NativeAdDao getNativeAdDao() {
        return nativeAdDao;
    }
}
