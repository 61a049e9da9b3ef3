/*
 * Keeps the app's saved sign-in state and sync positions for several cloud storage accounts, plus
 * two app flags, in one private Android SharedPreferences file. Each account group has setters
 * that write through an Editor and finish with apply(), getters that return null, or -1 for
 * timestamps, when a key is absent, and a clear method that removes that group's keys together.
 * Setting an access token also records the current time in milliseconds, so callers can work out
 * how old the token is.
 */
package com.fenrotro.cloudmusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class SharedPreferencesManager {

    /**
     * Every key below lives in this one preferences file, so key names must stay unique across all
     * account groups.
     */
    private static final String SHARED_PREFERENCES_KEY = "shared_preferences";

    private static final String DROPBOX_ACCESS_TOKEN = "dropbox_access_token";
    private static final String DROPBOX_LATEST_CURSOR = "dropbox_latest_cursor";

    private static final String ONEDRIVE_ACCESS_TOKEN = "onedrive_access_token";
    private static final String ONEDRIVE_REFRESH_TOKEN = "onedrive_refresh_token";
    private static final String ONEDRIVE_ACCESS_TOKEN_RETRIEVAL_TIME = "onedrive_access_token_retrieval_time";
    private static final String ONEDRIVE_LATEST_DELTA_TOKEN = "onedrive_latest_delta_token";

    private static final String GOOGLE_DRIVE_ACCESS_TOKEN = "google_drive_access_token";
    private static final String GOOGLE_DRIVE_ACCESS_TOKEN_RETRIEVAL_TIME = "google_drive_access_token_retrieval_time";
    private static final String GOOGLE_DRIVE_USER_EMAIL = "google_drive_user_email";
    private static final String GOOGLE_DRIVE_LATEST_PAGE_TOKEN = "google_drive_latest_page_token";

    private static final String BOX_ACCESS_TOKEN = "box_access_token";
    private static final String BOX_ACCESS_REFRESH_TOKEN = "box_access_refresh_token";
    private static final String BOX_ACCESS_TOKEN_RETRIEVAL_TIME = "box_access_token_retrieval_time";

    private static final String AD_REMOVED_STATUS = "ad_removed_status";
    private static final String FIRST_INSTALLED = "first_installed";

    /**
     * All reads and writes in this class go through this one preferences object, opened once by
     * the constructor.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Android returns the same SharedPreferences instance for the same name within a process, so
     * separate managers see each other's writes.
     */
    public SharedPreferencesManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, and
     * putString with null removes the key.
     */
    public void setDropboxAccessToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DROPBOX_ACCESS_TOKEN, token);
        editor.apply();
    }

    public String getDropboxAccessToken() {
        return mSharedPreferences.getString(DROPBOX_ACCESS_TOKEN, null);
    }

    /**
     * Removes the cursor as well as the token, so after a clear getDropboxLatestCursor returns
     * null until a new cursor is saved.
     */
    public void clearDropboxTokens() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(DROPBOX_ACCESS_TOKEN);
        editor.remove(DROPBOX_LATEST_CURSOR);
        editor.apply();
    }

    public void setDropboxLatestCursor(String cursor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DROPBOX_LATEST_CURSOR, cursor);
        editor.apply();
    }

    public String getDropboxLatestCursor() {
        return mSharedPreferences.getString(DROPBOX_LATEST_CURSOR, null);
    }


    /**
     * Both tokens and the retrieval time go into one Editor and one apply(), so readers never see
     * a new token paired with an old time. For example, a token saved at 1,000 ms and read when
     * the clock is 3,601,000 ms is 3,600,000 ms (one hour) old.
     */
    public void setOneDriveAccessToken(String token, String refreshToken) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ONEDRIVE_ACCESS_TOKEN, token);
        editor.putString(ONEDRIVE_REFRESH_TOKEN, refreshToken);
        editor.putLong(ONEDRIVE_ACCESS_TOKEN_RETRIEVAL_TIME, new Date().getTime());
        editor.apply();
    }

    /**
     * Removes all four OneDrive keys, including the delta token and the retrieval time.
     */
    public void clearOneDriveTokens() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(ONEDRIVE_ACCESS_TOKEN);
        editor.remove(ONEDRIVE_REFRESH_TOKEN);
        editor.remove(ONEDRIVE_LATEST_DELTA_TOKEN);
        editor.remove(ONEDRIVE_ACCESS_TOKEN_RETRIEVAL_TIME);
        editor.apply();
    }

    public String getOneDriveAccessToken() {
        return mSharedPreferences.getString(ONEDRIVE_ACCESS_TOKEN, null);
    }

    public String getOneDriveRefreshToken() {
        return mSharedPreferences.getString(ONEDRIVE_REFRESH_TOKEN, null);
    }

    /**
     * Returns -1 when no time is stored, either because no token was ever saved or because
     * clearOneDriveTokens ran.
     */
    public long getOneDriveTokenRetrievalTime() {
        return mSharedPreferences.getLong(ONEDRIVE_ACCESS_TOKEN_RETRIEVAL_TIME, -1);
    }

    public void setOneDriveLatestDeltaToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ONEDRIVE_LATEST_DELTA_TOKEN, token);
        editor.apply();
    }

    public String getOneDriveLatestDeltaToken() {
        return mSharedPreferences.getString(ONEDRIVE_LATEST_DELTA_TOKEN, null);
    }

    public String getGoogleDriveUserEmail() {
        return mSharedPreferences.getString(GOOGLE_DRIVE_USER_EMAIL, null);
    }

    public void setGoogleDriveUserEmail(String email) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GOOGLE_DRIVE_USER_EMAIL, email);
        editor.apply();
    }

    public String getGoogleDriveAccessToken() {
        return mSharedPreferences.getString(GOOGLE_DRIVE_ACCESS_TOKEN, null);
    }

    /**
     * Stores only an access token and its time. The user email is saved separately through
     * setGoogleDriveUserEmail.
     */
    public void setGoogleDriveAccessToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GOOGLE_DRIVE_ACCESS_TOKEN, token);
        editor.putLong(GOOGLE_DRIVE_ACCESS_TOKEN_RETRIEVAL_TIME, new Date().getTime());
        editor.apply();
    }

    public String getGoogleDriveLatestPageToken() {
        return mSharedPreferences.getString(GOOGLE_DRIVE_LATEST_PAGE_TOKEN, null);
    }

    public void setGoogleDriveLatestPageToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GOOGLE_DRIVE_LATEST_PAGE_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns -1 when no time has been recorded, in the same way as getOneDriveTokenRetrievalTime.
     */
    public long getGoogleDriveTokenRetrievalTime() {
        return mSharedPreferences.getLong(GOOGLE_DRIVE_ACCESS_TOKEN_RETRIEVAL_TIME, -1);
    }

    /**
     * Removes the saved email together with the token, its time and the page token.
     */
    public void clearGoogleDriveTokens() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(GOOGLE_DRIVE_USER_EMAIL);
        editor.remove(GOOGLE_DRIVE_ACCESS_TOKEN);
        editor.remove(GOOGLE_DRIVE_LATEST_PAGE_TOKEN);
        editor.remove(GOOGLE_DRIVE_ACCESS_TOKEN_RETRIEVAL_TIME);
        editor.apply();
    }

    public String getBoxDriveAccessToken() {
        return mSharedPreferences.getString(BOX_ACCESS_TOKEN, null);
    }

    /**
     * Works like setOneDriveAccessToken: both tokens and the current time are written in a single
     * apply().
     */
    public void setBoxDriveAccessToken(String token, String refreshToken) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BOX_ACCESS_TOKEN, token);
        editor.putString(BOX_ACCESS_REFRESH_TOKEN, refreshToken);
        editor.putLong(BOX_ACCESS_TOKEN_RETRIEVAL_TIME, new Date().getTime());
        editor.apply();
    }

    /**
     * Removes all three Box keys in one apply().
     */
    public void clearBoxDriveTokens() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(BOX_ACCESS_TOKEN);
        editor.remove(BOX_ACCESS_REFRESH_TOKEN);
        editor.remove(BOX_ACCESS_TOKEN_RETRIEVAL_TIME);
        editor.apply();
    }

    /**
     * Returns "YES" once setAdRemovedStatuss has run, and null if it never ran or clearAdRemoved
     * has since removed the key.
     */
    public String getAdRemovedStatuss() {
        return mSharedPreferences.getString(AD_REMOVED_STATUS, null);
    }

    /**
     * Always writes the fixed value "YES", so calling it again changes nothing.
     */
    public void setAdRemovedStatuss() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(AD_REMOVED_STATUS, "YES");
        editor.apply();
    }

    public void clearAdRemoved() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(AD_REMOVED_STATUS);
        editor.apply();
    }

    /**
     * Returns null until setFirstInstalledStatus runs, then "NO". A null result therefore means
     * the flag has not been set yet.
     */
    public String getFirstInstalledStatus() {
        return mSharedPreferences.getString(FIRST_INSTALLED, null);
    }

    public void setFirstInstalledStatus() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(FIRST_INSTALLED, "NO");
        editor.apply();
    }
}
