/*
 * Sets up the database schema from a fixed list of ten table DAOs. Static helpers create or drop
 * those tables, and the SQLiteOpenHelper subclasses call them when a database is first created or
 * upgraded. The constructor registers the same ten DAO classes with the greenDAO base, and
 * newSession passes the resulting config map to a DaoSession. The create, drop and register lists
 * must stay in step, because a table missing from one of them has no DAO or is never created.
 */
package com.rentelin.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the stored user version; raising it makes Android call
     * onUpgrade on databases that were created with a lower number.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes execSQL raise an SQL error
        // instead of being skipped.
        FileTableDao.createTable(db, ifNotExists);
        MsgTableDao.createTable(db, ifNotExists);
        CommonMsgTableDao.createTable(db, ifNotExists);
        TASK_RECEIVERSDao.createTable(db, ifNotExists);
        TASK_SCHEDULEASSIGNDao.createTable(db, ifNotExists);
        TASK_SCHEDULE_ACCESSORYDao.createTable(db, ifNotExists);
        TASK_RECEIVEDao.createTable(db, ifNotExists);
        TASK_FEEDBACKDao.createTable(db, ifNotExists);
        TASK_COMPLETE_ACCESSORYDao.createTable(db, ifNotExists);
        TASK_RESULTDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FileTableDao.dropTable(db, ifExists);
        MsgTableDao.dropTable(db, ifExists);
        CommonMsgTableDao.dropTable(db, ifExists);
        TASK_RECEIVERSDao.dropTable(db, ifExists);
        TASK_SCHEDULEASSIGNDao.dropTable(db, ifExists);
        TASK_SCHEDULE_ACCESSORYDao.dropTable(db, ifExists);
        TASK_RECEIVEDao.dropTable(db, ifExists);
        TASK_FEEDBACKDao.dropTable(db, ifExists);
        TASK_COMPLETE_ACCESSORYDao.dropTable(db, ifExists);
        TASK_RESULTDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it supplies only onCreate; subclasses must implement onUpgrade, which
     * Android calls when the stored version is lower than SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a database with no stored version, so the tables are created
            // without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed even if some table was never created; onCreate
            // then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that DAO to daoConfigMap, and both newSession
        // overloads hand that map to the DaoSession.
        registerDaoClass(FileTableDao.class);
        registerDaoClass(MsgTableDao.class);
        registerDaoClass(CommonMsgTableDao.class);
        registerDaoClass(TASK_RECEIVERSDao.class);
        registerDaoClass(TASK_SCHEDULEASSIGNDao.class);
        registerDaoClass(TASK_SCHEDULE_ACCESSORYDao.class);
        registerDaoClass(TASK_RECEIVEDao.class);
        registerDaoClass(TASK_FEEDBACKDao.class);
        registerDaoClass(TASK_COMPLETE_ACCESSORYDao.class);
        registerDaoClass(TASK_RESULTDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope lets the session return the same entity instance for the same key while
        // the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
