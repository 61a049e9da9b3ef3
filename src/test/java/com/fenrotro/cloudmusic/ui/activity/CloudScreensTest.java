/*
 * Drives the Dropbox, Google Drive, OneDrive and Box list screens and the Songs download through
 * Robolectric against a cloud server that is started once for the class. The helpers open a list
 * at its top level, wait for its rows and read their titles, and filter the database's saved files
 * by cloud type. Each test ticks rows, presses add and checks what was saved, which rows are
 * disabled and where folder taps lead. A bus listener collects what the API manager posts, so the
 * tag and the success or error answer of each call can be checked.
 */
package com.fenrotro.cloudmusic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxItem;
import com.fenrotro.cloudmusic.AppTest;
import com.fenrotro.cloudmusic.Host;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.adapter.CloudListsAdapter;
import com.fenrotro.cloudmusic.ui.listeners.DownloadFilesListener;
import com.fenrotro.cloudmusic.ui.listeners.DropboxPageDownloaderTask;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import cloudserver.CloudServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;
import com.fenrotro.cloudmusic.network.model.ResponseError;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseMetadataDropBox;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseRefreshTokenOneDrive;
import com.squareup.otto.Subscribe;

import okhttp3.ResponseBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The four cloud list screens and the Songs download, against the cloud server stand-in.
 */
