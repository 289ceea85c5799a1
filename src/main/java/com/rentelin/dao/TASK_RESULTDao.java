/*
 * Maps TASK_RESULT entities to a six-column SQLite table through greenDAO's AbstractDao, keyed by
 * a nullable Long GUID that SQLite generates. createTable and dropTable manage the schema.
 * bindValues writes entity fields into statement parameters, and the two readEntity methods read
 * them back from a cursor. Both depend on Property ordinals matching the column order in the
 * CREATE TABLE text. updateKeyAfterInsert stores the generated key on the entity, and
 * getResultTaskById lists the rows for one task id.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.TASK_RESULT;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__RESULT".
*/
public class TASK_RESULTDao extends AbstractDao<TASK_RESULT, Long> {

    public static final String TABLENAME = "TASK__RESULT";

    /**
     * Properties of entity TASK_RESULT.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with pk true marks GUID as the key. Ordinals 0 to 5 are the offsets that
         * readEntity adds to its base offset.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property Review = new Property(2, String.class, "review", false, "REVIEW");
        public final static Property Appraisaldate = new Property(3, String.class, "appraisaldate", false, "APPRAISALDATE");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Realname = new Property(5, String.class, "realname", false, "REALNAME");
    };


    public TASK_RESULTDao(DaoConfig config) {
        super(config);
    }
    
    public TASK_RESULTDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, execSQL throws if the table already exists; with true, it skips an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is INTEGER PRIMARY KEY AUTOINCREMENT, so it is the rowid and SQLite assigns it when
        // NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'TASK__RESULT' (" + //
                "'GUID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: guid
                "'TASK_ID' TEXT," + // 1: taskId
                "'REVIEW' TEXT," + // 2: review
                "'APPRAISALDATE' TEXT," + // 3: appraisaldate
                "'UID' TEXT," + // 4: uid
                "'REALNAME' TEXT);"); // 5: realname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__RESULT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_RESULT entity) {
        // Resets all parameters to NULL so a reused statement carries nothing over. Any field
        // skipped below because it is null is stored as NULL.
        stmt.clearBindings();
 
        // Bind index equals ordinal plus one since SQLite parameters start at 1; for example uid,
        // ordinal 4, binds at 5. A null guid is left NULL so SQLite generates it.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String review = entity.getReview();
        if (review != null) {
            stmt.bindString(3, review);
        }
 
        String appraisaldate = entity.getAppraisaldate();
        if (appraisaldate != null) {
            stmt.bindString(4, appraisaldate);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(6, realname);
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
    public TASK_RESULT readEntity(Cursor cursor, int offset) {
        // Reads six consecutive columns from offset; with offset 2, guid is column 2 and realname
        // column 7. The isNull checks map SQL NULL to Java null.
        TASK_RESULT entity = new TASK_RESULT( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // review
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appraisaldate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // realname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_RESULT entity, int offset) {
        // Same mapping as the constructor-based readEntity, but overwrites every field of an
        // existing instance.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReview(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppraisaldate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRealname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TASK_RESULT entity, long rowId) {
        // rowId equals GUID because GUID aliases the rowid; writing it back lets later updates and
        // deletes find the row.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TASK_RESULT entity) {
        // Returns null for a null entity and for one whose guid has not been assigned by an
        // insert.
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
     * Lists all rows whose TASK_ID equals id, in no defined order. The list is empty on no match,
     * and may hold several rows because TASK_ID is not unique.
     */
    public List<TASK_RESULT> getResultTaskById(String id){
        QueryBuilder<TASK_RESULT> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id));
        return queryBuilder.list();
    }

}
