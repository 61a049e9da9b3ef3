/*
 * Checks the rules the data layer and the small helpers keep, without starting any screen. These
 * cover which cloud entries become song rows or deletions, how the song content provider answers
 * each URI, and how DBManager keys and cascades saved files and playlists. They also cover what
 * SearchView, ActivityTransitionHelper and HXLog report. Most tests build their input from JSON
 * strings with Gson so that each case is spelled out in the test.
 */
package com.fenrotro.cloudmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.database.PlaylistsItems;
import com.fenrotro.cloudmusic.hxaudio.utils.HXLog;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseDeltaGoogleDrive;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.persistance.DatabaseContentProvider;
import com.fenrotro.cloudmusic.persistance.model.Song;
import com.fenrotro.cloudmusic.ui.view.SearchView;
import com.fenrotro.cloudmusic.utils.ActivityTransitionHelper;
import com.fenrotro.cloudmusic.utils.MessageConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the screens rely on: the response models' filters, the Dropbox deserializer, the song
 * provider's paths, DBManager's keys and cascades, and the small views and helpers.
 */
public class RulesTest extends AppTest {

    /**
     * The deserializer is registered for single entries, so Gson uses it for each element of
     * entries.
     */
    private static final Gson DROPBOX_GSON = new GsonBuilder().registerTypeAdapter(ResponseDeltaDropBox.DropboxDeltaData.class,
            new ResponseDeltaDropBox.DropboxDeltaDataDeserializer()).create();

    /**
     * path_lower is the lower-cased path and the id is "id:" followed by the path.
     */
    private static String dropboxEntry(String tag, String path) {
        return "{\".tag\":\"" + tag + "\",\"path_lower\":\"" + path.toLowerCase() + "\",\"path_display\":\"" + path
                + "\",\"name\":\"n\",\"id\":\"id:" + path + "\"}";
    }

    @Test
    public void dropboxDeserializerTellsFoldersAudioAndOtherFiles() {
        // Four entries: a folder, an audio file with an upper-case extension, a file with no audio
        // extension, and a deleted entry.
        ResponseDeltaDropBox delta = DROPBOX_GSON.fromJson("{\"entries\":[" + dropboxEntry("folder", "/Music") + ","
                + dropboxEntry("file", "/Music/Song.MP3") + "," + dropboxEntry("file", "/v1.2/notes") + ","
                + "{\".tag\":\"deleted\",\"path_lower\":\"/gone.mp3\",\"path_display\":\"/Gone.mp3\",\"name\":\"Gone.mp3\"}]}", ResponseDeltaDropBox.class);
        List<ResponseDeltaDropBox.DropboxDeltaData> entries = delta.getEntries();
        assertTrue(entries.get(0).isDir());
        assertEquals("/music/song.mp3", entries.get(1).getPath());
        assertEquals("/Music/Song.MP3", entries.get(1).getPathCamelCase());
        assertEquals("audio", entries.get(1).getMimeType());
        // The test expects Song.MP3 to count as audio despite the upper case, and /v1.2/notes to
        // get no mime type although its folder name has a dot.
        assertNull(entries.get(2).getMimeType());
        try {
            // An entry without path_lower and path_display has to throw rather than give a row.
            DROPBOX_GSON.fromJson("{\"entries\":[{\".tag\":\"file\",\"name\":\"a\"}]}", ResponseDeltaDropBox.class);
            fail("an entry without its paths is refused");
        } catch (NullPointerException | JsonParseException expected) {
        }

        ArrayList<ContentValues> rows = new ArrayList<>();
        ArrayList<String> deleted = new ArrayList<>();
        // update turns the entries into provider rows and ids to delete. The folder and the audio
        // file become rows, the non-audio file is left out, and the deleted entry is listed by its
        // lower-case path.
        delta.update(rows, deleted);
        assertEquals("the folder and the audio file", 2, rows.size());
        assertEquals("/music/song.mp3", rows.get(1).getAsString(Song.SERVER_ID));
        assertEquals(Song.DROPBOX_SOURCE_TYPE, rows.get(1).getAsString(Song.SOURCE));
        assertEquals(Arrays.asList("/gone.mp3"), deleted);
    }