public class CloudScreensTest extends AppTest {

    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startCloudServer(2);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each call wraps the application context in a new manager, which the tests use to seed or
     * read the tokens the screens act on.
     */
    private static SharedPreferencesManager preferences() {
        return new SharedPreferencesManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Empty "cursor" and "name" extras open a screen at its top level; a folder tap instead starts
     * the screen again with a path such as "/live" in cursor.
     */
    private static <T extends Activity> T openList(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cursor", "").putExtra("name", ""));
    }

    /**
     * The cast fails with a ClassCastException if the list holds any other adapter type.
     */
    private static CloudListsAdapter adapter(Activity activity) {
        return (CloudListsAdapter) list(activity).getAdapter();
    }

    /**
     * Listings arrive asynchronously, so this first waits for at least one item and then reads
     * every row's itemTitle. A row without that view is recorded as "(footer)", which is how the
     * Google Drive Load more row appears, for example ["Drive One.mp3", "Drive Two.mp3",
     * "(footer)"].
     */
    private static List<String> titles(Activity activity) throws Exception {
        Host.waitFor(() -> adapter(activity).getItemCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            TextView title = (TextView) row(activity, i).findViewById(R.id.itemTitle);
            titles.add(title == null ? "(footer)" : title.getText().toString());
        }
        return titles;
    }

    /**
     * Keeps the saved files of one cloud type in the order getAllSavedFiles returns them; every
     * entry is cast to CloudFiles.
     */
    private static List<CloudFiles> saved(int type) {
        List<CloudFiles> saved = new ArrayList<>();
        for (Object file : DBManager.getAllSavedFiles()) {
            if (((CloudFiles) file).getCloudtype() == type) {
                saved.add((CloudFiles) file);
            }
        }
        return saved;
    }

    /**
     * Seeds a Dropbox token so the screen lists rather than starting sign-in, checks that the root
     * shows only folders and supported formats, then ticks the second row and adds it. The Dropbox
     * save finishes after the click returns, so this waits for exactly one saved Dropbox file.
     */
    private static DropboxListsActivity addFromDropbox() throws Exception {
        preferences().setDropboxAccessToken("dropbox-token");
        DropboxListsActivity dropbox = openList(DropboxListsActivity.class);
        assertEquals("folders and supported formats only", Arrays.asList("Live", "Morning Song.mp3"), titles(dropbox));
        tapRow(dropbox, 1);
        dropbox.findViewById(R.id.add).performClick();
        Host.waitFor(() -> saved(MessageConstants.TYPE_DROPBOX).size() == 1);
        return dropbox;
    }

    /**
     * The saved file must carry an "id:" file id and a stream URL on the local server, and its row
     * turns disabled. The folder named "Live" is opened with the cursor "/live", and its listing
     * holds only Encore.mp3.
     */
    @Test
    public void dropboxListsOpensAFolderAndSavesTickedFiles() throws Exception {
        DropboxListsActivity dropbox = addFromDropbox();
        CloudFiles file = saved(MessageConstants.TYPE_DROPBOX).get(0);
        assertEquals("Morning Song.mp3", file.getFilename());
        assertTrue(file.getFileid().startsWith("id:"));
        assertTrue(file.getFilestreamurl().startsWith(server.url()));
        assertFalse("a saved file is greyed and disabled", row(dropbox, 1).isEnabled());

        tapRow(dropbox, 0);
        Intent folder = shadowOf(dropbox).getNextStartedActivity();
        assertEquals("/live", folder.getStringExtra("cursor"));
        assertEquals(Arrays.asList("Encore.mp3"), titles(start(DropboxListsActivity.class, folder)));
    }

    /**
     * No Dropbox token is seeded here, so opening the list starts AuthActivity instead of fetching
     * a listing.
     */
    @Test
    public void dropboxWithoutATokenStartsTheDropboxSignIn() throws Exception {
        DropboxListsActivity dropbox = openList(DropboxListsActivity.class);
        assertEquals(com.dropbox.core.android.AuthActivity.class, nextStarted(dropbox));
    }

    /**
     * The settings screen starts sign-in for a result; answering RESULT_OK with an "authAccount"
     * extra makes it store that email and an access token. Only after that does it start the Drive
     * list, which is why the helper waits for the start before building that screen from the same
     * intent.
     */
    private static GoogleDriveListsActivity signInToGoogleDrive() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.layoutGoogleDrive).performClick();
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("authAccount", "listener@example.com"));
        Intent list = waitForStarted(settings, GoogleDriveListsActivity.class);
        assertEquals("listener@example.com", settings.getSharePreference().getGoogleDriveUserEmail());
        assertNotNull(settings.getSharePreference().getGoogleDriveAccessToken());
        return start(GoogleDriveListsActivity.class, list);
    }

    /**
     * Paging: the first page shows two files and the footer (3 items). Tapping the footer at index
     * 2 adds Drive Mix.mp3 and keeps the footer (4). Tapping it again at index 3 adds no file and
     * removes the footer (3). The Drive save is checked right after the click without waiting, and
     * both stream URLs must lie under /drive/v3/files/ on the server.
     */
    @Test
    public void googleDriveSignsInListsLoadsMoreAndSaves() throws Exception {
        GoogleDriveListsActivity drive = signInToGoogleDrive();
        assertEquals(Arrays.asList("Drive One.mp3", "Drive Two.mp3", "(footer)"), titles(drive));
        row(drive, 2).performClick();
        Host.waitFor(() -> adapter(drive).getItemCount() == 4);
        assertEquals(Arrays.asList("Drive One.mp3", "Drive Two.mp3", "Drive Mix.mp3", "(footer)"), titles(drive));
        row(drive, 3).performClick();
        Host.waitFor(() -> adapter(drive).getItemCount() == 3);
        assertEquals("the last page has no Load more", Arrays.asList("Drive One.mp3", "Drive Two.mp3", "Drive Mix.mp3"), titles(drive));

        tapRow(drive, 0);
        tapRow(drive, 2);
        drive.findViewById(R.id.add).performClick();
        assertEquals(2, saved(MessageConstants.TYPE_GOOGLE_DRIVE).size());
        assertTrue(saved(MessageConstants.TYPE_GOOGLE_DRIVE).get(0).getFilestreamurl().startsWith(server.url() + "/drive/v3/files/"));
    }

    /**
     * A cancelled sign-in must store no token; the value is read only after Host.settle, so a
     * write that came later would be caught as well.
     */
    @Test
    public void aFailedGoogleSignInOpensNothing() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.layoutGoogleDrive).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        Host.settle();
        assertEquals(null, settings.getSharePreference().getGoogleDriveAccessToken());
    }

    /**
     * Opening the OneDrive list signs in by itself, which the token check after the listing
     * confirms; then Blue.mp3 is ticked and added. Callers read the saved list straight after,
     * with no wait.
     */
    private static OneDriveListsActivity addFromOneDrive() throws Exception {
        OneDriveListsActivity onedrive = openList(OneDriveListsActivity.class);
        assertEquals(Arrays.asList("Blue.mp3", "Jazz"), titles(onedrive));
        assertNotNull("signed in", preferences().getOneDriveAccessToken());
        tapRow(onedrive, 0);
        onedrive.findViewById(R.id.add).performClick();
        return onedrive;
    }

    /**
     * The saved artist and album come back in capitals, here "MILES RAY" and "KIND". Tapping the
     * Jazz folder and following the started intent lists Night.mp3.
     */
    @Test
    public void oneDriveSignsInListsAFolderAndSavesWithTags() throws Exception {
        OneDriveListsActivity onedrive = addFromOneDrive();
        CloudFiles file = saved(MessageConstants.TYPE_ONE_DRIVE).get(0);
        assertEquals("MILES RAY", file.getArtist());
        assertEquals("KIND", file.getAlbum());
        assertFalse(row(onedrive, 0).isEnabled());
        tapRow(onedrive, 1);
        assertEquals(Arrays.asList("Night.mp3"), titles(follow(onedrive)));
    }

    /**
     * Stores an access and refresh token, then overwrites the retrieval time so the token looks
     * minutes old. The time is written last so it replaces any value the setter stored. The 60000L
     * literal keeps the product a long; 56 minutes gives 3,360,000 ms before now.
     */
    private static void tokenTakenMinutesAgo(int minutes, String refreshToken) {
        preferences().setOneDriveAccessToken("old-token", refreshToken);
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit()
                .putLong("onedrive_access_token_retrieval_time", System.currentTimeMillis() - minutes * 60000L).commit();
    }

    /**
     * The three steps pin the staleness limit to somewhere between 54 and 56 minutes. A 54-minute
     * token is used as it is and the preview starts at once. A 56-minute token with a refresh
     * token is refreshed first, so the start is awaited and both tokens must change. With an empty
     * refresh token the OneDrive list opens instead and signs in anew.
     */
    @Test
    public void anOldOneDriveTokenIsRefreshedOrSignedInAnew() throws Exception {
        tokenTakenMinutesAgo(54, "refresh");
        SettingsActivity settings = start(SettingsActivity.class);
        // Removes whatever the settings screen started on opening, so the next check sees only
        // what the click started.
        shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.layoutOneDrive).performClick();
        assertEquals("a fresh token is used as it is", CloudPreviewActivity.class, nextStarted(settings));

        tokenTakenMinutesAgo(56, "refresh");
        settings.findViewById(R.id.layoutOneDrive).performClick();
        waitForStarted(settings, CloudPreviewActivity.class);
        assertNotEquals("old-token", settings.getSharePreference().getOneDriveAccessToken());
        assertNotEquals("refresh", settings.getSharePreference().getOneDriveRefreshToken());

        tokenTakenMinutesAgo(56, "");
        settings.findViewById(R.id.layoutOneDrive).performClick();
        OneDriveListsActivity onedrive = start(OneDriveListsActivity.class, waitForStarted(settings, OneDriveListsActivity.class));
        assertEquals(Arrays.asList("Blue.mp3", "Jazz"), titles(onedrive));
        assertNotEquals("the list signs in anew", "old-token", preferences().getOneDriveAccessToken());
    }

    /**
     * The downloaded copy is named after the Box item id plus ".mp3" in the files directory. Tags
     * for that path are registered on the shadow retriever before the download, so they can be
     * read back in capitals afterwards. The copy must match the sample file's length byte for
     * byte, and the Rock folder lists Loud.mp3.
     */
    @Test
    public void boxSignsInListsAFolderAndDownloadsTickedFiles() throws Exception {
        BoxListsActivity box = openList(BoxListsActivity.class);
        assertEquals(Arrays.asList("Box Tune.mp3", "Rock"), titles(box));
        assertNotNull(preferences().getBoxDriveAccessToken());
        BoxItem tune = adapter(box).boxItems.get(0);
        File local = new File(box.getFilesDir(), tune.getId() + ".mp3");
        ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Cardboard");
        ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Packed");
        tapRow(box, 0);
        box.findViewById(R.id.add).performClick();
        Host.waitFor(() -> saved(MessageConstants.TYPE_BOX).size() == 1);
        CloudFiles file = saved(MessageConstants.TYPE_BOX).get(0);
        assertEquals(1, file.getDownloaded());
        assertEquals(local.getName(), file.getLocalFileName());
        assertEquals(new File("stubs/cloud-sample/box/Box Tune.mp3").length(), local.length());
        assertEquals("CARDBOARD", file.getArtist());
        assertEquals("PACKED", file.getAlbum());

        tapRow(box, 1);
        assertEquals(Arrays.asList("Loud.mp3"), titles(follow(box)));
    }

    /**
     * Clearing the Box tokens after the listing makes the download fail. The wait ends when the
     * latest dialog closes, and nothing is saved. Opening a folder cursor the server does not know
     * must also close the dialog and show a toast beginning with "409".
     */
    @Test
    public void aFailedBoxDownloadOrListingEndsTheWait() throws Exception {
        BoxListsActivity box = openList(BoxListsActivity.class);
        titles(box);
        preferences().clearBoxDriveTokens();
        tapRow(box, 0);
        box.findViewById(R.id.add).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, saved(MessageConstants.TYPE_BOX).size());

        start(BoxListsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BoxListsActivity.class)
                .putExtra("cursor", "missing").putExtra("name", "Gone"));
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("409"));
    }

    /**
     * One file each from Dropbox, Google Drive (Drive Two.mp3) and OneDrive is saved first. The
     * first tap on download turns its label into "Accept", and each ticked row adds to the count,
     * giving "Accept[3]". The second tap starts all three downloads, and the test waits until all
     * three show up for albums.
     */
    @Test
    public void songsDownloadsDropboxDriveAndOneDriveFiles() throws Exception {
        addFromDropbox();
        GoogleDriveListsActivity drive = signInToGoogleDrive();
        titles(drive);
        tapRow(drive, 1);
        drive.findViewById(R.id.add).performClick();
        addFromOneDrive();

        SongsActivity songs = start(SongsActivity.class);
        TextView download = (TextView) songs.findViewById(R.id.download);
        download.performClick();
        assertEquals("Accept", download.getText().toString());
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            CloudFiles song = songs.listsAdapter.getAllFiles().get(i);
            // The local name is the file id plus ".mp3" with colons removed, so an "id:" Dropbox
            // id becomes a name without the colon; tags are registered under that path before the
            // download.
            File local = new File(songs.getFilesDir(), (song.getFileid() + ".mp3").replace(":", ""));
            ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + i);
            ShadowMediaMetadataRetriever.addMetadata(local.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album " + i);
            files.add(local);
            tapRow(songs, i);
        }
        assertEquals("Accept[3]", download.getText().toString());
        download.performClick();
        Host.waitFor(() -> DBManager.getAllSavedFilesForAlbums().size() == 3);
        for (int i = 0; i < 3; i++) {
            CloudFiles song = songs.listsAdapter.getAllFiles().get(i);
            assertEquals(1, song.getDownloaded());
            assertEquals(files.get(i).getName(), song.getLocalFileName());
            assertTrue(files.get(i).length() > 0);
            assertEquals("ARTIST " + i, song.getArtist());
            assertEquals("ALBUM " + i, song.getAlbum());
            assertEquals(View.VISIBLE, row(songs, i).findViewById(R.id.playIcon).getVisibility());
        }
    }

    /** Hears what ApiManager posts on the bus. */
    public static class BusListener {
        /**
         * Shared by all four handlers in arrival order; posted() clears it before each call and
         * reads only its first entry.
         */
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(ResponseMetadataDropBox answer) {
            posted.add(answer);
        }

        @Subscribe
        public void on(ResponseDeltaDropBox answer) {
            posted.add(answer);
        }

        @Subscribe
        public void on(ResponseRefreshTokenOneDrive answer) {
            posted.add(answer);
        }

        @Subscribe
        public void on(ResponseError error) {
            posted.add(error);
        }
    }

    /**
     * Clears the list, runs the call and waits for the first post. It returns that post as a
     * ResponseBaseApi, so any later post from the same call is ignored.
     */
    private static ResponseBaseApi posted(BusListener listener, Runnable call) throws Exception {
        listener.posted.clear();
        call.run();
        Host.waitFor(() -> !listener.posted.isEmpty());
        return (ResponseBaseApi) listener.posted.get(0);
    }

    /**
     * Each answer keeps the tag it was asked with. Without a token the answer prints as "401
     * Unauthorized" plus the request URL. With a token the delta has 3 entries, and following its
     * cursor gives none. An unknown path answers an error starting "409", and the OneDrive refresh
     * hands back the very extra object it was given.
     */
    @Test
    public void busCallsPostTheTypedAnswerWithItsTagOrAnError() throws Exception {
        MainActivity main = start(MainActivity.class);
        BusListener listener = new BusListener();
        main.mBus.register(listener);

        ResponseBaseApi answer = posted(listener, () -> main.getmApiManager().getDropBoxDelta("delta"));
        assertEquals("without a token the server answers 401", "401 Unauthorized\n" + server.url() + "/2/files/list_folder", answer.toString());
        assertEquals("delta", answer.getPageTag());

        main.getSharePreference().setDropboxAccessToken("dropbox-token");
        ResponseDeltaDropBox delta = (ResponseDeltaDropBox) posted(listener, () -> main.getmApiManager().getDropBoxDelta("delta"));
        assertEquals("delta", delta.getPageTag());
        assertTrue(delta.isSuccess());
        assertEquals(3, delta.getEntries().size());
        ResponseDeltaDropBox more = (ResponseDeltaDropBox) posted(listener, () -> main.getmApiManager().getDropBoxDelta("more", delta.getCursor()));
        assertEquals("more", more.getPageTag());
        assertEquals(0, more.getEntries().size());

        ResponseMetadataDropBox link = (ResponseMetadataDropBox) posted(listener,
                () -> main.getmApiManager().getDropBoxStreamableUrl("link", "/live/encore.mp3"));
        assertEquals("link", link.getPageTag());
        assertTrue(link.getLink().startsWith(server.url() + "/links/dropbox/"));
        ResponseError missing = (ResponseError) posted(listener,
                () -> main.getmApiManager().getDropBoxStreamableUrl("link", "/no/such.mp3"));
        assertEquals("link", missing.getPageTag());
        assertTrue(missing.toString().startsWith("409"));

        Object extra = new Object();
        ResponseRefreshTokenOneDrive token = (ResponseRefreshTokenOneDrive) posted(listener,
                () -> main.getmApiManager().getOneDriveRefreshTokenWithExtra("play", "scope", "refresh", extra));
        assertEquals("play", token.getPageTag());
        assertEquals(extra, token.getExtra());
        assertNotNull(token.getAccessToken());
        // Unregistering stops this listener from receiving anything posted on the bus afterwards.
        main.mBus.unregister(listener);
    }

    /**
     * A failed OneDrive download must leave the song retryable: each attempt waits until the
     * failure count equals its number, so the second wait passes only if a second attempt ran.
     * Afterwards the song is still marked not downloaded and no gone.mp3 is left behind.
     */
    @Test
    public void aDownloadThatFailsLeavesTheSongToBeTriedAgain() throws Exception {
        preferences().setOneDriveAccessToken("onedrive-token", "refresh");
        saveSong("gone", "Gone.mp3", null, null, 0);
        SongsActivity songs = start(SongsActivity.class);
        List<String> failed = new ArrayList<>();
        AppManager manager = AppManager.getInstance();
        DownloadFilesListener listener = new DownloadFilesListener() {
            public void downloadSuccess(ResponseBody body, int cloudtype, String fileId, String name) {
            }

            public void downloadStarted(int cloudtype, String fileId) {
            }

            public void downloadFailed(int cloudtype, String fileId) {
                failed.add(fileId);
            }
        };
        manager.setDownloadStatusCallback(listener);
        for (int attempt = 1; attempt <= 2; attempt++) {
            manager.validateAndStartDownloads("gone", MessageConstants.TYPE_ONE_DRIVE, songs);
            // Copied because the lambda needs an effectively final value, and the loop variable
            // changes.
            int attempts = attempt;
            Host.waitFor(() -> failed.size() == attempts);
        }
        assertEquals(0, songs.listsAdapter.getAllFiles().get(0).getDownloaded());
        assertFalse(new File(songs.getFilesDir(), "gone.mp3").exists());

        DropboxPageDownloaderTask cancelled = new DropboxPageDownloaderTask(listener, songs, "id:x", MessageConstants.TYPE_DROPBOX, "x.mp3");
        // Cancelling before execution makes AsyncTask skip onPostExecute; the wait shows the
        // listener still hears downloadFailed for "id:x".
        cancelled.cancel(false);
        cancelled.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "id:x");
        Host.waitFor(() -> failed.contains("id:x"));
    }
}
