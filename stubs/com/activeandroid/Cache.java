/*
 * Stand-in for ActiveAndroid's Cache (com.activeandroid.Cache): holds the application context,
 * the open database and the table of each model class, created the first time it is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    static final String DATABASE_NAME = "Application.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private Cache() {
    }

    /**
     * Calling this again closes the open database and forgets the known tables, unlike
     * ActiveAndroid, whose initialize does nothing once it has run.
     */
    static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        sHelper = new SQLiteOpenHelper(sContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Context getContext() {
        return sContext;
    }

    static synchronized SQLiteDatabase openDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static String getTableName(Class<?> type) {
        return getTableInfo(type).name;
    }

    static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            openDatabase().execSQL(info.createSql());
            sTables.put(type, info);
        }
        return info;
    }
}
