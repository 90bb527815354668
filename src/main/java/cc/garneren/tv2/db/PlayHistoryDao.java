/*
 * Maps PlayHistory objects to and from rows of PLAY_HISTORY. bindValues fills insert and update
 * statements by position, readEntity and readKey read cursor columns starting at an offset, and
 * updateKeyAfterInsert copies the generated row id back into the object. Column positions 0 to 5
 * must be the same in Properties, the CREATE TABLE text, bindValues and readEntity. Changing a
 * field means changing all four places and raising SCHEMA_VERSION.
 */
package cc.garneren.tv2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_HISTORY".
 */
public class PlayHistoryDao extends AbstractDao<PlayHistory, Long> {

    public static final String TABLENAME = "PLAY_HISTORY";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property index is the column position counted from the cursor offset. The last
         * argument is the SQL column name used in query conditions. Id maps to "_id", the column
         * name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Pageurl = new Property(4, String.class, "pageurl", false, "PAGEURL");
        public final static Property Ymdhms = new Property(5, String.class, "ymdhms", false, "YMDHMS");
    }

    public PlayHistoryDao(DaoConfig config) {
        super(config);
    }

    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this on a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"DATA\" TEXT ," + // 2: data
                "\"TITLE\" TEXT ," + // 3: title
                "\"PAGEURL\" TEXT ," + // 4: pageurl
                "\"YMDHMS\" TEXT);"); // 5: ymdhms
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        // The statement is reused across entities, and a null field skips its bind. Without this
        // clear, the previous entity's value would be written in place of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which is NULL, so SQLite assigns the next key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind parameters start at 1, one higher than the Property index: Type is property 1 and
        // parameter 2.
        stmt.bindLong(2, entity.getType());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String pageurl = entity.getPageurl();
        if (pageurl != null) {
            stmt.bindString(5, pageurl);
        }

        String ymdhms = entity.getYmdhms();
        if (ymdhms != null) {
            stmt.bindString(6, ymdhms);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // Wraps the raw Android statement so that both overloads share one binding routine and one
        // column order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows this entity's columns to start partway through a wider cursor. The id
        // is always at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // TYPE is NOT NULL, so it is read with getInt and no isNull check. The text columns turn
        // SQL NULL into Java null.
        PlayHistory entity = new PlayHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // Fills an existing object in place, using the same column order as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPageurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setYmdhms(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // After the insert the entity holds its row id, so a later update or delete on the same
        // object targets that row. For example, the first insert into an empty table sets id to 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistory entity) {
        // A null id means the object was never saved or was built without a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() write changed fields back to an existing row.
        return true;
    }

}
