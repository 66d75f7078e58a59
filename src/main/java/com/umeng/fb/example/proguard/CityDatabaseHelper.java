/*
 * Gives one open helper for a database file that ships already built. Callers get the helper
 * through getInstance and must call copyDatabase before opening the database. Opening it first
 * would let SQLiteOpenHelper create an empty file, which the existence check would then keep.
 * onCreate and onUpgrade are empty because the schema comes with the copied file.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 城市数据库: table city(id, name, pinyin), shipped filled in assets and copied to the app's
 * database path on first use.
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "city.db";
    private static final int DB_VERSION = 1;

    private static CityDatabaseHelper instance;

    private Context context;

    private CityDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * One helper per application.
     */
    public static synchronized CityDatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares against the application context, so activities that pass their own context
        // share one helper.
        if (instance == null || instance.context != appContext) {
            instance = new CityDatabaseHelper(appContext);
        }
        return instance;
    }

    /**
     * Copies the database from assets when it is not there yet.
     */
    public synchronized void copyDatabase() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        // Only existence is checked, so a file already present is never replaced, not even by a
        // different asset.
        if (dbFile.exists()) {
            return;
        }
        // The databases directory may not exist yet before the first database is created.
        dbFile.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(dbFile);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
