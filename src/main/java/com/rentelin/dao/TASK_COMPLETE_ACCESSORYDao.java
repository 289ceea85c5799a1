/*
 * Maps TASK_COMPLETE_ACCESSORY entities to the table TASK__COMPLETE__ACCESSORY through greenDAO.
 * That table has an autoincrement GUID key and four text columns for the task id, feedback id,
 * accessory URL and local accessory path. The static createTable and dropTable manage the schema.
 * The bindValues, readKey, readEntity, updateKeyAfterInsert and getKey overrides let the base
 * class insert, load and cache rows by GUID. getFeedbackAssecById is a query helper that returns
 * all rows for one task id.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__COMPLETE__ACCESSORY".
*/
public class TASK_COMPLETE_ACCESSORYDao extends AbstractDao<TASK_COMPLETE_ACCESSORY, Long> {

    /**
     * Quoted in the SQL below; it must match the name written in createTable and dropTable.
     */
    public static final String TABLENAME = "TASK__COMPLETE__ACCESSORY";

    /**
     * Properties of entity TASK_COMPLETE_ACCESSORY.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity; its bind index is ordinal+1. Guid is flagged as the primary key.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property FeedBackId = new Property(2, String.class, "feedBackId", false, "FEED_BACK_ID");
        public final static Property AccessoryUrl = new Property(3, String.class, "accessoryUrl", false, "ACCESSORY_URL");
        public final static Property AccessoryLocal = new Property(4, String.class, "accessoryLocal", false, "ACCESSORY_LOCAL");
    };


    public TASK_COMPLETE_ACCESSORYDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor that DaoSession uses, which links this DAO to that session.
     */
    public TASK_COMPLETE_ACCESSORYDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as is and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TASK__COMPLETE__ACCESSORY' (" + //
                "'GUID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: guid
                "'TASK_ID' TEXT," + // 1: taskId
                "'FEED_BACK_ID' TEXT," + // 2: feedBackId
                "'ACCESSORY_URL' TEXT," + // 3: accessoryUrl
                "'ACCESSORY_LOCAL' TEXT);"); // 4: accessoryLocal
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__COMPLETE__ACCESSORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_COMPLETE_ACCESSORY entity) {
        // Null fields are skipped below and never bound, so clearing first makes them NULL instead
        // of keeping values from the statement's last use.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // A null guid leaves parameter 1 NULL, and SQLite's AUTOINCREMENT then assigns a new
            // key.
            stmt.bindLong(1, guid);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String feedBackId = entity.getFeedBackId();
        if (feedBackId != null) {
            stmt.bindString(3, feedBackId);
        }
 
        String accessoryUrl = entity.getAccessoryUrl();
        if (accessoryUrl != null) {
            stmt.bindString(4, accessoryUrl);
        }
 
        String accessoryLocal = entity.getAccessoryLocal();
        if (accessoryLocal != null) {
            stmt.bindString(5, accessoryLocal);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; column 0 is GUID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TASK_COMPLETE_ACCESSORY readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in the order of Properties; a NULL column becomes a
        // null field, not 0 or an empty string.
        TASK_COMPLETE_ACCESSORY entity = new TASK_COMPLETE_ACCESSORY( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // feedBackId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accessoryUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // accessoryLocal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_COMPLETE_ACCESSORY entity, int offset) {
        // Refills an existing entity in place from the same column offsets as the constructor
        // path.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeedBackId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccessoryUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccessoryLocal(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TASK_COMPLETE_ACCESSORY entity, long rowId) {
        // After an insert, the generated row id is written back into guid so the entity can be
        // found by its key from then on.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TASK_COMPLETE_ACCESSORY entity) {
        // A null entity, or one not yet inserted, gives a null key.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that entities of this type can be updated by key after insert.
        return true;
    }
    
    /**
     * Filters on TASK_ID even though the name mentions feedback. Results are sorted by
     * FEED_BACK_ID descending as text, so ids "9" and "10" come back as "9" then "10". An
     * unmatched id gives an empty list.
     */
    public List<TASK_COMPLETE_ACCESSORY> getFeedbackAssecById(String id){
        QueryBuilder<TASK_COMPLETE_ACCESSORY> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id))
                .orderDesc(Properties.FeedBackId);
        return queryBuilder.list();
    }
    
    
}
