/*
 * Builds one DAO for each table on the same database. Each DAO gets its own copy of the config
 * from DaoMaster, so one session's identity cache is not shared with another session's. The
 * constructor wires all five DAOs before any getter can return them, and clear drops the cached
 * entities of all five.
 */
package moo.locker.database;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, kept so that clear can reach each DAO's identity cache.
     */
    private final DaoConfig appTableDaoConfig;
    private final DaoConfig historyTableDaoConfig;
    private final DaoConfig lockscreenTableDaoConfig;
    private final DaoConfig searchTableDaoConfig;
    private final DaoConfig sharedTableDaoConfig;

    private final AppTableDao appTableDao;
    private final HistoryTableDao historyTableDao;
    private final LockscreenTableDao lockscreenTableDao;
    private final SearchTableDao searchTableDao;
    private final SharedTableDao sharedTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched; initIdentityScope then gives this copy the
        // cache kind chosen by type.
        appTableDaoConfig = daoConfigMap.get(AppTableDao.class).clone();
        appTableDaoConfig.initIdentityScope(type);

        historyTableDaoConfig = daoConfigMap.get(HistoryTableDao.class).clone();
        historyTableDaoConfig.initIdentityScope(type);

        lockscreenTableDaoConfig = daoConfigMap.get(LockscreenTableDao.class).clone();
        lockscreenTableDaoConfig.initIdentityScope(type);

        searchTableDaoConfig = daoConfigMap.get(SearchTableDao.class).clone();
        searchTableDaoConfig.initIdentityScope(type);

        sharedTableDaoConfig = daoConfigMap.get(SharedTableDao.class).clone();
        sharedTableDaoConfig.initIdentityScope(type);

        appTableDao = new AppTableDao(appTableDaoConfig, this);
        historyTableDao = new HistoryTableDao(historyTableDaoConfig, this);
        lockscreenTableDao = new LockscreenTableDao(lockscreenTableDaoConfig, this);
        searchTableDao = new SearchTableDao(searchTableDaoConfig, this);
        sharedTableDao = new SharedTableDao(sharedTableDaoConfig, this);

        // Registering by entity class lets the generic session methods, such as insert or load,
        // find the DAO for an object passed to them.
        registerDao(AppTable.class, appTableDao);
        registerDao(HistoryTable.class, historyTableDao);
        registerDao(LockscreenTable.class, lockscreenTableDao);
        registerDao(SearchTable.class, searchTableDao);
        registerDao(SharedTable.class, sharedTableDao);
    }
    
    public void clear() {
        // Empties each identity cache, so later loads read rows from the database instead of
        // returning objects cached earlier.
        appTableDaoConfig.clearIdentityScope();
        historyTableDaoConfig.clearIdentityScope();
        lockscreenTableDaoConfig.clearIdentityScope();
        searchTableDaoConfig.clearIdentityScope();
        sharedTableDaoConfig.clearIdentityScope();
    }

    public AppTableDao getAppTableDao() {
        return appTableDao;
    }

    public HistoryTableDao getHistoryTableDao() {
        return historyTableDao;
    }

    public LockscreenTableDao getLockscreenTableDao() {
        return lockscreenTableDao;
    }

    public SearchTableDao getSearchTableDao() {
        return searchTableDao;
    }

    public SharedTableDao getSharedTableDao() {
        return sharedTableDao;
    }

}
