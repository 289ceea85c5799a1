package com.rentelin.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.rentelin.constants.ConstantsValues;

import java.io.File;

/**
 * Context for the database helper: keeps the database files in the app's folder on external
 * storage (ConstantsValues.SAVE_PATH + "DB/") instead of the private databases folder.
 */
public class DatabaseContext extends ContextWrapper {

    public static final String DB_PATH = ConstantsValues.SAVE_PATH + "DB/";

    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * The folder is created on first use.
     */
    @Override
    public File getDatabasePath(String name) {
        File dir = new File(DB_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

}
