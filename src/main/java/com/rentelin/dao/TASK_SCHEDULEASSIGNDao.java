/*
 * Maps TASK_SCHEDULEASSIGN entities to a thirteen-column SQLite table through greenDAO's
 * AbstractDao, using the text TASK_ID as the key instead of a generated number. createTable and
 * dropTable manage the schema, while bindValues and the two readEntity methods convert between
 * entities and rows; all of them depend on Property ordinals matching column order. Because the
 * key comes from the entity, updateKeyAfterInsert returns the existing task id, and a task id must
 * be set before inserting. Three query methods read the table: one looks up a task id, and two
 * sort by CREATETIME descending with optional status and project filters.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__SCHEDULEASSIGN".
*/
public class TASK_SCHEDULEASSIGNDao extends AbstractDao<TASK_SCHEDULEASSIGN, String> {

    public static final String TABLENAME = "TASK__SCHEDULEASSIGN";

    /**
     * Properties of entity TASK_SCHEDULEASSIGN.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with pk true makes TASK_ID the key; its String type matches the DAO's String
         * key type parameter.
         */
        public final static Property TaskId = new Property(0, String.class, "taskId", true, "TASK_ID");
        public final static Property Hash = new Property(1, String.class, "hash", false, "HASH");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Sendids = new Property(4, String.class, "sendids", false, "SENDIDS");
        public final static Property Sendname = new Property(5, String.class, "sendname", false, "SENDNAME");
        public final static Property ProjectId = new Property(6, String.class, "projectId", false, "PROJECT_ID");
        public final static Property ProjectName = new Property(7, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property Completedate = new Property(8, String.class, "completedate", false, "COMPLETEDATE");
        public final static Property Senddate = new Property(9, String.class, "senddate", false, "SENDDATE");
        public final static Property ReadStatus = new Property(10, String.class, "readStatus", false, "READ_STATUS");
        public final static Property TaskType = new Property(11, String.class, "taskType", false, "TASK_TYPE");
        /**
         * CREATETIME is stored as TEXT, so orderDesc on it compares strings. The newest-first
         * order holds only when the stored strings sort the same way as the times they hold.
         */
        public final static Property Createtime = new Property(12, String.class, "createtime", false, "CREATETIME");
    };


    public TASK_SCHEDULEASSIGNDao(DaoConfig config) {
        super(config);
    }
    
    public TASK_SCHEDULEASSIGNDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, execSQL throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TASK_ID is TEXT PRIMARY KEY NOT NULL, so SQLite generates no key here. Inserting a row
        // with a null task id violates NOT NULL, and a plain insert of an existing task id
        // violates the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'TASK__SCHEDULEASSIGN' (" + //
                "'TASK_ID' TEXT PRIMARY KEY NOT NULL," + // 0: taskId
                "'HASH' TEXT," + // 1: hash
                "'STATUS' TEXT," + // 2: status
                "'CONTENT' TEXT," + // 3: content
                "'SENDIDS' TEXT," + // 4: sendids
                "'SENDNAME' TEXT," + // 5: sendname
                "'PROJECT_ID' TEXT," + // 6: projectId
                "'PROJECT_NAME' TEXT," + // 7: projectName
                "'COMPLETEDATE' TEXT," + // 8: completedate
                "'SENDDATE' TEXT," + // 9: senddate
                "'READ_STATUS' TEXT," + // 10: readStatus
                "'TASK_TYPE' TEXT," + // 11: taskType
                "'CREATETIME' TEXT);"); // 12: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__SCHEDULEASSIGN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_SCHEDULEASSIGN entity) {
        // Clears earlier bindings so every field skipped below as null is stored as NULL instead
        // of a stale value from a reused statement.
        stmt.clearBindings();
 
        // A null taskId stays NULL here, which makes the insert fail on the NOT NULL key. Bind
        // indexes are ordinal plus one because SQLite parameters start at 1; createtime, ordinal
        // 12, binds at 13.
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(1, taskId);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(2, hash);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String sendids = entity.getSendids();
        if (sendids != null) {
            stmt.bindString(5, sendids);
        }
 
        String sendname = entity.getSendname();
        if (sendname != null) {
            stmt.bindString(6, sendname);
        }
 
        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(7, projectId);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(8, projectName);
        }
 
        String completedate = entity.getCompletedate();
        if (completedate != null) {
            stmt.bindString(9, completedate);
        }
 
        String senddate = entity.getSenddate();
        if (senddate != null) {
            stmt.bindString(10, senddate);
        }
 
        String readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindString(11, readStatus);
        }
 
        String taskType = entity.getTaskType();
        if (taskType != null) {
            stmt.bindString(12, taskType);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(13, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string from the first column of the entity's block at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TASK_SCHEDULEASSIGN readEntity(Cursor cursor, int offset) {
        // Reads thirteen consecutive columns from offset; with offset 0, taskId is column 0 and
        // createtime column 12. The null checks keep SQL NULL as Java null.
        TASK_SCHEDULEASSIGN entity = new TASK_SCHEDULEASSIGN( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hash
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sendids
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sendname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // projectId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // projectName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // completedate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // senddate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // readStatus
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // taskType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // createtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_SCHEDULEASSIGN entity, int offset) {
        // Uses the same mapping to overwrite every field of an existing instance, including
        // setting fields to null where the column is NULL.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHash(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendids(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProjectId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProjectName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompletedate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSenddate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReadStatus(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTaskType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreatetime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TASK_SCHEDULEASSIGN entity, long rowId) {
        // rowId is ignored because a TEXT primary key is not the rowid alias, so the hidden rowid
        // differs from the key. The key to report is the task id the entity already carries.
        return entity.getTaskId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TASK_SCHEDULEASSIGN entity) {
        // Returns null for a null entity or for one whose task id is unset.
        if(entity != null) {
            return entity.getTaskId();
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
     * Because TASK_ID is the primary key, the list holds at most one entity, and it is empty when
     * id matches no row.
     */
    public List<TASK_SCHEDULEASSIGN> getAssignTaskById(String id){
        QueryBuilder<TASK_SCHEDULEASSIGN> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id));
        return queryBuilder.list();
    }

    /**
     * Tasks of every status, newest first; an empty projectId means all projects.
     */
    public List<TASK_SCHEDULEASSIGN> getAssignTaskByStatus(String projectId){
        // orderDesc is set before the optional where, which works because the builder only
        // assembles the SQL when list runs. TextUtils.isEmpty is true for both null and "", so
        // either value skips the project filter.
        QueryBuilder<TASK_SCHEDULEASSIGN> queryBuilder = queryBuilder()
                .orderDesc(Properties.Createtime);
        if (!TextUtils.isEmpty(projectId)) {
            queryBuilder.where(Properties.ProjectId.eq(projectId));
        }
        return queryBuilder.list();
    }

    /**
     * Tasks with the given status ("1" to "4"), newest first; an empty projectId means all projects.
     */
    public List<TASK_SCHEDULEASSIGN> getAssignTaskByStatus(String status, String projectId){
        // The status condition and the optional project condition are combined with AND. For
        // example, status "2" with projectId "" returns every status-2 task in all projects, while
        // status "2" with projectId "P1" returns only the status-2 tasks of P1.
        QueryBuilder<TASK_SCHEDULEASSIGN> queryBuilder = queryBuilder()
                .where(Properties.Status.eq(status))
                .orderDesc(Properties.Createtime);
        if (!TextUtils.isEmpty(projectId)) {
            queryBuilder.where(Properties.ProjectId.eq(projectId));
        }
        return queryBuilder.list();
    }
}
