/*
 * Maps MsgTable entities to rows of MSG_TABLE, keyed by a text id that the caller supplies in
 * column 0. The Properties ordinals, the createTable column order, the bindValues positions and
 * the readEntity offsets all describe the same ten columns, so they must change together. The
 * greenDAO base class binds an entity through bindValues when writing it. It rebuilds or refreshes
 * entities from cursor rows through readKey and the two readEntity methods.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.MsgTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MSG_TABLE".
*/
public class MsgTableDao extends AbstractDao<MsgTable, String> {

    public static final String TABLENAME = "MSG_TABLE";

    /**
     * Properties of entity MsgTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property with the primary-key flag set; at ordinal 0 it is both the table
         * key and the first column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property ReadStatus = new Property(2, int.class, "readStatus", false, "READ_STATUS");
        public final static Property Source = new Property(3, int.class, "source", false, "SOURCE");
        public final static Property Sender = new Property(4, String.class, "sender", false, "SENDER");
        public final static Property Receiver = new Property(5, String.class, "receiver", false, "RECEIVER");
        public final static Property Fileurl = new Property(6, String.class, "fileurl", false, "FILEURL");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Contents = new Property(8, String.class, "contents", false, "CONTENTS");
        public final static Property Createtime = new Property(9, String.class, "createtime", false, "CREATETIME");
    };


    public MsgTableDao(DaoConfig config) {
        super(config);
    }
    
    public MsgTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has MSG_TABLE raises an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL and not a rowid alias, so inserts need a non-null id;
        // TYPE, READ_STATUS and SOURCE are NOT NULL integers.
        db.execSQL("CREATE TABLE " + constraint + "'MSG_TABLE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'TYPE' INTEGER NOT NULL," + // 1: type
                "'READ_STATUS' INTEGER NOT NULL," + // 2: readStatus
                "'SOURCE' INTEGER NOT NULL," + // 3: source
                "'SENDER' TEXT," + // 4: sender
                "'RECEIVER' TEXT," + // 5: receiver
                "'FILEURL' TEXT," + // 6: fileurl
                "'TITLE' TEXT," + // 7: title
                "'CONTENTS' TEXT," + // 8: contents
                "'CREATETIME' TEXT);"); // 9: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MSG_TABLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MsgTable entity) {
        // Without clearing, a null string field skipped below could keep a value bound for a
        // previous entity when the statement is reused.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Primitive int getters are bound unconditionally at positions 2 to 4, one above ordinals
        // 1 to 3.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getReadStatus());
        stmt.bindLong(4, entity.getSource());
 
        // Each remaining string field is bound only when non-null; a null sender leaves position 5
        // as SQL NULL, which the nullable TEXT column accepts.
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(5, sender);
        }
 
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(6, receiver);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(7, fileurl);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String contents = entity.getContents();
        if (contents != null) {
            stmt.bindString(9, contents);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(10, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column: offset 0 reads column 0, and offset 10 reads
        // column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MsgTable readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the MsgTable constructor must take id, type,
        // readStatus and source, then the six strings in ordinal order.
        MsgTable entity = new MsgTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // readStatus
            cursor.getInt(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sender
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // receiver
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileurl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // contents
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // createtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MsgTable entity, int offset) {
        // Refreshes an existing instance field by field from the same offsets instead of building
        // a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setReadStatus(cursor.getInt(offset + 2));
        entity.setSource(cursor.getInt(offset + 3));
        entity.setSender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReceiver(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContents(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatetime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MsgTable entity, long rowId) {
        // Returns the id the caller already set; the SQLite rowid is unrelated to a TEXT key and
        // is discarded.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MsgTable entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
