/*
 * Reads and writes app-wide lock screen and tutorial settings kept in the first row of a greenDAO
 * table, a single-row store that init creates. Getters return fixed defaults when no row exists,
 * and each setter changes only that first row, so setters write nothing before init has run. The
 * PIN is stored through Utils.getEncryptedIdHash and read back through Utils.decrypteHash.
 */
package moo.locker.backend;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import java.util.List;

import moo.locker.core.App;
import moo.locker.database.DaoSession;
import moo.locker.database.SharedTable;
import moo.locker.database.SharedTableDao;
import moo.locker.util.Utils;

public class SharedBackend {
    private final Context mContext;
    private SharedTableDao mSharedDao;
    /**
     * The same interned literal as SearchBackend.Lock, so PIN reads here and database work there
     * share one monitor.
     */
    public static final String Lock = "dblock";

    public SharedBackend(Context context) {
        mContext = context;
        DaoSession daoSession = App.getDaoSession();
        if (daoSession != null) {
            mSharedDao = daoSession.getSharedTableDao();
            // detachAll clears the DAO's identity-scope cache, so later queries load rows from the
            // database instead of returning cached entities.
            mSharedDao.detachAll();
        }
    }

    /**
     * Returns false when no settings row exists yet.
     */
    public boolean getFbShowSwipeDialog() {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            return sharedTable.getFbShowSwipeDialog();
        }
        return false;
    }

    /**
     * Returns the decrypted PIN, or an empty string when no row exists, the stored value is empty
     * or any step throws.
     */
    public String getLockscreenPin() {
        String password = "";
        synchronized (Lock) {
            Database db = mSharedDao.getDatabase();
            db.beginTransaction();
            try {
                List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
                for (SharedTable sharedTable : list) {
                    if (!sharedTable.getPinPassword().isEmpty())
                        password = Utils.decrypteHash(sharedTable.getPinPassword());
                }
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
        }
        return password;
    }

    public int getSecurityType() {
        int type = 0;
        if (mSharedDao != null) {
            List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
            for (SharedTable sharedTable : list) {
                type = sharedTable.getLockscreenSecurityType();
            }
        }
        return type;
    }

    /**
     * Tutorials default to shown (true) while no settings row exists.
     */
    public boolean getShowTorvitoTutorial() {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            return sharedTable.getShowTorvitoTutorial();
        }
        return true;
    }

    public boolean getShowFbTutorial() {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            return sharedTable.getShowFbTutorial();
        }
        return true;
    }

    /**
     * Creates the settings row only on an empty table, so a second call changes nothing. The PIN
     * column starts empty, and a non-empty pass is then stored hashed through setLockscreenPin,
     * which needs the row inserted first.
     */
    public void init(boolean swipe, boolean torvito, boolean fb, int security, String pass) {
        if (mSharedDao != null) {
            if (mSharedDao.count() == 0) {
                SharedTable shared = new SharedTable();
                shared.setFbShowSwipeDialog(swipe);
                shared.setShowTorvitoTutorial(torvito);
                shared.setShowFbTutorial(fb);
                shared.setLockscreenSecurityType(security);
                shared.setPinPassword("");
                mSharedDao.insert(shared);
                if (!pass.isEmpty()) setLockscreenPin(pass);
            }
        }
    }

    public void setFbShowSwipeDialog(boolean value) {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            sharedTable.setFbShowSwipeDialog(value);
            mSharedDao.update(sharedTable);
        }
    }

    public void setLockscreenPin(String password) {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            sharedTable.setPinPassword(Utils.getEncryptedIdHash(password));
            mSharedDao.update(sharedTable);
        }
        // Takes a fresh DAO from the session and clears its cache, so the next getLockscreenPin
        // reads the updated hash rather than a cached entity.
        mSharedDao = App.getDaoSession(mContext).getSharedTableDao();
        mSharedDao.detachAll();
    }

    public void setSecurityType(int value) {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            sharedTable.setLockscreenSecurityType(value);
            mSharedDao.update(sharedTable);
        }
    }

    public void setShowTorvitoTutorial(boolean value) {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            sharedTable.setShowTorvitoTutorial(value);
            mSharedDao.update(sharedTable);
        }
    }

    public void setShowFbTutorial(boolean value) {
        List<SharedTable> list = mSharedDao.queryBuilder().limit(1).list();
        for (SharedTable sharedTable : list) {
            sharedTable.setShowFbTutorial(value);
            mSharedDao.update(sharedTable);
        }
    }

    /**
     * True once init has created the settings row; false when no DAO could be obtained.
     */
    public boolean isExist() {
        return mSharedDao != null && mSharedDao.count() > 0;
    }
}
