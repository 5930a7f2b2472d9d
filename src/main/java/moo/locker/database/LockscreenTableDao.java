/*
 * Maps LockscreenTable objects to the lockscreen_table SQLite table. Columns keep one order: id,
 * package id, display, active, priority. Properties, the CREATE statement, both bindValues
 * overloads and both readEntity methods share that order. Only the id may be null here, so every
 * other column is bound and read without null checks. After an insert the assigned row id is
 * written back into the entity.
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
 * DAO for table "lockscreen_table".
*/
public class LockscreenTableDao extends AbstractDao<LockscreenTable, Long> {

    public static final String TABLENAME = "lockscreen_table";

    /**
     * Properties of entity LockscreenTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Unlike the app and history tables, the SQL column here is named packageId, not
         * package_id, so raw SQL must use each table's own column name.
         */
        public final static Property PackageId = new Property(1, String.class, "packageId", false, "packageId");
        public final static Property Display = new Property(2, boolean.class, "display", false, "display");
        public final static Property Active = new Property(3, boolean.class, "active", false, "active");
        public final static Property Priority = new Property(4, int.class, "priority", false, "priority");
    }

    public LockscreenTableDao(DaoConfig config) {
        super(config);
    }
    
    public LockscreenTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because packageId is NOT NULL UNIQUE, each package has at most one row, and a plain
        // insert of a second row for the same package is refused.
        db.execSQL("CREATE TABLE " + constraint + "\"lockscreen_table\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"packageId\" TEXT NOT NULL UNIQUE ," + // 1: packageId
                "\"display\" INTEGER NOT NULL ," + // 2: display
                "\"active\" INTEGER NOT NULL ," + // 3: active
                "\"priority\" INTEGER NOT NULL );"); // 4: priority
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lockscreen_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockscreenTable entity) {
        // Clearing first puts NULL in every slot, so a null id leaves parameter 1 NULL and the
        // AUTOINCREMENT key assigns a new row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally because the column is NOT NULL, so packageId must be set before
        // writing.
        stmt.bindString(2, entity.getPackageId());
        stmt.bindLong(3, entity.getDisplay() ? 1L: 0L);
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
        // Stored as a SQLite integer and read back with getInt, so any int value round-trips
        // unchanged.
        stmt.bindLong(5, entity.getPriority());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockscreenTable entity) {
        // Mirror of the DatabaseStatement overload; keep both identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPackageId());
        stmt.bindLong(3, entity.getDisplay() ? 1L: 0L);
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
        stmt.bindLong(5, entity.getPriority());
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LockscreenTable readEntity(Cursor cursor, int offset) {
        // Flags are true for any nonzero value, so a stored 1 gives true and 0 gives false.
        // packageId and priority are read without isNull checks because their columns are NOT
        // NULL.
        LockscreenTable entity = new LockscreenTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // packageId
            cursor.getShort(offset + 2) != 0, // display
            cursor.getShort(offset + 3) != 0, // active
            cursor.getInt(offset + 4) // priority
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LockscreenTable entity, int offset) {
        // Applies the same mapping as the constructor path to an object the caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageId(cursor.getString(offset + 1));
        entity.setDisplay(cursor.getShort(offset + 2) != 0);
        entity.setActive(cursor.getShort(offset + 3) != 0);
        entity.setPriority(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LockscreenTable entity, long rowId) {
        // Copies the row id from the insert into the entity so it can later be updated or deleted
        // by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LockscreenTable entity) {
        // Returns null for a null entity; hasKey below needs a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(LockscreenTable entity) {
        return entity.getId() != null;
    }

}
