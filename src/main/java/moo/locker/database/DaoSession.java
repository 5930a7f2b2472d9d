package moo.locker.database;

import com.synevik.library.g40;
import com.synevik.library.no0;
import com.synevik.library.p30;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;

/**
 * Holds one DAO per table, each built from this session's own config.
 */
public class DaoSession extends AbstractDaoSession {

    private final p30 appTableDaoConfig;
    private final p30 historyTableDaoConfig;
    private final p30 lockscreenTableDaoConfig;
    private final p30 searchTableDaoConfig;
    private final p30 sharedTableDaoConfig;

    private final AppTableDao appTableDao;
    private final HistoryTableDao historyTableDao;
    private final LockscreenTableDao lockscreenTableDao;
    private final SearchTableDao searchTableDao;
    private final SharedTableDao sharedTableDao;

    public DaoSession(g40 db, no0 type, Map<Class<? extends AbstractDao<?, ?>>, p30>
            daoConfigMap) {
        super(db);

        // Map.get returns null for a DAO class not registered in DaoMaster, and clone then throws
        // NullPointerException. d(type) and a() act on the clone, not on the entry held in
        // daoConfigMap.
        appTableDaoConfig = daoConfigMap.get(AppTableDao.class).clone();
        appTableDaoConfig.d(type);

        historyTableDaoConfig = daoConfigMap.get(HistoryTableDao.class).clone();
        historyTableDaoConfig.d(type);

        lockscreenTableDaoConfig = daoConfigMap.get(LockscreenTableDao.class).clone();
        lockscreenTableDaoConfig.d(type);

        searchTableDaoConfig = daoConfigMap.get(SearchTableDao.class).clone();
        searchTableDaoConfig.d(type);

        sharedTableDaoConfig = daoConfigMap.get(SharedTableDao.class).clone();
        sharedTableDaoConfig.d(type);

        // Each DAO is built only after its config has received d(type) above.
        appTableDao = new AppTableDao(appTableDaoConfig, this);
        historyTableDao = new HistoryTableDao(historyTableDaoConfig, this);
        lockscreenTableDao = new LockscreenTableDao(lockscreenTableDaoConfig, this);
        searchTableDao = new SearchTableDao(searchTableDaoConfig, this);
        sharedTableDao = new SharedTableDao(sharedTableDaoConfig, this);

        // Ties each entity class to its DAO so generic session calls taking an entity reach the
        // matching table.
        registerDao(AppTable.class, appTableDao);
        registerDao(HistoryTable.class, historyTableDao);
        registerDao(LockscreenTable.class, lockscreenTableDao);
        registerDao(SearchTable.class, searchTableDao);
        registerDao(SharedTable.class, sharedTableDao);
    }
    
    /**
     * a() runs on all five configs. A table added later needs its own line here too.
     */
    public void clear() {
        appTableDaoConfig.a();
        historyTableDaoConfig.a();
        lockscreenTableDaoConfig.a();
        searchTableDaoConfig.a();
        sharedTableDaoConfig.a();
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
