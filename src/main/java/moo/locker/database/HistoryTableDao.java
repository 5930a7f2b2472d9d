/*
 * Maps HistoryTable objects to the history_table SQLite table. Seven columns keep one fixed order:
 * id, title, json, type, history flag, timestamp, package id. The Properties list, the CREATE
 * statement, both bindValues overloads and both readEntity methods share that order, so changing
 * one means changing all. Writes bind through bindValues, reads build or refill entities through
 * readEntity, and after an insert the assigned row id is copied back into the entity.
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
 * DAO for table "history_table".
*/
public class HistoryTableDao extends AbstractDao<HistoryTable, Long> {

    public static final String TABLENAME = "history_table";

    /**
     * Properties of entity HistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * The index is the column position, read at offset plus that index. The last argument is
         * the SQL column name, so queries on packageId use package_id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property Json = new Property(2, String.class, "json", false, "json");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property IsHistory = new Property(4, boolean.class, "isHistory", false, "isHistory");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "timestamp");
        public final static Property PackageId = new Property(6, String.class, "packageId", false, "package_id");
    }

    public HistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The constraint is empty when ifNotExists is false, so creating over an existing table
        // then fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because title is UNIQUE, a plain insert of a second row with an equal title is refused.
        // With INSERT OR REPLACE, SQLite instead deletes the old row and keeps the new one.
        db.execSQL("CREATE TABLE " + constraint + "\"history_table\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT NOT NULL UNIQUE ," + // 1: title
                "\"json\" TEXT," + // 2: json
                "\"type\" TEXT," + // 3: type
                "\"isHistory\" INTEGER NOT NULL ," + // 4: isHistory
                "\"timestamp\" INTEGER," + // 5: timestamp
                "\"package_id\" TEXT);"); // 6: packageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryTable entity) {
        // Resetting all parameters to NULL first means each nullable field skipped below is stored
        // as NULL, not as the value bound for the previous entity on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, so the AUTOINCREMENT key assigns the next row id.
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL, so the title must be set
        // before writing.
        stmt.bindString(2, entity.getTitle());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.getIsHistory() ? 1L: 0L);
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
 
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(7, packageId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryTable entity) {
        // Mirror of the DatabaseStatement overload; keep both identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        stmt.bindLong(5, entity.getIsHistory() ? 1L: 0L);
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
 
        String packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindString(7, packageId);
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from column offset; offset is nonzero when these columns follow
        // another table's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HistoryTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first so they come back as null rather than 0.
        // The flag is true for any nonzero integer, so a stored 1 gives true.
        HistoryTable entity = new HistoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getShort(offset + 4) != 0, // isHistory
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // packageId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HistoryTable entity, int offset) {
        // Refills an existing object in place, using the same column order as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsHistory(cursor.getShort(offset + 4) != 0);
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPackageId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HistoryTable entity, long rowId) {
        // Stores the row id SQLite returned for the insert in the entity, so later updates and
        // deletes by key reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HistoryTable entity) {
        // Tolerates a null entity by returning null; hasKey below does not.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(HistoryTable entity) {
        return entity.getId() != null;
    }

}
