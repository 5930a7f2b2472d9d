/*
 * Keeps a shared table of lock-screen entries (package id, active flag, display flag, priority)
 * and decides which installed lock screen is shown. It registers the running app's entry, rotates
 * the display flag to the next active entry, answers whether the running app should open its lock
 * screen, and drops an entry whose package is no longer installed. Every writer synchronizes on
 * the static Lock string and wraps its work in a database transaction; nested calls reuse the
 * monitor because Java monitors are reentrant. On SDK 30 and above no DAO is obtained, so every
 * public method does nothing, returns "" or returns false.
 */
package moo.locker.backend;

import android.content.Context;
import android.os.Build;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.database.Database;

import java.util.List;

import moo.locker.core.App;
import moo.locker.core.Logger;
import moo.locker.database.DaoSession;
import moo.locker.database.LockscreenTable;
import moo.locker.database.LockscreenTableDao;
import moo.locker.receiver.LockscreenReceiver;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

public class LockscreenBackend {

    /**
     * Preference or flag key exposed to callers; not read by this class.
     */
    public static final String INIT = "lockscreen_backend_init";
    /**
     * Static monitor shared by every instance, so writes from different instances are serialized
     * against each other.
     */
    public static final String Lock = "LockscreenBackend";
    private LockscreenTableDao mLockscreenDao;
    /**
     * Cached rotation query built by updateNextLockscreen; it keeps the priority filter chosen at
     * build time until it returns no rows.
     */
    private Query<LockscreenTable> mQueryList;
    private SharedPreferencesUtil mSharedPref;

    /**
     * detachAll empties the DAO's identity cache so later queries load rows from the database
     * rather than reusing entities held in memory.
     */
    public LockscreenBackend(Context context) {
        if (Build.VERSION.SDK_INT < 30) {
            DaoSession daoSession = App.getDaoSession(context);
            if (daoSession != null) {
                mLockscreenDao = daoSession.getLockscreenTableDao();
                mLockscreenDao.detachAll();
            }
        }
    }

