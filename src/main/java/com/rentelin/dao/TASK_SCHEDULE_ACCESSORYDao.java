/*
 * Maps TASK_SCHEDULE_ACCESSORY entities, one attachment URL and local value per row, to an SQLite
 * table through greenDAO's AbstractDao, keyed by a nullable Long GUID. createTable and dropTable
 * manage the schema, and bindValues and the readEntity methods convert between entities and rows.
 * Both rely on Property ordinals matching the column order. After an insert, updateKeyAfterInsert
 * stores the generated GUID on the entity. The two getAccessoryByTaskId overloads list attachments
 * for a task, optionally narrowed to one URL.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__SCHEDULE__ACCESSORY".
*/
public class TASK_SCHEDULE_ACCESSORYDao extends AbstractDao<TASK_SCHEDULE_ACCESSORY, Long> {

    public static final String TABLENAME = "TASK__SCHEDULE__ACCESSORY";

    /**
     * Properties of entity TASK_SCHEDULE_ACCESSORY.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with pk true makes GUID the key. Ordinals 0 to 3 are the offsets that
         * readEntity reads from.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property AccessoryUrl = new Property(2, String.class, "accessoryUrl", false, "ACCESSORY_URL");
        public final static Property AccessoryLocal = new Property(3, String.class, "accessoryLocal", false, "ACCESSORY_LOCAL");
    };


    public TASK_SCHEDULE_ACCESSORYDao(DaoConfig config) {
        super(config);
    }
    
    public TASK_SCHEDULE_ACCESSORYDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, creation throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is INTEGER PRIMARY KEY AUTOINCREMENT, so it is the rowid and SQLite assigns it when
        // GUID is inserted as NULL. No constraint ties TASK_ID to ACCESSORY_URL, so one task can
        // hold the same URL more than once.
        db.execSQL("CREATE TABLE " + constraint + "'TASK__SCHEDULE__ACCESSORY' (" + //
                "'GUID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: guid
                "'TASK_ID' TEXT," + // 1: taskId
                "'ACCESSORY_URL' TEXT," + // 2: accessoryUrl
                "'ACCESSORY_LOCAL' TEXT);"); // 3: accessoryLocal
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__SCHEDULE__ACCESSORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_SCHEDULE_ACCESSORY entity) {
        // Resets all parameters to NULL so that fields skipped below as null are stored as NULL,
        // not as leftovers from a reused statement.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one since SQLite parameters start at 1: guid binds at 1 and
        // accessoryLocal, ordinal 3, at 4. A null guid lets SQLite generate the key.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String accessoryUrl = entity.getAccessoryUrl();
        if (accessoryUrl != null) {
            stmt.bindString(3, accessoryUrl);
        }
 
        String accessoryLocal = entity.getAccessoryLocal();
        if (accessoryLocal != null) {
            stmt.bindString(4, accessoryLocal);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TASK_SCHEDULE_ACCESSORY readEntity(Cursor cursor, int offset) {
        // Reads four consecutive columns from offset; with offset 5, guid is column 5 and
        // accessoryLocal column 8. The null checks keep SQL NULL as Java null.
        TASK_SCHEDULE_ACCESSORY entity = new TASK_SCHEDULE_ACCESSORY( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accessoryUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // accessoryLocal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_SCHEDULE_ACCESSORY entity, int offset) {
        // Same mapping as the constructor-based readEntity, but replaces every field of an
        // existing instance.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccessoryUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccessoryLocal(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TASK_SCHEDULE_ACCESSORY entity, long rowId) {
        // rowId equals GUID because GUID aliases the rowid, so the entity receives its generated
        // key for later updates and deletes.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TASK_SCHEDULE_ACCESSORY entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Lists every attachment row for the task id, in no defined order; the list is empty when none
     * match.
     */
    public List<TASK_SCHEDULE_ACCESSORY> getAccessoryByTaskId(String id){
        QueryBuilder<TASK_SCHEDULE_ACCESSORY> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id));
        return queryBuilder.list();
    }

    /**
     * Both conditions must hold (AND), so this finds the rows for one URL within one task. Because
     * the pair is not unique, duplicates are all returned.
     */
    public List<TASK_SCHEDULE_ACCESSORY> getAccessoryByTaskId(String id, String url){
        QueryBuilder<TASK_SCHEDULE_ACCESSORY> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id), Properties.AccessoryUrl.eq(url));
        return queryBuilder.list();
    }

}
