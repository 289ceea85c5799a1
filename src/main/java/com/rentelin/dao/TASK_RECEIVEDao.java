/*
 * Maps TASK_RECEIVE entities to rows of an SQLite table through greenDAO's AbstractDao, with a
 * nullable Long GUID as the key. The static createTable and dropTable manage the schema.
 * AbstractDao calls bindValues to turn an entity into statement parameters, and calls the two
 * readEntity methods to turn a cursor row back into an entity. Column position is the shared
 * contract: each Property ordinal, its place in the CREATE TABLE text, its bind index minus one
 * and its cursor offset must all agree. After an insert, updateKeyAfterInsert copies the generated
 * row id into the entity, and getReceiveById lists the rows for one task id.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.TASK_RECEIVE;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TASK__RECEIVE".
*/
public class TASK_RECEIVEDao extends AbstractDao<TASK_RECEIVE, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat literally, since
     * neither method uses this constant.
     */
    public static final String TABLENAME = "TASK__RECEIVE";

    /**
     * Properties of entity TASK_RECEIVE.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag true makes GUID the key. Ordinals 0 to 7 are the offsets that
         * readEntity adds to its base offset, so reordering these properties without reordering
         * the reads breaks them.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property ReceiveSipId = new Property(2, String.class, "receiveSipId", false, "RECEIVE_SIP_ID");
        public final static Property ReceiveUid = new Property(3, String.class, "receiveUid", false, "RECEIVE_UID");
        public final static Property Rcomment = new Property(4, String.class, "rcomment", false, "RCOMMENT");
        public final static Property PlanDate = new Property(5, String.class, "planDate", false, "PLAN_DATE");
        public final static Property RecvDate = new Property(6, String.class, "recvDate", false, "RECV_DATE");
        public final static Property Realname = new Property(7, String.class, "realname", false, "REALNAME");
    };


    public TASK_RECEIVEDao(DaoConfig config) {
        super(config);
    }
    
    public TASK_RECEIVEDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // execSQL throws if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is declared INTEGER PRIMARY KEY, so it is the SQLite rowid. AUTOINCREMENT makes
        // SQLite pick a new, increasing value whenever GUID is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TASK__RECEIVE' (" + //
                "'GUID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: guid
                "'TASK_ID' TEXT," + // 1: taskId
                "'RECEIVE_SIP_ID' TEXT," + // 2: receiveSipId
                "'RECEIVE_UID' TEXT," + // 3: receiveUid
                "'RCOMMENT' TEXT," + // 4: rcomment
                "'PLAN_DATE' TEXT," + // 5: planDate
                "'RECV_DATE' TEXT," + // 6: recvDate
                "'REALNAME' TEXT);"); // 7: realname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK__RECEIVE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TASK_RECEIVE entity) {
        // Resets every parameter to NULL first, so a value bound for an earlier entity on a reused
        // statement cannot leak into a column this entity leaves null. Each null field below is
        // skipped and therefore stored as NULL.
        stmt.clearBindings();
 
        // A null guid stays unbound, so the insert sends NULL and SQLite generates the key; a
        // non-null guid is written as given. Bind indexes are the Property ordinal plus one
        // because SQLite parameters start at 1: realname, ordinal 7, binds at 8.
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String receiveSipId = entity.getReceiveSipId();
        if (receiveSipId != null) {
            stmt.bindString(3, receiveSipId);
        }
 
        String receiveUid = entity.getReceiveUid();
        if (receiveUid != null) {
            stmt.bindString(4, receiveUid);
        }
 
        String rcomment = entity.getRcomment();
        if (rcomment != null) {
            stmt.bindString(5, rcomment);
        }
 
        String planDate = entity.getPlanDate();
        if (planDate != null) {
            stmt.bindString(6, planDate);
        }
 
        String recvDate = entity.getRecvDate();
        if (recvDate != null) {
            stmt.bindString(7, recvDate);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(8, realname);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which is the first column of the entity's block and sits at
        // offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TASK_RECEIVE readEntity(Cursor cursor, int offset) {
        // Builds a new entity from eight consecutive columns starting at offset; with offset 3,
        // guid comes from column 3 and realname from column 10. The isNull checks keep SQL NULL as
        // Java null rather than the 0 or default that getLong or getString would give.
        TASK_RECEIVE entity = new TASK_RECEIVE( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // receiveSipId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // receiveUid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // rcomment
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // planDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // recvDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // realname
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TASK_RECEIVE entity, int offset) {
        // Uses the same column mapping as the other readEntity but fills an existing instance, so
        // every field is overwritten, including with null where the column is NULL.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReceiveSipId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceiveUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRcomment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlanDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecvDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TASK_RECEIVE entity, long rowId) {
        // rowId is the rowid of the new row, which equals GUID because GUID is the INTEGER PRIMARY
        // KEY. Writing it back lets later updates and deletes locate this row through the entity's
        // key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TASK_RECEIVE entity) {
        // Returns null both for a null entity and for one not yet inserted, whose guid is still
        // null.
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
     * Lists every row whose TASK_ID equals id, in no defined order. The list is empty when nothing
     * matches, and it can hold several rows because TASK_ID has no unique constraint.
     */
    public List<TASK_RECEIVE> getReceiveById(String id){
        QueryBuilder<TASK_RECEIVE> queryBuilder = queryBuilder()
                .where(Properties.TaskId.eq(id));
        return queryBuilder.list();
    }

}
