/*
 * Exposes the song table through a content provider whose URIs are routed by a static UriMatcher
 * to read, bulk-insert and delete operations. All of them use the one writable connection of the
 * DatabaseManager built in onCreate, so onCreate must run first. Reads tag the cursor with the
 * request URI, and delete and bulkInsert then call notifyChange on the all-songs URI so observers
 * can reload. The static helpers build URIs from AUTHORITY and the same paths given to the
 * matcher.
 */
package com.fenrotro.cloudmusic.persistance;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenrotro.cloudmusic.persistance.model.Song;

/**
 * Content provider giving access to the song table of the database.
 */
public class DatabaseContentProvider extends ContentProvider {

    // Constants for the different URIs and URI matching
    public static final String AUTHORITY = "com.fenrotro.cloudmusic.databasecontentprovider";
    private static final String ALL_SONGS_PATH = "song/list";
    private static final String INSERT_SONGS_PATH = "song/insert";
    private static final String DELETE_SONGS_BY_IDS_PATH = "song/delete/id";
    private static final String DELETE_SONGS_BY_SOURCE_PATH = "song/delete/source";
    private static final String SEARCH_SONGS_PATH = "song/search";
    /**
     * Starts with NO_MATCH, so any URI not registered below matches to -1 and falls into each
     * switch's default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int ALL_SONGS = 1;
    public static final int INSERT_SONGS = 2;
    public static final int DELETE_SONGS_BY_IDS = 3;
    public static final int DELETE_SONGS_BY_SOURCE = 4;
    public static final int SEARCH_SONGS = 5;

    static {
        // Each path is registered without wildcards, so appending an id or any extra segment to
        // these URIs gives NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, ALL_SONGS_PATH, ALL_SONGS);
        sURIMatcher.addURI(AUTHORITY, INSERT_SONGS_PATH, INSERT_SONGS);
        sURIMatcher.addURI(AUTHORITY, DELETE_SONGS_BY_IDS_PATH, DELETE_SONGS_BY_IDS);
        sURIMatcher.addURI(AUTHORITY, DELETE_SONGS_BY_SOURCE_PATH, DELETE_SONGS_BY_SOURCE);
        sURIMatcher.addURI(AUTHORITY, SEARCH_SONGS_PATH, SEARCH_SONGS);
    }

    // Database manager
    private DatabaseManager mDatabaseManager;

    @Override
    public boolean onCreate() {
        mDatabaseManager = new DatabaseManager(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final SQLiteDatabase database = mDatabaseManager.getDatabase();
        Cursor cursor = null;
        switch (sURIMatcher.match(uri)) {
            case ALL_SONGS:
            // Listing and search run the same table query; any filtering comes only from the
            // caller's selection and selectionArgs.
            case SEARCH_SONGS:
                try {
                    queryBuilder.setTables(Song.TABLE_NAME);
                    cursor = queryBuilder.query(database, projection, selection,
                            selectionArgs, null, null, sortOrder);
                } catch (SQLiteException e) {
                    // A failing query is logged and swallowed, so the caller gets null, the same
                    // as for an unmatched URI.
                    Log.e("DatabaseContentProvider",e.getMessage());
                }
                // make sure that potential listeners are getting notified
                if (cursor != null) {
                    // Ties the cursor to the request URI so a notifyChange on that URI marks the
                    // cursor's data as changed for its observers.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            default:
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] selectionArgs) {
        final SQLiteDatabase database = mDatabaseManager.getDatabase();
        int deleted;
        switch (sURIMatcher.match(uri)) {
            // Expects one server id per selectionArgs entry and at least one entry: with N ids, a
            // char array of N-1 NUL characters becomes N-1 copies of "?," plus a final "?", so 3
            // ids give "?,?,?"; an empty array asks for a size of -1 and throws.
            case DELETE_SONGS_BY_IDS:
                // one "?" placeholder per id
                String ids = new String(new char[selectionArgs.length - 1])
                        .replace("\0", "?,") + "?";
                // Matches on the server_id column, not the local _id primary key.
                deleted = database.delete(Song.TABLE_NAME, Song.SERVER_ID + " IN (" + ids + ")", selectionArgs);
                break;
            case DELETE_SONGS_BY_SOURCE:
                // Expects exactly one argument, the value compared against the source column; the
                // literal column name equals Song.SOURCE.
                deleted = database.delete(Song.TABLE_NAME, "source = ?", selectionArgs);
                break;
            default:
                // Unlike query, an unmatched URI here throws rather than returning a neutral
                // value.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent even when no row was deleted, and always on the all-songs URI whichever delete URI
        // was used.
        getContext().getContentResolver().notifyChange(getAllSongsUri(), null);

        return deleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
                      @Nullable String s, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase database = mDatabaseManager.getDatabase();
        // The transaction opens before the URI is checked, so every path below must end it,
        // including the unknown-URI branch.
        database.beginTransaction();
        int inserted = 0;
        switch (sURIMatcher.match(uri)) {
            case INSERT_SONGS:
                try {
                    // A row that fails throws, which skips setTransactionSuccessful, so
                    // endTransaction rolls back the whole batch. The error is logged and not
                    // rethrown, and 0 rows are reported.
                    for (ContentValues contentValue : values) {
                        database.insertOrThrow(Song.TABLE_NAME, null, contentValue);
                    }
                    database.setTransactionSuccessful();
                    // Counts every value only after all inserts succeed; an empty array commits
                    // nothing and reports 0.
                    inserted = values.length;
                } catch (SQLiteException e) {
                    Log.e("DatabaseContentProvider", e.getMessage());
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                // Ends the transaction without marking it successful before throwing, so the
                // connection is not left inside an open transaction.
                database.endTransaction();
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs after a rolled-back batch too, so observers may be notified when nothing was
        // inserted.
        getContext().getContentResolver().notifyChange(getAllSongsUri(), null);

        return inserted;
    }

    public static Uri getAllSongsUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + ALL_SONGS_PATH);
    }

    public static Uri insertSongsUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + INSERT_SONGS_PATH);
    }

    public static Uri deleteSongsByIdsUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + DELETE_SONGS_BY_IDS_PATH);
    }

    public static Uri deleteSongsBySourceUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + DELETE_SONGS_BY_SOURCE_PATH);
    }

    public static Uri searchSongs() {
        return Uri.parse("content://" + AUTHORITY + "/" + SEARCH_SONGS_PATH);
    }
}
