/*
 * Ties the five table DAOs into one schema at version 3. The static helpers create or drop every
 * table, and the open helpers run them when SQLite creates or upgrades the database file. An
 * instance registers each DAO class so that sessions can be built from the registered configs. A
 * caller opens a database through an open helper, wraps it in a DaoMaster and then calls
 * newSession.
 */
package moo.locker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.database.StandardDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false each statement is a plain CREATE TABLE, so the call throws if any
        // of these tables already exists.
        AppTableDao.createTable(db, ifNotExists);
        HistoryTableDao.createTable(db, ifNotExists);
        LockscreenTableDao.createTable(db, ifNotExists);
        SearchTableDao.createTable(db, ifNotExists);
        SharedTableDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AppTableDao.dropTable(db, ifExists);
        HistoryTableDao.dropTable(db, ifExists);
        LockscreenTableDao.dropTable(db, ifExists);
        SearchTableDao.dropTable(db, ifExists);
        SharedTableDao.dropTable(db, ifExists);
    }
    
    /**
     * Passes SCHEMA_VERSION to the platform helper, which calls onCreate for a new file and
     * onUpgrade when the stored version is lower; onUpgrade is left to subclasses.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table is dropped and recreated empty, so all stored rows are lost whenever the
            // version rises, for example from 2 to 3.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class must be registered here, because DaoSession looks up its config in
        // daoConfigMap by class and would get null for one left out.
        registerDaoClass(AppTableDao.class);
        registerDaoClass(HistoryTableDao.class);
        registerDaoClass(LockscreenTableDao.class);
        registerDaoClass(SearchTableDao.class);
        registerDaoClass(SharedTableDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The session identity scope hands back the same object for a key already loaded in that
        // session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens a writable database through {@link DevOpenHelper} and starts a new session on it.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb creates the file, or runs onUpgrade when needed, before the session is
        // built.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

}
