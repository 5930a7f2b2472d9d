/*
 * Maps SharedTable objects to the shared_table SQLite table for greenDAO's AbstractDao, which
 * calls these overrides on insert, update, load and delete. Column names are snake_case while
 * property names are camelCase; Properties records both, and every field is addressed by position,
 * with ordinal n, cursor column offset + n and bind index n + 1 naming the same field. The id is
 * the row key, null until an insert fills it in.
 */
package moo.locker.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;

/** 
 * DAO for table "shared_table".
*/
public class SharedTableDao extends AbstractDao<SharedTable, Long> {

    public static final String TABLENAME = "shared_table";

    /**
     * Properties of entity SharedTable.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property pairs a field name with its snake_case column; ordinals 1 to 5 follow the
         * column order in createTable.
         */
        public final static Property FbShowSwipeDialog = new Property(1, boolean.class, "fbShowSwipeDialog", false, "fb_show_swipe_dialog");
        public final static Property ShowTorvitoTutorial = new Property(2, boolean.class, "showTorvitoTutorial", false, "show_torvito_tutorial");
        public final static Property ShowFbTutorial = new Property(3, boolean.class, "showFbTutorial", false, "show_fb_tutorial");
        public final static Property LockscreenSecurityType = new Property(4, int.class, "lockscreenSecurityType", false, "lockscreen_security_type");
        public final static Property PinPassword = new Property(5, String.class, "pinPassword", false, "pin_password");
    }


    public SharedTableDao(DaoConfig config) {
        super(config);
    }
    
    public SharedTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"shared_table\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"fb_show_swipe_dialog\" INTEGER NOT NULL ," + // 1: fbShowSwipeDialog
                "\"show_torvito_tutorial\" INTEGER NOT NULL ," + // 2: showTorvitoTutorial
                "\"show_fb_tutorial\" INTEGER NOT NULL ," + // 3: showFbTutorial
                "\"lockscreen_security_type\" INTEGER NOT NULL ," + // 4: lockscreenSecurityType
                "\"pin_password\" TEXT);"); // 5: pinPassword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"shared_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SharedTable entity) {
        // Bindings are cleared first because a null id or pinPassword is skipped rather than
        // bound; without this a reused statement would carry the previous entity's values into
        // those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each boolean flag is written as 1 or 0; readEntity reads any nonzero short back as true.
        stmt.bindLong(2, entity.getFbShowSwipeDialog() ? 1L: 0L);
        stmt.bindLong(3, entity.getShowTorvitoTutorial() ? 1L: 0L);
        stmt.bindLong(4, entity.getShowFbTutorial() ? 1L: 0L);
        // The int security type is widened to long for binding and read back with getInt.
        stmt.bindLong(5, entity.getLockscreenSecurityType());
 
        String pinPassword = entity.getPinPassword();
        // pin_password is the only nullable data column; a null pinPassword is left unbound and so
        // stored as NULL.
        if (pinPassword != null) {
            stmt.bindString(6, pinPassword);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SharedTable entity) {
        // Same bindings as the SQLiteStatement overload, through greenDAO's database-neutral
        // statement; the two must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFbShowSwipeDialog() ? 1L: 0L);
        stmt.bindLong(3, entity.getShowTorvitoTutorial() ? 1L: 0L);
        stmt.bindLong(4, entity.getShowFbTutorial() ? 1L: 0L);
        stmt.bindLong(5, entity.getLockscreenSecurityType());
 
        String pinPassword = entity.getPinPassword();
        if (pinPassword != null) {
            stmt.bindString(6, pinPassword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SharedTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order: id, the three flags, the security type, then the
        // pin; offset marks where this entity's columns begin, so offset 0 reads columns 0 to 5.
        SharedTable entity = new SharedTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // fbShowSwipeDialog
            cursor.getShort(offset + 2) != 0, // showTorvitoTutorial
            cursor.getShort(offset + 3) != 0, // showFbTutorial
            cursor.getInt(offset + 4), // lockscreenSecurityType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // pinPassword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SharedTable entity, int offset) {
        // Refills an existing instance field by field, with the same offsets as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFbShowSwipeDialog(cursor.getShort(offset + 1) != 0);
        entity.setShowTorvitoTutorial(cursor.getShort(offset + 2) != 0);
        entity.setShowFbTutorial(cursor.getShort(offset + 3) != 0);
        entity.setLockscreenSecurityType(cursor.getInt(offset + 4));
        entity.setPinPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SharedTable entity, long rowId) {
        // Writes the row id SQLite assigned on insert back into the entity, so the same object can
        // then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SharedTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SharedTable entity) {
        // entity must not be null here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
