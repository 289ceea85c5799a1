/*
 * Maps TASK_FEEDBACK entities to the TASK__FEEDBACK table, keyed by a Long guid that SQLite can
 * generate on insert. bindValues writes the nine columns at positions one above their Properties
 * ordinals. The readEntity methods read those columns back from the same offsets.
 * updateKeyAfterInsert copies the generated row id into the entity, so later calls by key find the
 * row. getFeedbackTaskById adds a query that lists the feedback rows stored for one task id.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.TASK_FEEDBACK;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__FEEDBACK".
*/
public class TASK_FEEDBACKDao extends AbstractDao<TASK_FEEDBACK, Long> {

    public static final String TABLENAME = "TASK__FEEDBACK";

    /**
     * Properties of entity TASK_FEEDBACK.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Guid is the primary-key property and is a boxed Long, so an entity can exist without a
         * key before its first insert.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property FeedBackId = new Property(1, String.class, "feedBackId", false, "FEED_BACK_ID");
        public final static Property TaskId = new Property(2, String.class, "taskId", false, "TASK_ID");
        public final static Property Hash = new Property(3, String.class, "hash", false, "HASH");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Completedate = new Property(5, String.class, "completedate", false, "COMPLETEDATE");
        public final static Property Feedbackdate = new Property(6, String.class, "feedbackdate", false, "FEEDBACKDATE");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Realname = new Property(8, String.class, "realname", false, "REALNAME");
    };


    public TASK_FEEDBACKDao(DaoConfig config) {
        super(config);
    }
    
    public TASK_FEEDBACKDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID INTEGER PRIMARY KEY AUTOINCREMENT aliases SQLite's rowid, so the inserted row id is
        // the key, and AUTOINCREMENT keeps ids of deleted rows from being handed out again; every
        // other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'TASK__FEEDBACK' (" + //
                "'GUID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: guid
                "'FEED_BACK_ID' TEXT," + // 1: feedBackId
                "'TASK_ID' TEXT," + // 2: taskId
                "'HASH' TEXT," + // 3: hash
                "'CONTENT' TEXT," + // 4: content
                "'COMPLETEDATE' TEXT," + // 5: completedate
                "'FEEDBACKDATE' TEXT," + // 6: feedbackdate
                "'UID' TEXT," + // 7: uid
                "'REALNAME' TEXT);"); // 8: realname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__FEEDBACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_FEEDBACK entity) {
        // Clears earlier bindings so that a null field, which is skipped below, is inserted as
        // NULL rather than as a stale value.
        stmt.clearBindings();
 
        // A null guid leaves position 1 NULL, which makes SQLite pick the next id for this
        // rowid-alias column; a non-null guid is stored as given.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String feedBackId = entity.getFeedBackId();
        if (feedBackId != null) {
            stmt.bindString(2, feedBackId);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(4, hash);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String completedate = entity.getCompletedate();
        if (completedate != null) {
            stmt.bindString(6, completedate);
        }
 
        String feedbackdate = entity.getFeedbackdate();
        if (feedbackdate != null) {
            stmt.bindString(7, feedbackdate);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(9, realname);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the Long key from the first column; the isNull check makes a NULL column yield
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TASK_FEEDBACK readEntity(Cursor cursor, int offset) {
        // Builds a new entity with arguments in column order, so the constructor must take guid
        // first, then the eight strings in ordinal order.
        TASK_FEEDBACK entity = new TASK_FEEDBACK( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // feedBackId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // taskId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hash
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // completedate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // feedbackdate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // realname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_FEEDBACK entity, int offset) {
        // Refreshes an existing instance in place from the same offsets, including its key.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedBackId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompletedate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFeedbackdate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRealname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TASK_FEEDBACK entity, long rowId) {
        // For example, inserting an entity with a null guid when the highest id ever used is 41
        // gives rowId 42, which is written into the entity and returned as its key; if guid was
        // already set, rowId equals it, so nothing changes.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TASK_FEEDBACK entity) {
        // A null entity and an entity not yet inserted both give a null key.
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
     * Matches rows whose TASK_ID equals id exactly; TASK_ID is not unique, so several feedback
     * rows can come back, in no defined order since no ordering is set, and no match gives an
     * empty list.
     */
    public List<TASK_FEEDBACK> getFeedbackTaskById(String id){
        QueryBuilder<TASK_FEEDBACK> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id));
        return queryBuilder.list();
    }

}
