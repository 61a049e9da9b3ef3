/*
 * Opens the app's SQLite database file at construction and hands out that single writable
 * connection, creating the song table the first time the file is created.
 */
package com.fenrotro.cloudmusic.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrotro.cloudmusic.persistance.model.Song;

/**
 * This class manages the database, it will handle
 * core operations for the database.
 *
 */
public class DatabaseManager {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cloudjuke.db";

    private final SQLiteDatabase mSQLiteDatabase;

    public DatabaseManager(Context context) throws SQLiteException {
        // getWritableDatabase runs here, so the file is opened, and onCreate run if needed, as
        // soon as the manager exists; a failure surfaces as SQLiteException from the constructor.
        mSQLiteDatabase = new DBOpenHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION).getWritableDatabase();
    }

    public void closeConnection() {
        mSQLiteDatabase.close();
    }

    public SQLiteDatabase getDatabase() {
        return mSQLiteDatabase;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, name, cursorFactory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Column names come from Song's constants, the same ones the content provider uses for
            // queries and deletes; _id is the integer primary key and every other column is TEXT.
            String create = "CREATE TABLE "+ Song.TABLE_NAME+" (" + Song.ID +
                    " INTEGER PRIMARY KEY, " + Song.SERVER_ID + " TEXT, " + Song.ARTIST
                    + " TEXT, " + Song.ALBUM + " TEXT, " + Song.NAME + " TEXT, " + Song.GENRE + " TEXT, "
                    + Song.SOURCE + " TEXT)";
            sqLiteDatabase.execSQL(create);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
            Log.i("onUpgrade", "info");
        }
    }
}
