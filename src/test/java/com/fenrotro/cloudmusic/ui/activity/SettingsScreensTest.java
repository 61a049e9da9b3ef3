/*
 * Robolectric tests for SettingsActivity and CloudPreviewActivity. The settings rows open either a
 * cloud's file list or its preview, depending on whether a token is stored in shared preferences
 * or, for Box, a session has been authenticated; other rows start help, rating and more-apps
 * intents, purchases, and a storage-permission request. The preview takes the cloud type from a
 * "cloudtype" extra. It counts that cloud's saved songs, opens the matching list screen and, on
 * disconnect, clears the stored sign-in. For OneDrive, disconnect also deletes that source's rows
 * from the content provider.
 */
package com.fenrotro.cloudmusic.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.fenrotro.cloudmusic.AppTest;
import com.fenrotro.cloudmusic.Host;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.persistance.DatabaseContentProvider;
import com.fenrotro.cloudmusic.persistance.model.Song;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import android.content.ContentValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreensTest extends AppTest {

    @Test
    public void cloudRowsOpenThePreviewWhenSignedInAndTheListOtherwise() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        // Discards anything the settings screen started during start-up, so the later checks see
        // only what each click starts.
        shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.layoutDropBox).performClick();
        assertEquals(DropboxListsActivity.class, nextStarted(settings));
        settings.findViewById(R.id.layoutOneDrive).performClick();
        assertEquals(OneDriveListsActivity.class, nextStarted(settings));
        settings.findViewById(R.id.layoutBox).performClick();
        assertEquals(BoxListsActivity.class, nextStarted(settings));
        settings.findViewById(R.id.layoutGoogleDrive).performClick();
        // When signed out, the Google Drive row starts the Google sign-in intent for a result
        // instead of a list screen.
        assertEquals("the Google sign-in screen", "com.google.android.gms.auth.GOOGLE_SIGN_IN",
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // Once each cloud has a token or an authenticated Box session, all four rows open the
        // preview instead.
        settings.getSharePreference().setDropboxAccessToken("token");
        settings.getSharePreference().setOneDriveAccessToken("token", "refresh");
        settings.getSharePreference().setGoogleDriveAccessToken("token");
        new BoxSession(settings).authenticate(settings);
        for (int row : new int[]{R.id.layoutDropBox, R.id.layoutOneDrive, R.id.layoutBox, R.id.layoutGoogleDrive}) {
            settings.findViewById(row).performClick();
            assertEquals(CloudPreviewActivity.class, nextStarted(settings));
        }
    }

    @Test
    public void helpRateAndMoreAppsStartTheirIntents() {
        SettingsActivity settings = start(SettingsActivity.class);
        shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.layoutHelp).performClick();
        // Help starts a chooser that wraps an ACTION_SEND mail intent carrying the support address
        // and a subject that includes the app name and version.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@appmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("MusicDrive v1.0.0 support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settings.findViewById(R.id.layoutRateApp).performClick();
        // Rate opens the store page for the app's package, and More Apps opens the address held in
        // a string resource.
        assertEquals("market://details?id=com.fenrotro.cloudmusic", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.layoutMoreApps).performClick();
        assertEquals(settings.getString(R.string.more_apps_url), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeAdsAndRestoreAreAnsweredUnpaid() throws Exception {
        // Each purchase row is tried on a fresh settings screen. Background work from start-up is
        // settled and old toasts are cleared first, so the toast awaited afterwards comes from the
        // click.
        for (int row : new int[]{R.id.layoutRemoveAds, R.id.layoutRestore}) {
            SettingsActivity settings = start(SettingsActivity.class);
            Host.settle();
            ShadowToast.reset();
            settings.findViewById(row).performClick();
            Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Purchase Failed"));
            // A failed purchase leaves the ad-removed flag unset.
            assertNull(settings.getSharePreference().getAdRemovedStatuss());
        }
    }

    @Test
    public void theStoragePermissionIsAskedAndItsAnswerTold() {
        SettingsActivity settings = start(SettingsActivity.class);
        // Starting the screen requests storage write permission, and the test answers that
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("The app was allowed to write to your storage!", ShadowToast.getTextOfLatestToast());
        // An empty result array, as when the request is cancelled, is reported as refused.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed"));
    }

    private CloudPreviewActivity preview(int cloudType) {
        // Starts the preview for one cloud by passing its type in the "cloudtype" extra.
        return start(CloudPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CloudPreviewActivity.class).putExtra("cloudtype", cloudType));
    }

    @Test
    public void previewCountsTheCloudsSongsAndBrowses() throws Exception {
        saveSong("a", "A.mp3", null, null, 0);
        saveSong("b", "B.mp3", null, null, 1);
        CloudPreviewActivity preview = preview(MessageConstants.TYPE_ONE_DRIVE);
        assertEquals("One Drive", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        // Songs saved through saveSong count as OneDrive songs here: that preview shows 2 while
        // Dropbox shows 0.
        assertEquals("2 Songs", ((TextView) preview.findViewById(R.id.txtCount)).getText().toString());
        assertEquals("0 Songs", ((TextView) preview(MessageConstants.TYPE_DROPBOX).findViewById(R.id.txtCount)).getText().toString());

        // The arrays pair each cloud type with its list screen by index.
        int[] types = {MessageConstants.TYPE_DROPBOX, MessageConstants.TYPE_GOOGLE_DRIVE, MessageConstants.TYPE_ONE_DRIVE, MessageConstants.TYPE_BOX};
        Class<?>[] lists = {DropboxListsActivity.class, GoogleDriveListsActivity.class, OneDriveListsActivity.class, BoxListsActivity.class};
        for (int i = 0; i < 4; i++) {
            preview = preview(types[i]);
            preview.findViewById(R.id.layoutcloud).performClick();
            assertEquals(lists[i], nextStarted(preview));
        }
    }

    @Test
    public void disconnectSignsTheCloudOut() {
        CloudPreviewActivity dropbox = preview(MessageConstants.TYPE_DROPBOX);
        dropbox.getSharePreference().setDropboxAccessToken("token");
        // Disconnect clears the Dropbox token and finishes the preview.
        dropbox.findViewById(R.id.layoutDisconnect).performClick();
        assertNull(dropbox.getSharePreference().getDropboxAccessToken());
        assertTrue(dropbox.isFinishing());

        CloudPreviewActivity drive = preview(MessageConstants.TYPE_GOOGLE_DRIVE);
        drive.getSharePreference().setGoogleDriveAccessToken("token");
        drive.findViewById(R.id.layoutDisconnect).performClick();
        assertNull(drive.getSharePreference().getGoogleDriveAccessToken());

        // A Box session is authenticated first. Disconnecting from the Box preview must then clear
        // the last authenticated user id.
        new BoxSession(drive).authenticate(drive);
        preview(MessageConstants.TYPE_BOX).findViewById(R.id.layoutDisconnect).performClick();
        assertNull(BoxAuthentication.getInstance().getLastAuthenticatedUserId(drive));
    }

    @Test
    public void oneDriveDisconnectAlsoDeletesItsSongRows() {
        // Registers the content provider so the test can insert and query song rows through the
        // content resolver.
        Robolectric.setupContentProvider(DatabaseContentProvider.class, DatabaseContentProvider.AUTHORITY);
        ContentValues[] rows = new ContentValues[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new ContentValues();
            rows[i].put(Song.SERVER_ID, "id" + i);
            // Row 0 is from OneDrive and row 1 from Dropbox. Only the OneDrive row should be
            // removed.
            rows[i].put(Song.SOURCE, i == 0 ? Song.ONEDRIVE_SOURCE_TYPE : Song.DROPBOX_SOURCE_TYPE);
        }
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(DatabaseContentProvider.insertSongsUri(), rows);
        CloudPreviewActivity onedrive = preview(MessageConstants.TYPE_ONE_DRIVE);
        onedrive.getSharePreference().setOneDriveAccessToken("token", "refresh");
        // OneDrive disconnect clears both the access and refresh tokens and deletes the OneDrive
        // rows, so only the Dropbox row remains.
        onedrive.findViewById(R.id.layoutDisconnect).performClick();
        assertNull(onedrive.getSharePreference().getOneDriveAccessToken());
        assertNull(onedrive.getSharePreference().getOneDriveRefreshToken());
        Cursor left = RuntimeEnvironment.getApplication().getContentResolver().query(DatabaseContentProvider.getAllSongsUri(),
                Song.getProjectionForAllFields(), null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(Song.DROPBOX_SOURCE_TYPE, left.getString(left.getColumnIndex(Song.SOURCE)));
        left.close();
    }
}