    /**
     * Saves one row inside its own transaction; it has no null check on the DAO, so callers must
     * first make sure it is set.
     */
    private void updateDb(LockscreenTable item) {
        synchronized (Lock) {
            Database database = mLockscreenDao.getDatabase();
            database.beginTransaction();
            try {
                mLockscreenDao.update(item);
                database.setTransactionSuccessful();
            } catch (Exception ignored) {

            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * limit(1) means at most one row with this package id has its active flag changed, even when
     * the table holds duplicates.
     */
    public void activateLockscreen(String packageId, boolean activate) {
        synchronized (Lock) {
            if (mLockscreenDao != null) {
                Database database = mLockscreenDao.getDatabase();
                database.beginTransaction();
                try {
                    List<LockscreenTable> lockscreenList = mLockscreenDao.queryBuilder()
                            .where(LockscreenTableDao.Properties.PackageId.eq(packageId))
                            .limit(1)
                            .list();
                    for (LockscreenTable table : lockscreenList) {
                        table.setActive(activate);
                        updateDb(table);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Returns one line per row, highest priority first, for example "item:x,active:true,
     * display:false ,priority:1"; it returns "" when logging is disabled or there is no DAO.
     */
    public String checkCurrentStatus() {
        if (mLockscreenDao != null && App.ENABLE_LOGGER) {
            List<LockscreenTable> lockscreenList = mLockscreenDao.queryBuilder()
                    .orderDesc(LockscreenTableDao.Properties.Priority).list();
            StringBuilder result = new StringBuilder();
            for (LockscreenTable table : lockscreenList) {
                result.append("item:").append(table.getPackageId()).append(",active:").append(table.getActive()).append(", display:").append(
                        table.getDisplay()).append(" ,priority:").append(table.getPriority()).append("\n");
                Logger.e("item:" + table.getPackageId() + ",active:" + table.getActive() + ", display:" + table.getDisplay() + " ," +
                                "priority:" + table.getPriority());
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Looks only at the single active, displayed row with the highest priority. If its package is
     * no longer installed, it is deactivated, the display flag moves on, and the lock screen is
     * restarted.
     */
    public void notifyOtherLockscreen(Context context) {
        synchronized (Lock) {
            if (mLockscreenDao != null) {
                Database database = mLockscreenDao.getDatabase();
                database.beginTransaction();
                try {
                    List<LockscreenTable> lockscreenList = mLockscreenDao.queryBuilder().where(LockscreenTableDao.Properties.Active.eq(true),
                            LockscreenTableDao.Properties.Display.eq(true)).orderDesc(LockscreenTableDao.Properties.Priority).limit(1).list();
                    for (LockscreenTable table : lockscreenList) {
                        if (!Utils.isAppInstalled(table.getPackageId())) {
                            activateLockscreen(table.getPackageId(), false);
                            updateNextLockscreen(context);
                            LockscreenReceiver.startLockscreen(App.getInstance());
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Inserts a new entry (active, not displayed, given priority) when the running app has none.
     * Otherwise it reactivates the entry and sets the priority, but only when a cached notice
     * response exists.
     */
    public void registerLockscreen(int priority, Context context) {
        synchronized (Lock) {
            if (mLockscreenDao != null) {
                List<LockscreenTable> lockscreenList = mLockscreenDao.queryBuilder()
                        .where(LockscreenTableDao.Properties.PackageId.eq(Utils.getAppId(context)))
                        .orderDesc(LockscreenTableDao.Properties.Priority)
                        .limit(1)
                        .list();
                if (lockscreenList.size() == 0) {
                    LockscreenTable table = new LockscreenTable();
                    table.setPackageId(Utils.getAppId(context));
                    table.setActive(true);
                    table.setDisplay(false);
                    table.setPriority(priority);
                    mLockscreenDao.insert(table);
                    // Returns from inside the synchronized block, so checkCurrentStatus at the end
                    // runs only on the update path.
                    return;
                } else {
                    Database database = mLockscreenDao.getDatabase();
                    database.beginTransaction();
                    try {
                        for (LockscreenTable table : lockscreenList) {
                            if (NoticeBackend.getNoticeResponse() != null) {
                                table.setActive(true);
                                table.setPriority(priority);
                                mLockscreenDao.update(table);
                            }
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception ignored) {

                    } finally {
                        database.endTransaction();
                    }
                }
            }
            checkCurrentStatus();
        }
    }

    /**
     * Moves the display flag from the displayed row to the row after it in query order, wrapping
     * to the first row.
     */
    public void updateNextLockscreen(Context context) {
        synchronized (Lock) {
            if (mLockscreenDao != null) {
                LockscreenTable nextItem = null;
                Database database = mLockscreenDao.getDatabase();
                database.beginTransaction();
                try {
                    // The query is built on the first call and rebuilt when it returns no rows.
                    // The permission choice made when it is built holds until it is rebuilt.
                    if (mQueryList == null || mQueryList.forCurrentThread().list().isEmpty()) {
                        if (mSharedPref == null) {
                            mSharedPref = new SharedPreferencesUtil(context);
                        }
                        // With this flag set, the query is restricted to priority 1 if any active
                        // row has it, otherwise to priority 0. If both are empty, the priority-0
                        // query stays cached.
                        if (mSharedPref.getBooleanValue("allow_permission", false)) {
                            for (int i = 1; i >= 0; i--) {
                                mQueryList = mLockscreenDao.queryBuilder().where(LockscreenTableDao.Properties.Active.eq(true),
                                        LockscreenTableDao.Properties.Priority.eq(i)).build();
                                List<LockscreenTable> list = mQueryList.list();
                                if (list.size() > 0) {
                                    // priority lock screen
                                    break;
                                }
                            }
                        } else {
                            mQueryList = mLockscreenDao.queryBuilder().where(
                                            LockscreenTableDao.Properties.Active.eq(true))
                                    .orderDesc(LockscreenTableDao.Properties.Priority).build();
                        }
                    }
                    List<LockscreenTable> currentList = mQueryList.forCurrentThread().list();
                    // Clears display on every row, remembering the row that follows a displayed
                    // one. Example: rows A(displayed), B, C select B. If C is displayed, get(3)
                    // throws and is ignored, so the selection falls back to A below.
                    for (int i = 0; i < currentList.size(); i++) {
                        LockscreenTable item = currentList.get(i);
                        if (item.getDisplay()) {
                            try {
                                nextItem = currentList.get(i + 1);
                            } catch (IndexOutOfBoundsException ignored) {

                            }
                        }
                        item.setDisplay(false);
                        mLockscreenDao.update(item);
                    }
                    if (nextItem == null) {
                        // On an empty list this throws, the outer catch swallows it, and
                        // setTransactionSuccessful is skipped, so the cleared flags are not
                        // committed.
                        nextItem = currentList.get(0);
                    }
                    Logger.e("nextItem:" + nextItem.getPackageId());
                    // nextItem is one of the rows cleared in the loop, so it must be set back to
                    // true and saved after the loop.
                    nextItem.setDisplay(true);
                    mLockscreenDao.update(nextItem);
                    database.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Returns true only when the chosen candidate row belongs to the running app; that row is then
     * marked displayed.
     */
    public boolean verifyOpenLockscreen(Context context) {
        synchronized (Lock) {
            if (mLockscreenDao != null) {
                // Refreshes the cache so that display flags written by other callers are seen.
                mLockscreenDao.detachAll();
                Database database = mLockscreenDao.getDatabase();
                try {
                    database.beginTransaction();
                    List<LockscreenTable> lockscreenList = null;
                    if (mSharedPref == null) {
                        mSharedPref = new SharedPreferencesUtil(context);
                    }
                    if (mSharedPref.getBooleanValue("allow_permission", false)) {
                        // Checks priority 1 before 0: an active, displayed row of that priority
                        // wins, otherwise any active row of that priority. Rows with other
                        // priorities are never matched here.
                        for (int i = 1; i >= 0; i--) {
                            lockscreenList = mLockscreenDao.queryBuilder().where(LockscreenTableDao.Properties.Active.eq(true),
                                    LockscreenTableDao.Properties.Display.eq(true),
                                    LockscreenTableDao.Properties.Priority.eq(i))
                                    .limit(1)
                                    .list();
                            if (lockscreenList.size() > 0) {
                                // priority lock screen is existing
                                break;
                            } else {
                                lockscreenList = mLockscreenDao.queryBuilder().where(LockscreenTableDao.Properties.Active.eq(true),
                                        LockscreenTableDao.Properties.Priority.eq(i))
                                        .limit(1)
                                        .list();
                                if (lockscreenList.size() > 0) {
                                    // priority lock screen is not started
                                    break;
                                }
                            }
                        }
                    } else {
                        lockscreenList = mLockscreenDao.queryBuilder().where(
                                        LockscreenTableDao.Properties.Active.eq(true),
                                        LockscreenTableDao.Properties.Display.eq(true))
                                .orderDesc(LockscreenTableDao.Properties.Priority)
                                .limit(1)
                                .list();
                    }
                    Logger.d("item:lockscreenList.size():" + lockscreenList.size());
                    // Fallback when no candidate was found: the highest-priority active row
                    // regardless of display.
                    if (lockscreenList.size() == 0) {
                        lockscreenList = mLockscreenDao.queryBuilder().where(
                                        LockscreenTableDao.Properties.Active.eq(true))
                                .orderDesc(LockscreenTableDao.Properties.Priority)
                                .limit(1)
                                .list();
                    }
                    for (LockscreenTable itemAssertSuccess : lockscreenList) {
                        if (itemAssertSuccess.getPackageId().equals(Utils.getAppId(context))) {
                            Logger.d("item:verifyOpenLockscreen:" + itemAssertSuccess.getPackageId());
                            itemAssertSuccess.setDisplay(true);
                            updateDb(itemAssertSuccess);
                            checkCurrentStatus();
                            database.setTransactionSuccessful();
                            // Returning inside try still runs the finally block, so the
                            // transaction is ended and committed.
                            return true;
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    database.endTransaction();
                }
            }
            checkCurrentStatus();
            return false;
        }
    }
}
