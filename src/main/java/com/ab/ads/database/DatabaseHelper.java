/*
 * Wraps SQLiteOpenHelper to open a named database, defaulting to schema version 1. On first
 * creation it logs and executes a single SQL statement. When the version changes it only prints
 * the new version number and leaves the schema as it is.
 */
package com.ab.ads.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import decoder.PrefsConstants;

import com.bellalor.commonlib.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version used by the two-argument constructor; raising it sends existing databases through
     * onUpgrade.
     */
    private static Integer DEFAULT_VERSION = 1;


    public DatabaseHelper(Context context, String name) {
        this(context, name, DEFAULT_VERSION);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(@NonNull Context context, @NonNull String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.debug(PrefsConstants.decode(new byte[]{}, ""), PrefsConstants.decode(new byte[]{}, ""), true);
        db.execSQL(PrefsConstants.decode(new byte[]{}, ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {

        System.out.println(PrefsConstants.decode(new byte[]{}, "") + newVersion);
    }
}