    @Test
    public void driveAndOneDriveModelsKeepAudioRowsAndDeletions() {
        Gson gson = new Gson();
        // Only the audio entry becomes a row; the text file and the entry with no mime type do
        // not.
        ResponseFilesGoogleDrive files = gson.fromJson("{\"files\":[{\"id\":\"a\",\"name\":\"A\",\"mimeType\":\"audio/mpeg\"},"
                + "{\"id\":\"b\",\"name\":\"B\",\"mimeType\":\"text/plain\"},{\"id\":\"c\",\"name\":\"C\"}]}", ResponseFilesGoogleDrive.class);
        ArrayList<ContentValues> rows = new ArrayList<>();
        files.update(rows);
        assertEquals(1, rows.size());
        assertEquals("a", rows.get(0).getAsString(Song.SERVER_ID));
        assertEquals(Song.GOOGLE_DRIVE_SOURCE_TYPE, rows.get(0).getAsString(Song.SOURCE));

        // A removed change is reported by its fileId, and a change whose file is not audio is
        // dropped.
        ResponseDeltaGoogleDrive changes = gson.fromJson("{\"changes\":[{\"removed\":true,\"fileId\":\"x\"},"
                + "{\"fileId\":\"a\",\"file\":{\"id\":\"a\",\"name\":\"A\",\"mimeType\":\"audio/mpeg\"}},"
                + "{\"fileId\":\"b\",\"file\":{\"id\":\"b\",\"name\":\"B\",\"mimeType\":\"image/png\"}}]}", ResponseDeltaGoogleDrive.class);
        rows.clear();
        ArrayList<String> deleted = new ArrayList<>();
        changes.update(rows, deleted);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("x"), deleted);

