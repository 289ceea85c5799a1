/*
 * Builds and holds a greenDAO session over one SQLite database, with one DAO for each of ten
 * entity tables. The constructor copies each table's DaoConfig from the map it is given, gives the
 * copy an identity scope of the requested type, wraps it in a DAO and registers that DAO under its
 * entity class. A static getInstance opens the per-user database file on first use and caches a
 * single session. closeSQL closes it and drops the cache so the next call opens it again. clear
 * empties every entity cache without touching the database.
 */
package com.rentelin.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.FileTable;
import com.rentelin.dao.table.MsgTable;
import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;
import com.rentelin.dao.table.TASK_FEEDBACK;
import com.rentelin.dao.table.TASK_RECEIVE;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_RESULT;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;
import com.rentelin.db.DatabaseContext;
import com.rentelin.util.MyLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Extends greenDAO's session base class, which uses the registered DAOs to route entity
 * operations.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, each cloned from the shared map so that its identity scope belongs to
     * this session alone.
     */
    private final DaoConfig fileTableDaoConfig;
    private final DaoConfig msgTableDaoConfig;
    private final DaoConfig commonMsgTableDaoConfig;
    private final DaoConfig tASK_RECEIVERSDaoConfig;
    private final DaoConfig tASK_SCHEDULEASSIGNDaoConfig;
    private final DaoConfig tASK_SCHEDULE_ACCESSORYDaoConfig;
    private final DaoConfig tASK_RECEIVEDaoConfig;
    private final DaoConfig tASK_FEEDBACKDaoConfig;
    private final DaoConfig tASK_COMPLETE_ACCESSORYDaoConfig;
    private final DaoConfig tASK_RESULTDaoConfig;

    /**
     * DAO instances created once in the constructor and exposed through the getters below.
     */
    private final FileTableDao fileTableDao;
    private final MsgTableDao msgTableDao;
    private final CommonMsgTableDao commonMsgTableDao;
    private final TASK_RECEIVERSDao tASK_RECEIVERSDao;
    private final TASK_SCHEDULEASSIGNDao tASK_SCHEDULEASSIGNDao;
    private final TASK_SCHEDULE_ACCESSORYDao tASK_SCHEDULE_ACCESSORYDao;
    private final TASK_RECEIVEDao tASK_RECEIVEDao;
    private final TASK_FEEDBACKDao tASK_FEEDBACKDao;
    private final TASK_COMPLETE_ACCESSORYDao tASK_COMPLETE_ACCESSORYDao;
    private final TASK_RESULTDao tASK_RESULTDao;


    /**
     * Every DAO class used below must have an entry in daoConfigMap; a missing one makes get
     * return null, and clone then throws a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone, then initIdentityScope: the scope is attached to this session's copy, leaving the
        // template in the map without one.
        fileTableDaoConfig = daoConfigMap.get(FileTableDao.class).clone();
        fileTableDaoConfig.initIdentityScope(type);

        msgTableDaoConfig = daoConfigMap.get(MsgTableDao.class).clone();
        msgTableDaoConfig.initIdentityScope(type);

        commonMsgTableDaoConfig = daoConfigMap.get(CommonMsgTableDao.class).clone();
        commonMsgTableDaoConfig.initIdentityScope(type);

        tASK_RECEIVERSDaoConfig = daoConfigMap.get(TASK_RECEIVERSDao.class).clone();
        tASK_RECEIVERSDaoConfig.initIdentityScope(type);

        tASK_SCHEDULEASSIGNDaoConfig = daoConfigMap.get(TASK_SCHEDULEASSIGNDao.class).clone();
        tASK_SCHEDULEASSIGNDaoConfig.initIdentityScope(type);

        tASK_SCHEDULE_ACCESSORYDaoConfig = daoConfigMap.get(TASK_SCHEDULE_ACCESSORYDao.class).clone();
        tASK_SCHEDULE_ACCESSORYDaoConfig.initIdentityScope(type);

        tASK_RECEIVEDaoConfig = daoConfigMap.get(TASK_RECEIVEDao.class).clone();
        tASK_RECEIVEDaoConfig.initIdentityScope(type);

        tASK_FEEDBACKDaoConfig = daoConfigMap.get(TASK_FEEDBACKDao.class).clone();
        tASK_FEEDBACKDaoConfig.initIdentityScope(type);

        tASK_COMPLETE_ACCESSORYDaoConfig = daoConfigMap.get(TASK_COMPLETE_ACCESSORYDao.class).clone();
        tASK_COMPLETE_ACCESSORYDaoConfig.initIdentityScope(type);

        tASK_RESULTDaoConfig = daoConfigMap.get(TASK_RESULTDao.class).clone();
        tASK_RESULTDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their identity scope, and each gets this
        // session so it can reach the session's other DAOs.
        fileTableDao = new FileTableDao(fileTableDaoConfig, this);
        msgTableDao = new MsgTableDao(msgTableDaoConfig, this);
        commonMsgTableDao = new CommonMsgTableDao(commonMsgTableDaoConfig, this);
        tASK_RECEIVERSDao = new TASK_RECEIVERSDao(tASK_RECEIVERSDaoConfig, this);
        tASK_SCHEDULEASSIGNDao = new TASK_SCHEDULEASSIGNDao(tASK_SCHEDULEASSIGNDaoConfig, this);
        tASK_SCHEDULE_ACCESSORYDao = new TASK_SCHEDULE_ACCESSORYDao(tASK_SCHEDULE_ACCESSORYDaoConfig, this);
        tASK_RECEIVEDao = new TASK_RECEIVEDao(tASK_RECEIVEDaoConfig, this);
        tASK_FEEDBACKDao = new TASK_FEEDBACKDao(tASK_FEEDBACKDaoConfig, this);
        tASK_COMPLETE_ACCESSORYDao = new TASK_COMPLETE_ACCESSORYDao(tASK_COMPLETE_ACCESSORYDaoConfig, this);
        tASK_RESULTDao = new TASK_RESULTDao(tASK_RESULTDaoConfig, this);

        // Maps each entity class to its DAO so that generic base-class calls, such as
        // insert(entity), find the right table.
        registerDao(FileTable.class, fileTableDao);
        registerDao(MsgTable.class, msgTableDao);
        registerDao(CommonMsgTable.class, commonMsgTableDao);
        registerDao(TASK_RECEIVERS.class, tASK_RECEIVERSDao);
        registerDao(TASK_SCHEDULEASSIGN.class, tASK_SCHEDULEASSIGNDao);
        registerDao(TASK_SCHEDULE_ACCESSORY.class, tASK_SCHEDULE_ACCESSORYDao);
        registerDao(TASK_RECEIVE.class, tASK_RECEIVEDao);
        registerDao(TASK_FEEDBACK.class, tASK_FEEDBACKDao);
        registerDao(TASK_COMPLETE_ACCESSORY.class, tASK_COMPLETE_ACCESSORYDao);
        registerDao(TASK_RESULT.class, tASK_RESULTDao);
    }

    /**
     * A single cached session for the whole process, shared by every getInstance caller until
     * closeSQL resets it.
     */
    private static DaoSession session;

    /**
     * Lazily opens the database on the first call and returns the same session on later calls,
     * whatever context is passed. The uid is read only at that first open, so a uid change takes
     * effect only after closeSQL.
     */
    public static DaoSession getInstance(Context context) {
        if (null == session) {
            DatabaseContext dbContext = new DatabaseContext(context);

            // If no UID is stored, the literal "uid" is used, which gives the file name
            // "TJuid.db".
            String uid = XTApplication.sp.getString(ConstantsValues.UID, "uid");
            // 使用工具类，获得可写的数据库（创库/升级库）
            DaoMaster.DevOpenHelper help = new DaoMaster.DevOpenHelper(
                    dbContext, "TJ"+uid+".db", null);
            // Opening for writing creates or upgrades the schema through the helper before the
            // session is built.
            SQLiteDatabase db = help.getWritableDatabase();
            // Reads the UID preference again just to log it.
            MyLogger.hLog().i("uid:"+XTApplication.sp.getString(ConstantsValues.UID, "uid"));
            // 得到DaoMaster管理类
            DaoMaster daoMaster = new DaoMaster(db);
            // 得到Session
            session = daoMaster.newSession();

        }
        return session;
    }

    // 关闭数据库
    public static void closeSQL() {
        // Setting session to null after closing makes the next getInstance reopen a database,
        // possibly under a new uid, instead of returning a session whose database is closed.
        if (session != null) {
            // 关闭数据库操作
            session.getDatabase().close();
            session = null;
        }

    }
    /**
     * Empties the in-memory entity caches of all ten tables, so later loads read fresh rows from
     * the database. Stored data is not affected.
     */
    public void clear() {
        fileTableDaoConfig.getIdentityScope().clear();
        msgTableDaoConfig.getIdentityScope().clear();
        commonMsgTableDaoConfig.getIdentityScope().clear();
        tASK_RECEIVERSDaoConfig.getIdentityScope().clear();
        tASK_SCHEDULEASSIGNDaoConfig.getIdentityScope().clear();
        tASK_SCHEDULE_ACCESSORYDaoConfig.getIdentityScope().clear();
        tASK_RECEIVEDaoConfig.getIdentityScope().clear();
        tASK_FEEDBACKDaoConfig.getIdentityScope().clear();
        tASK_COMPLETE_ACCESSORYDaoConfig.getIdentityScope().clear();
        tASK_RESULTDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor and never null.
     */
    public FileTableDao getFileTableDao() {
        return fileTableDao;
    }

    public MsgTableDao getMsgTableDao() {
        return msgTableDao;
    }

    public CommonMsgTableDao getCommonMsgTableDao() {
        return commonMsgTableDao;
    }

    public TASK_RECEIVERSDao getTASK_RECEIVERSDao() {
        return tASK_RECEIVERSDao;
    }

    public TASK_SCHEDULEASSIGNDao getTASK_SCHEDULEASSIGNDao() {
        return tASK_SCHEDULEASSIGNDao;
    }

    public TASK_SCHEDULE_ACCESSORYDao getTASK_SCHEDULE_ACCESSORYDao() {
        return tASK_SCHEDULE_ACCESSORYDao;
    }

    public TASK_RECEIVEDao getTASK_RECEIVEDao() {
        return tASK_RECEIVEDao;
    }

    public TASK_FEEDBACKDao getTASK_FEEDBACKDao() {
        return tASK_FEEDBACKDao;
    }

    public TASK_COMPLETE_ACCESSORYDao getTASK_COMPLETE_ACCESSORYDao() {
        return tASK_COMPLETE_ACCESSORYDao;
    }

    public TASK_RESULTDao getTASK_RESULTDao() {
        return tASK_RESULTDao;
    }

}
