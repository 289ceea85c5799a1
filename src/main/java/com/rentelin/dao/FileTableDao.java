/*
 * Maps FileTable entities to rows of the FILE_TABLE SQLite table, keyed by a text uuid that the
 * caller supplies. Four things describe the same twenty columns: the Properties ordinals, the
 * column order in createTable, the 1-based bind positions in bindValues, and the cursor offsets in
 * both readEntity methods. A column added or moved must therefore change all four in step. The
 * greenDAO base class calls bindValues when writing entities, and calls readKey and readEntity to
 * turn query rows back into entities; offset marks where this entity's columns start in a row.
 */
package com.rentelin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.rentelin.dao.table.FileTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FILE_TABLE".
*/
public class FileTableDao extends AbstractDao<FileTable, String> {

    /**
     * Must equal the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "FILE_TABLE";

    /**
     * Properties of entity FileTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name; the ordinal is the column's 0-based position in createTable and relative to
         * offset in the cursor.
         */
        public final static Property Fileid = new Property(0, String.class, "fileid", false, "FILEID");
        public final static Property Devid = new Property(1, String.class, "devid", false, "DEVID");
        public final static Property Uploadtime = new Property(2, String.class, "uploadtime", false, "UPLOADTIME");
        public final static Property FileUrl = new Property(3, String.class, "fileUrl", false, "FILE_URL");
        public final static Property Describe = new Property(4, String.class, "describe", false, "DESCRIBE");
        /**
         * This is the only property flagged as primary key, so the uuid column is this DAO's key,
         * as readKey and getKey show.
         */
        public final static Property Uuid = new Property(5, String.class, "uuid", true, "UUID");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property RecordCover = new Property(10, String.class, "recordCover", false, "RECORD_COVER");
        public final static Property Tags = new Property(11, String.class, "tags", false, "TAGS");
        public final static Property StartTime = new Property(12, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(13, String.class, "endTime", false, "END_TIME");
        public final static Property DeviceId = new Property(14, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * The properties from here on are primitives backed by NOT NULL INTEGER columns, so the
         * entity has no null form for them.
         */
        public final static Property SynType = new Property(15, int.class, "synType", false, "SYN_TYPE");
        public final static Property SourceType = new Property(16, int.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property FileType = new Property(17, int.class, "fileType", false, "FILE_TYPE");
        public final static Property Filesize = new Property(18, long.class, "filesize", false, "FILESIZE");
        public final static Property StartIndex = new Property(19, long.class, "startIndex", false, "START_INDEX");
    };


    public FileTableDao(DaoConfig config) {
        super(config);
    }
    
    public FileTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns the statement into a no-op when the table already exists, instead
        // of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID is TEXT PRIMARY KEY NOT NULL, so it is not an alias of SQLite's rowid and every row
        // must carry a uuid; the five INTEGER columns are NOT NULL as well.
        db.execSQL("CREATE TABLE " + constraint + "'FILE_TABLE' (" + //
                "'FILEID' TEXT," + // 0: fileid
                "'DEVID' TEXT," + // 1: devid
                "'UPLOADTIME' TEXT," + // 2: uploadtime
                "'FILE_URL' TEXT," + // 3: fileUrl
                "'DESCRIBE' TEXT," + // 4: describe
                "'UUID' TEXT PRIMARY KEY NOT NULL," + // 5: uuid
                "'MD5' TEXT," + // 6: md5
                "'URL' TEXT," + // 7: url
                "'FILE_NAME' TEXT," + // 8: fileName
                "'PATH' TEXT," + // 9: path
                "'RECORD_COVER' TEXT," + // 10: recordCover
                "'TAGS' TEXT," + // 11: tags
                "'START_TIME' TEXT," + // 12: startTime
                "'END_TIME' TEXT," + // 13: endTime
                "'DEVICE_ID' TEXT," + // 14: deviceId
                "'SYN_TYPE' INTEGER NOT NULL," + // 15: synType
                "'SOURCE_TYPE' INTEGER NOT NULL," + // 16: sourceType
                "'FILE_TYPE' INTEGER NOT NULL," + // 17: fileType
                "'FILESIZE' INTEGER NOT NULL," + // 18: filesize
                "'START_INDEX' INTEGER NOT NULL);"); // 19: startIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the drop throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILE_TABLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileTable entity) {
        // A null field below is skipped rather than bound, so clearing first leaves it as SQL NULL
        // instead of a value bound for an earlier entity if the statement is reused.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one above the Property ordinal: fileid, ordinal 0, goes to
        // position 1, and startIndex, ordinal 19, goes to position 20.
        String fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindString(1, fileid);
        }
 
        String devid = entity.getDevid();
        if (devid != null) {
            stmt.bindString(2, devid);
        }
 
        String uploadtime = entity.getUploadtime();
        if (uploadtime != null) {
            stmt.bindString(3, uploadtime);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(4, fileUrl);
        }
 
        String describe = entity.getDescribe();
        if (describe != null) {
            stmt.bindString(5, describe);
        }
 
        // A null uuid leaves position 6 unbound, and the NOT NULL primary key then rejects the
        // row, so uuid must be set before inserting.
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(6, uuid);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(10, path);
        }
 
        String recordCover = entity.getRecordCover();
        if (recordCover != null) {
            stmt.bindString(11, recordCover);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(13, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(14, endTime);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(15, deviceId);
        }
        // The int and long getters return primitives, so these five positions are always bound and
        // need no null check.
        stmt.bindLong(16, entity.getSynType());
        stmt.bindLong(17, entity.getSourceType());
        stmt.bindLong(18, entity.getFileType());
        stmt.bindLong(19, entity.getFilesize());
        stmt.bindLong(20, entity.getStartIndex());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the uuid column, ordinal 5: with offset 0 that is cursor column 5,
        // and if this entity's columns started at 20 it would be column 25.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }    

    /** @inheritdoc */
    @Override
    public FileTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order, so the FileTable constructor's parameter order
        // must match the ordinals; a NULL TEXT column becomes a null String through the isNull
        // check.
        FileTable entity = new FileTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uploadtime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // describe
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fileName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // path
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // recordCover
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tags
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // startTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // endTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // deviceId
            cursor.getInt(offset + 15), // synType
            cursor.getInt(offset + 16), // sourceType
            cursor.getInt(offset + 17), // fileType
            cursor.getLong(offset + 18), // filesize
            cursor.getLong(offset + 19) // startIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileTable entity, int offset) {
        // Overwrites every field of an existing instance in place from the same columns, for cases
        // where the base DAO reuses an entity rather than constructing one.
        entity.setFileid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDevid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUploadtime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescribe(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecordCover(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTags(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStartTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEndTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSynType(cursor.getInt(offset + 15));
        entity.setSourceType(cursor.getInt(offset + 16));
        entity.setFileType(cursor.getInt(offset + 17));
        entity.setFilesize(cursor.getLong(offset + 18));
        entity.setStartIndex(cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FileTable entity, long rowId) {
        // The rowId from SQLite is ignored because the key is the uuid set before insertion, not
        // the rowid.
        return entity.getUuid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FileTable entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because FileTable exposes setters, which the in-place readEntity above
        // depends on.
        return true;
    }
    
}