        // Item 1 is the only item with audio facets and no deletion. Item 4 has no audio facet,
        // and items 2, 3 and 5 carry a deleted facet.
        ResponseDeltaOneDrive onedrive = gson.fromJson("{\"value\":["
                + "{\"id\":\"1\",\"file\":{\"mimeType\":\"audio/mpeg\"},\"audio\":{\"artist\":\"Ann\",\"title\":\"Song\",\"album\":\"X\",\"genre\":\"Pop\"}},"
                + "{\"id\":\"2\",\"deleted\":{},\"audio\":{}},"
                + "{\"id\":\"3\",\"deleted\":{}},"
                + "{\"id\":\"4\",\"file\":{\"mimeType\":\"audio/mpeg\"}},"
                + "{\"id\":\"5\",\"deleted\":{},\"file\":{\"mimeType\":\"audio/mpeg\"},\"audio\":{}}]}", ResponseDeltaOneDrive.class);
        rows.clear();
        deleted.clear();
        onedrive.update(rows, deleted);
        assertEquals(1, rows.size());
        // The row's name comes from the audio title, since the item has no name of its own here.
        assertEquals("Song", rows.get(0).getAsString(Song.NAME));
        assertEquals("Ann", rows.get(0).getAsString(Song.ARTIST));
        assertEquals(Song.ONEDRIVE_SOURCE_TYPE, rows.get(0).getAsString(Song.SOURCE));
        assertEquals("deleted items, whatever facets they keep", Arrays.asList("2", "3", "5"), deleted);
    }

    /**
     * A minimal provider row holding a server id, a name and a source.
     */
    private static ContentValues song(String id, String name, String source) {
        ContentValues row = new ContentValues();
        row.put(Song.SERVER_ID, id);
        row.put(Song.NAME, name);
        row.put(Song.SOURCE, source);
        return row;
    }

    /**
     * A null selection lists all songs; otherwise the search URI applies the selection with its
     * args. Both lists are sorted by name.
     */
    private static List<String> names(ContentResolver resolver, String selection, String... args) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = resolver.query(selection == null ? DatabaseContentProvider.getAllSongsUri() : DatabaseContentProvider.searchSongs(),
                Song.getProjectionForAllFields(), selection, args, Song.NAME)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex(Song.NAME)));
            }
        }
        return names;
    }

    @Test
    public void songProviderInsertsListsSearchesAndDeletes() {
        // Registers the provider under its authority so the resolver below reaches it.
        Robolectric.setupContentProvider(DatabaseContentProvider.class, DatabaseContentProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.bulkInsert(DatabaseContentProvider.insertSongsUri(), new ContentValues[]{
                song("a", "Alpha", Song.DROPBOX_SOURCE_TYPE), song("b", "Beta", Song.GOOGLE_DRIVE_SOURCE_TYPE),
                song("c", "Gamma", Song.ONEDRIVE_SOURCE_TYPE), song("d", "Delta", Song.ONEDRIVE_SOURCE_TYPE)});
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), names(resolver, null));
        // LIKE with %ta matches the names ending in "ta".
        assertEquals(Arrays.asList("Beta", "Delta"), names(resolver, Song.NAME + " LIKE ?", "%ta"));

        // The ids go in the selection args with a null selection, removing a and c.
        resolver.delete(DatabaseContentProvider.deleteSongsByIdsUri(), null, new String[]{"a", "c"});
        assertEquals(Arrays.asList("Beta", "Delta"), names(resolver, null));
        // Removes every song of one source, here the OneDrive song left after the id delete.
        resolver.delete(DatabaseContentProvider.deleteSongsBySourceUri(), null, new String[]{Song.ONEDRIVE_SOURCE_TYPE});
        assertEquals(Arrays.asList("Beta"), names(resolver, null));

        ContentValues broken = new ContentValues();
        broken.put("no_such_column", "x");
        // The second row names a column the table lacks, so the whole batch, Epsilon included, is
        // expected to be left out.
        resolver.bulkInsert(DatabaseContentProvider.insertSongsUri(), new ContentValues[]{song("e", "Epsilon", Song.DROPBOX_SOURCE_TYPE), broken});
        assertEquals("a failing row rolls the batch back", Arrays.asList("Beta"), names(resolver, null));

        try {
            resolver.delete(DatabaseContentProvider.getAllSongsUri(), null, null);
            fail("an unknown delete URI throws");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.bulkInsert(DatabaseContentProvider.getAllSongsUri(), new ContentValues[0]);
            fail("an unknown insert URI throws");
        } catch (IllegalArgumentException expected) {
        }
        // A query on a delete-only URI returns null rather than throwing.
        assertNull(resolver.query(DatabaseContentProvider.deleteSongsByIdsUri(), null, null, null, null));
    }

    @Test
    public void dbManagerKeepsKeysUniqueAndCascades() {
        // Saved first with increment 0, then again with the same id and increment 1.
        saveSong("s1", "One.mp3", "Ann", "X", 0);
        saveSong("s1", "Again.mp3", "Bob", "Y", 1);
        // The second save with the same id and cloud type adds no row; the test does not check
        // which values survive.
        assertEquals("a saved file is not saved twice", 1, DBManager.getAllSavedFiles().size());
        assertTrue(DBManager.validateFileAvailability("s1", MessageConstants.TYPE_ONE_DRIVE));
        // The id alone does not match, since the same id is absent under Dropbox.
        assertFalse("the cloud type is part of the match", DBManager.validateFileAvailability("s1", MessageConstants.TYPE_DROPBOX));
        assertEquals(1, DBManager.getFilesCount(MessageConstants.TYPE_ONE_DRIVE));

        DBManager.savePlaylistName("Mix", "p1");
        CloudFiles file = DBManager.getItemsByid("s1", MessageConstants.TYPE_ONE_DRIVE);
        DBManager.saveFilesToPlaylists(file, "p1", 0);
        // The same file is added to p1 three times; only the first playlist item is read below.
        DBManager.saveFilesToPlaylists(file, "p1", 1);
        DBManager.saveFilesToPlaylists(file, "p1", 2);
        // Marks s1 as downloaded under a local file name with new tags. The artist is expected to
        // be stored in upper case, and the change also reaches the playlist copy.
        DBManager.updateDownloadStatusById("s1", MessageConstants.TYPE_ONE_DRIVE, "s1.mp3", "Cy", "Z");
        assertEquals("CY", file.getArtist());
        assertEquals("Z", file.getAlbum());
        PlaylistsItems copy = (PlaylistsItems) DBManager.getAllSavedPlaylistsItems("p1").get(0);
        assertEquals("s1.mp3", copy.getLocalFileName());
        assertEquals(1, copy.getDownloaded());

        // Deleting a playlist removes its name and its items but leaves the saved songs.
        DBManager.deletePlaylists("p1");
        assertEquals(0, DBManager.getAllSavedPlaylists().size());
        assertEquals(0, DBManager.getAllSavedPlaylistsItems("p1").size());
        assertEquals("the songs stay", 1, DBManager.getAllSavedFiles().size());

        DBManager.savePlaylistName("Mix", "p2");
        try {
            // A second name under the existing key p2 throws.
            DBManager.savePlaylistName("Other", "p2");
            fail("a playlist key is unique");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void searchViewReportsTypingEnterAndClear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        SearchView search = new SearchView(activity, new SearchView.SearchViewCallback() {
            public void onSearchViewType(String query) {
                heard.add("type " + query);
            }

            public void onSearchViewKeyboardEnter(String query) {
                heard.add("enter " + query);
            }

            public void onSearchViewClear() {
                heard.add("clear");
            }
        });
        EditText text = search.getSearchEditText();
        // setText fires the typing callback, the two key events make one enter report, and the
        // clear icon click comes last.
        text.setText(" abba ");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        search.findViewById(R.id.SearchView_clearImageView).performClick();
        // Typing reports the trimmed text, while enter reports it as typed. Clearing reports an
        // empty query and then the clear callback twice.
        assertEquals(Arrays.asList("type abba", "enter  abba ", "type ", "clear", "clear"), heard);
    }

    @Test
    public void activityTransitionHelperStartsItsIntentWithExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Extras added with add travel on the intent that start sends, one as a string and one as
        // an int.
        ActivityTransitionHelper.from(activity).to(Activity.class).add("name", "Mix").add("count", 3).start();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Mix", started.getStringExtra("name"));
        assertEquals(3, started.getIntExtra("count", 0));
        // startForResult passes its request code through with the started intent.
        ActivityTransitionHelper.from(activity).to(Activity.class).startForResult(7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void hxLogWritesOnlyWhileLoggingIsOn() {
        // Logged before logging is switched on, so it is expected to be dropped, as is the warning
        // logged after logging is switched off.
        HXLog.d("HX", "before");
        HXLog.setLogging(true);
        HXLog.e("HX", "on");
        HXLog.setLogging(false);
        HXLog.w("HX", "off");
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps what was written for each tag; only the message in between is expected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HX")) {
            messages.add(item.msg);
        }
        assertEquals(Arrays.asList("on"), messages);
    }
}
