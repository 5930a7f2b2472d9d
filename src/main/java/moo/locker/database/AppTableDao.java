/*
 * Maps AppTable objects to and from the app_table SQLite table for greenDAO. The Properties list,
 * the CREATE statement, both bindValues overloads and both readEntity methods share one column
 * order: id, name, package id, history flag, timestamp. A column added or moved must be changed in
 * all of them together. Writes bind through bindValues, reads go through readEntity, and after an
 * insert updateKeyAfterInsert copies the new row id back into the entity.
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
 * DAO for table "app_table".
*/
public class AppTableDao extends AbstractDao<AppTable, Long> {

    public static final String TABLENAME = "app_table";

    /**
     * Properties of entity AppTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * The first argument is the column's position, matching the offsets used in readEntity.
         * The last argument is the SQL column name, which can differ from the field name, as
         * packageId maps to package_id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property PackageId = new Property(2, String.class, "packageId", false, "package_id");
        public final static Property IsHistory = new Property(3, boolean.class, "isHistory", false, "isHistory");
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "timestamp");
    }

    public AppTableDao(DaoConfig config) {
        super(config);
    }
    
    public AppTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an
        // existing table alone; with false it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"app_table\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT NOT NULL ," + // 1: name
                "\"package_id\" TEXT," + // 2: packageId
                "\"isHistory\" INTEGER NOT NULL ," + // 3: isHistory
                "\"timestamp\" INTEGER);"); // 4: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppTable entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below because it is
        // null is stored as NULL rather than a value left from the last entity bound to this
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which lets the AUTOINCREMENT primary key assign a
            // new row id on insert.
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL, so name must be set before
        // the entity is written.
        stmt.bindString(2, entity.getName());
 
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(3, packageId);
        }
        stmt.bindLong(4, entity.getIsHistory() ? 1L: 0L);
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppTable entity) {
        // Same bindings as the DatabaseStatement overload above; keep the two in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(3, packageId);
        }
        stmt.bindLong(4, entity.getIsHistory() ? 1L: 0L);
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(5, timestamp);
        }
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
    public AppTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so they come back as null instead of 0. The flag
        // is true for any nonzero value, so a stored 1 gives true and 0 gives false.
        AppTable entity = new AppTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageId
            cursor.getShort(offset + 3) != 0, // isHistory
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AppTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setPackageId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsHistory(cursor.getShort(offset + 3) != 0);
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AppTable entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so the caller's object can then
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AppTable entity) {
        // Returns null for a null entity, whereas hasKey below reads the id directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(AppTable entity) {
        return entity.getId() != null;
    }

}
