/*
 * Opens recentcity.db and creates the recentcity table on the first open; a version change runs no
 * migration.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 最近访问城市: table recentcity(name, date).
 */
public class RecentCityDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "recentcity.db";
    private static final int DB_VERSION = 1;

    public RecentCityDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides name and date, each row gets an id numbered in insert order; date is stored as
        // an integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS recentcity (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
