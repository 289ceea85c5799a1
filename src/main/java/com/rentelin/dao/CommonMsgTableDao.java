/*
 * Maps CommonMsgTable entities to the COMMON_MSG_TABLE SQLite table through greenDAO's
 * AbstractDao, keyed by the text column MESSAGEID. One column order is used in four places: the
 * Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes in bindValues, and
 * the 0-based cursor offsets in both readEntity methods. Adding or moving a column means changing
 * all four together. The int fields are stored as NOT NULL integers and the String fields as
 * nullable text.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.CommonMsgTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMON_MSG_TABLE".
*/
public class CommonMsgTableDao extends AbstractDao<CommonMsgTable, String> {

    public static final String TABLENAME = "COMMON_MSG_TABLE";

    /**
     * Properties of entity CommonMsgTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, which matches the cursor offset
         * read in readEntity. The true flag marks messageid as the primary key.
         */
        public final static Property Messageid = new Property(0, String.class, "messageid", true, "MESSAGEID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Alerttype = new Property(2, int.class, "alerttype", false, "ALERTTYPE");
        public final static Property Grade = new Property(3, int.class, "grade", false, "GRADE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Contenttype = new Property(6, int.class, "contenttype", false, "CONTENTTYPE");
        public final static Property Senduserid = new Property(7, String.class, "senduserid", false, "SENDUSERID");
        public final static Property Sendusername = new Property(8, String.class, "sendusername", false, "SENDUSERNAME");
        public final static Property Sendtime = new Property(9, String.class, "sendtime", false, "SENDTIME");
        public final static Property Projectid = new Property(10, int.class, "projectid", false, "PROJECTID");
        public final static Property Projectname = new Property(11, String.class, "projectname", false, "PROJECTNAME");
        public final static Property Fileurl = new Property(12, String.class, "fileurl", false, "FILEURL");
        public final static Property ReadStatus = new Property(13, int.class, "readStatus", false, "READ_STATUS");
    };


    public CommonMsgTableDao(DaoConfig config) {
        super(config);
    }
    
    public CommonMsgTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing table is left unchanged instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COMMON_MSG_TABLE' (" + //
                "'MESSAGEID' TEXT PRIMARY KEY NOT NULL," + // 0: messageid
                "'TYPE' INTEGER NOT NULL," + // 1: type
                "'ALERTTYPE' INTEGER NOT NULL," + // 2: alerttype
                "'GRADE' INTEGER NOT NULL," + // 3: grade
                "'TITLE' TEXT," + // 4: title
                "'CONTENT' TEXT," + // 5: content
                "'CONTENTTYPE' INTEGER NOT NULL," + // 6: contenttype
                "'SENDUSERID' TEXT," + // 7: senduserid
                "'SENDUSERNAME' TEXT," + // 8: sendusername
                "'SENDTIME' TEXT," + // 9: sendtime
                "'PROJECTID' INTEGER NOT NULL," + // 10: projectid
                "'PROJECTNAME' TEXT," + // 11: projectname
                "'FILEURL' TEXT," + // 12: fileurl
                "'READ_STATUS' INTEGER NOT NULL);"); // 13: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMON_MSG_TABLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CommonMsgTable entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any null
        // String below is then left unbound, which SQLite stores as NULL.
        stmt.clearBindings();
 
        String messageid = entity.getMessageid();
        if (messageid != null) {
            // A null messageid leaves the key unbound, which the NOT NULL primary key rejects on
            // insert.
            stmt.bindString(1, messageid);
        }
        // Bind indexes are 1-based, one higher than the property ordinal: type is ordinal 1 and
        // bind index 2.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getAlerttype());
        stmt.bindLong(4, entity.getGrade());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getContenttype());
 
        String senduserid = entity.getSenduserid();
        if (senduserid != null) {
            stmt.bindString(8, senduserid);
        }
 
        String sendusername = entity.getSendusername();
        if (sendusername != null) {
            stmt.bindString(9, sendusername);
        }
 
        String sendtime = entity.getSendtime();
        if (sendtime != null) {
            stmt.bindString(10, sendtime);
        }
        stmt.bindLong(11, entity.getProjectid());
 
        String projectname = entity.getProjectname();
        if (projectname != null) {
            stmt.bindString(12, projectname);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(13, fileurl);
        }
        // READ_STATUS, ordinal 13, is the last parameter, 14.
        stmt.bindLong(14, entity.getReadStatus());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in the cursor row, and the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommonMsgTable readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so that NULL becomes null. The integer
        // columns are read directly with getInt.
        CommonMsgTable entity = new CommonMsgTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageid
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // alerttype
            cursor.getInt(offset + 3), // grade
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getInt(offset + 6), // contenttype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // senduserid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sendusername
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sendtime
            cursor.getInt(offset + 10), // projectid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // projectname
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileurl
            cursor.getInt(offset + 13) // readStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommonMsgTable entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructor-based
        // readEntity. The two must change together.
        entity.setMessageid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setAlerttype(cursor.getInt(offset + 2));
        entity.setGrade(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContenttype(cursor.getInt(offset + 6));
        entity.setSenduserid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSendusername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSendtime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setProjectid(cursor.getInt(offset + 10));
        entity.setProjectname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileurl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReadStatus(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CommonMsgTable entity, long rowId) {
        // The table's key is the message id, not SQLite's rowId, so the entity's key stays as it
        // was and rowId is ignored.
        return entity.getMessageid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CommonMsgTable entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getMessageid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this table may be updated.
        return true;
    }
    
}
