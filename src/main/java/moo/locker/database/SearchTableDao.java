/*
 * Maps SearchTable objects to the search_table SQLite table for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates, loads and deletes. Every column is addressed by
 * fixed position: Properties ordinal n, cursor column offset + n and statement bind index n + 1
 * all name the same field, in the order createTable declares them. The id doubles as the row key,
 * so a SearchTable with a null id is treated as new and gets its id filled in after insert.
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
 * DAO for table "search_table".
*/
public class SearchTableDao extends AbstractDao<SearchTable, Long> {

    public static final String TABLENAME = "search_table";

    /**
     * Properties of entity SearchTable.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the column order in createTable and the cursor offsets in
         * readEntity; Id is the primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "title");
        public final static Property Json = new Property(2, String.class, "json", false, "json");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property IsHistory = new Property(4, boolean.class, "isHistory", false, "isHistory");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "timestamp");
    }


    public SearchTableDao(DaoConfig config) {
        super(config);
    }
    
    public SearchTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"search_table\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"title\" TEXT NOT NULL ," + // 1: title
                "\"json\" TEXT," + // 2: json
                "\"type\" TEXT," + // 3: type
                "\"isHistory\" INTEGER NOT NULL ," + // 4: isHistory
                "\"timestamp\" INTEGER);"); // 5: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchTable entity) {
        // Bindings are cleared first because null fields below are skipped rather than bound;
        // without this a reused statement would keep the previous entity's values in those slots
        // instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Title is bound with no null check, matching its NOT NULL column, so an entity needs a
        // title before it is written.
        stmt.bindString(2, entity.getTitle());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(5, entity.getIsHistory() ? 1L: 0L);
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchTable entity) {
        // Same bindings as the SQLiteStatement overload, through greenDAO's database-neutral
        // statement type; the two must change together.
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SearchTable readEntity(Cursor cursor, int offset) {
        // offset is where this entity's six columns start in the cursor: with offset 0 columns 0
        // to 5 are read, with offset 6 (after another entity's columns) columns 6 to 11.
        SearchTable entity = new SearchTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getShort(offset + 4) != 0, // isHistory
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SearchTable entity, int offset) {
        // Overwrites every field of an existing instance, using the same column offsets as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsHistory(cursor.getShort(offset + 4) != 0);
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SearchTable entity, long rowId) {
        // Stores the row id that AUTOINCREMENT assigned when id was left unbound, so hasKey and
        // later updates see the entity as persisted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SearchTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchTable entity) {
        // Unlike getKey, there is no null check here, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
