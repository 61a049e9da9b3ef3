/*
 * Robolectric tests for the library screens: the playlist home screen and its bottom tabs, the
 * playlist item editor, and the song, artist and album lists. Each test seeds rows through
 * DBManager, and sets playlist id or name on the AppManager singleton where needed, before
 * starting an activity, because the screens read that state when they start. The tests then drive
 * the screen through clicks, dialogs and direct swipe-helper callbacks. They check the database,
 * the views and the activity started next. Deleting a row needs `onSwiped` to reveal its button
 * before `tapRightEnd` can press it.
 */
package com.fenrotro.cloudmusic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotro.cloudmusic.AppTest;
import com.fenrotro.cloudmusic.Host;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.database.Playlists;
import com.fenrotro.cloudmusic.utils.AdUtilities;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class LibraryScreensTest extends AppTest {

    /**
     * Returns the bottom-bar child at a position, so tab numbers follow child order; here 0 opens
     * MainActivity and 3 opens AlbumsActivity.
     */
    private static View bottomTab(BaseActivity activity, int position) {
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.bottom_bar);
        return bar.getChildAt(position);
    }

    @Test
    public void startShowsPlaylistsAndEachTabOpensItsScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        // With no playlists saved, the texts in view order are the title, the add button, the
        // empty-state label and then the five tab labels.
        assertEquals(Arrays.asList("Playlists", "Add", "No data", "Playlists", "Artists", "Songs", "Albums", "Settings"),
                Host.texts(main.getWindow().getDecorView()));
        assertTrue(bottomTab(main, 0).isSelected());
        // Starting the screen selects tab 0 without starting another activity.
        assertNull("marking the current tab opens nothing", nextStarted(main));

        Class<?>[] screens = {MainActivity.class, ArtistsActivity.class, SongsActivity.class, AlbumsActivity.class, SettingsActivity.class};
        // Every tab, including tab 0 itself, starts its screen; the arrays pair tab i with
        // screens[i].
        for (int tab = 0; tab < 5; tab++) {
            // The interstitial reference is read before each click so that the later assertNotSame
            // can show that the click produced a different ad object.
            Object interstitialBefore = AdUtilities.getInstance().getmInterstitialAd();
            AdUtilities.getInstance().setAdinitUpdate();
            bottomTab(main, tab).performClick();
            assertEquals(screens[tab], nextStarted(main));
            assertNotSame("an interstitial is asked for", interstitialBefore, AdUtilities.getInstance().getmInterstitialAd());
        }
        // A screen started on its own selects its own tab, here position 3 for albums.
        assertTrue(bottomTab(start(AlbumsActivity.class), 3).isSelected());
    }

    @Test
    public void noInterstitialOnceAdsAreRemoved() {
        MainActivity main = start(MainActivity.class);
        // Once the ad-removed flag is stored, a tab click must leave the interstitial null; the
        // check relies on no interstitial existing before the click.
        main.getSharePreference().setAdRemovedStatuss();
        bottomTab(main, 1).performClick();
        assertNull(AdUtilities.getInstance().getmInterstitialAd());
    }

    /**
     * Opens the add-playlist dialog, types the name and presses the positive button. It returns
     * the dialog so callers can see whether it stayed open. The dialog's button and title ids come
     * from the com.quavoza resource class, not the app's R.
     */
    private static Dialog addPlaylist(MainActivity main, String name) {
        main.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_playlist_name)).setText(name);
        dialog.findViewById(com.quavoza.R.id.btn_positive).performClick();
        return dialog;
    }

    @Test
    public void addingDeletingAndOpeningPlaylists() throws Exception {
        MainActivity main = start(MainActivity.class);
        // An empty name is refused: the dialog stays open, its title turns into a prompt and
        // nothing is saved; the negative button then closes it.
        Dialog dialog = addPlaylist(main, "");
        assertTrue("an empty name leaves the dialog open", dialog.isShowing());
        assertEquals("Enter play list name", ((TextView) dialog.findViewById(com.quavoza.R.id.tv_title)).getText().toString());
        assertEquals(0, DBManager.getAllSavedPlaylists().size());
        dialog.findViewById(com.quavoza.R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());

        // A valid name is saved and closes the dialog. The empty-state label becomes INVISIBLE
        // rather than GONE, and row 0 shows the name.
        dialog = addPlaylist(main, "Road trip");
        assertFalse(dialog.isShowing());
        assertEquals("Road trip", ((Playlists) DBManager.getAllSavedPlaylists().get(0)).getFilename());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.nodata).getVisibility());
        assertEquals("Road trip", ((TextView) row(main, 0).findViewById(R.id.itemTitle)).getText().toString());

        // Tapping a playlist opens its items screen and stores its name on AppManager, which is
        // where that screen reads it from.
        tapRow(main, 0);
        assertEquals(PlayListItemsActivity.class, nextStarted(main));
        assertEquals("Road trip", AppManager.getInstance().getPlaylistName());

        // A second playlist is written straight to the database. The screen is then started again
        // so its list includes both rows.
        DBManager.savePlaylistName("Gym", "p2");
        main = start(MainActivity.class);
        // The swipe is applied by calling the helper's callback directly, and the revealed button
        // at the row's right end deletes "Road trip", the first row. "Gym" then moves to row 0 and
        // the screen restarts itself.
        main.swipeHelper.onSwiped(list(main).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        tapRightEnd(main, 0);
        assertEquals("Gym", ((TextView) row(main, 0).findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(1, DBManager.getAllSavedPlaylists().size());
        assertEquals("the list restarts", MainActivity.class, nextStarted(main));
    }

    @Test
    public void aTapBesideTheRevealedButtonClosesTheRow() {
        DBManager.savePlaylistName("Gym", "p1");
        MainActivity main = start(MainActivity.class);
        // After the swipe reveals the row's button, a down/up pair at x=10 and 5 px below the row
        // top lands on the left side of the row. That tap closes the row, so the later right-end
        // tap finds no button and the playlist survives.
        main.swipeHelper.onSwiped(list(main).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        View row = row(main, 0);
        list(main).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        list(main).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        tapRightEnd(main, 0);
        assertEquals(1, DBManager.getAllSavedPlaylists().size());
    }

    @Test
    public void playlistItemsAreAddedFromSavedSongsAndSwipedAway() throws Exception {
        // The three songs are saved before the screens start. The playlist id and name go on
        // AppManager because PlayListItemsActivity reads them on start to fill its title and list.
        saveSong("s1", "One.mp3", "A", "X", 0);
        saveSong("s2", "Two.mp3", "B", "Y", 1);
        saveSong("s3", "Three.mp3", "C", "Z", 2);
        DBManager.savePlaylistName("Mix", "p1");
        AppManager.getInstance().setPlaylistId("p1");
        AppManager.getInstance().setPlaylistName("Mix");

        PlayListItemsActivity items = start(PlayListItemsActivity.class);
        assertEquals("Mix", ((TextView) items.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, items.findViewById(R.id.nodata).getVisibility());
        items.findViewById(R.id.add).performClick();
        // The add button starts AddToPlayListItemsActivity, which offers every saved song.
        AddToPlayListItemsActivity add = (AddToPlayListItemsActivity) follow(items);
        assertEquals(3, list(add).getAdapter().getItemCount());
        // Rows 0, 2 and 1 are tapped, and row 1 is tapped again, which unselects it; only One.mp3
        // and Three.mp3 are stored, in that order.
        tapRow(add, 0);
        tapRow(add, 2);
        tapRow(add, 1);
        tapRow(add, 1);
        add.findViewById(R.id.add).performClick();
        assertEquals(Arrays.asList("One.mp3", "Three.mp3"), Arrays.asList(
                DBManager.getAllSavedPlaylistsItems("p1").stream().map(i -> ((com.fenrotro.cloudmusic.database.PlaylistsItems) i).getFilename()).toArray()));

        // Saving the choice returns to a fresh items screen with the two stored rows.
        items = (PlayListItemsActivity) follow(add);
        assertEquals(2, list(items).getAdapter().getItemCount());
        // Deleting row 1 updates both the database and the open adapter without a restart.
        items.swipeHelper.onSwiped(list(items).findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        tapRightEnd(items, 1);
        assertEquals(1, DBManager.getAllSavedPlaylistsItems("p1").size());
        assertEquals(1, list(items).getAdapter().getItemCount());
    }

    @Test
    public void songsArtistsAndAlbumsListTheSavedSongs() throws Exception {
        // With no songs saved, the songs screen shows its empty-state label.
        assertEquals(View.VISIBLE, start(SongsActivity.class).findViewById(R.id.nodata).getVisibility());
        // The artist and album are set on different songs so that each grouped screen gets exactly
        // one row. The songs screen still lists all three.
        saveSong("s1", "One.mp3", "Ann", null, 0);
        saveSong("s2", "Two.mp3", null, "Blue", 1);
        saveSong("s3", "Three.mp3", null, null, 2);

        SongsActivity songs = start(SongsActivity.class);
        assertEquals(3, list(songs).getAdapter().getItemCount());
        assertTrue("the title has room", row(songs, 0).findViewById(R.id.itemTitle).getWidth() > 0);
        ArtistsActivity artists = start(ArtistsActivity.class);
        assertEquals(1, list(artists).getAdapter().getItemCount());
        assertTrue(row(artists, 0).findViewById(R.id.itemTitle).getWidth() > 0);
        // The subtitle shows the artist in upper case, so "Ann" appears as "ANN"; albums do the
        // same with "Blue".
        assertEquals("ANN", ((TextView) row(artists, 0).findViewById(R.id.subitemTitle)).getText().toString());
        AlbumsActivity albums = start(AlbumsActivity.class);
        assertEquals(1, list(albums).getAdapter().getItemCount());
        assertEquals("BLUE", ((TextView) row(albums, 0).findViewById(R.id.subitemTitle)).getText().toString());
    }

    @Test
    public void aSwipedSongIsDeletedWithItsFile() throws Exception {
        saveSong("s1", "One.mp3", "Ann", null, 0);
        // s1 gets a real file in the app's files dir, and updateDownloadStatusById records that
        // file name for it, so deleting the song must also remove the file.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "s1.mp3");
        file.createNewFile();
        DBManager.updateDownloadStatusById("s1", MessageConstants.TYPE_ONE_DRIVE, "s1.mp3", "Ann", "");
        saveSong("s2", "Two.mp3", "Bob", null, 1);
        SongsActivity songs = start(SongsActivity.class);
        // Swipe-deleting row 0 removes s1's database row and its file, leaves Two.mp3 first and
        // restarts the songs screen.
        songs.swipeHelper.onSwiped(list(songs).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        tapRightEnd(songs, 0);
        assertEquals("Two.mp3", ((TextView) row(songs, 0).findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(1, DBManager.getAllSavedFiles().size());
        assertFalse(file.exists());
        assertEquals(SongsActivity.class, nextStarted(songs));
    }

    @Test
    @Config(shadows = Host.RetrieverWithPictures.class)
    public void aRecycledRowShowsThePlaceholderForASongWithoutArtwork() throws Exception {
        // s1 is downloaded and given a picture through the shadowed metadata retriever, while s2
        // has none. Both are added to playlist p1 at positions 0 and 1 so every screen in the loop
        // shows s1 then s2.
        saveSong("s1", "One.mp3", "Ann", null, 0);
        saveSong("s2", "Two.mp3", "Bob", null, 1);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s1.mp3");
        file.createNewFile();
        DBManager.updateDownloadStatusById("s1", MessageConstants.TYPE_ONE_DRIVE, "s1.mp3", "Ann", "");
        Host.RetrieverWithPictures.givePicture(file);
        DBManager.savePlaylistName("Mix", "p1");
        for (int i = 0; i < 2; i++) {
            DBManager.saveFilesToPlaylists((CloudFiles) DBManager.getAllSavedFiles().get(i), "p1", i);
        }
        AppManager.getInstance().setPlaylistId("p1");
        // The playlist screens read the id p1 set above on AppManager.
        for (Class<? extends BaseActivity> screen : Arrays.asList(SongsActivity.class, ArtistsActivity.class,
                AddToPlayListItemsActivity.class, PlayListItemsActivity.class)) {
            RecyclerView list = list(start(screen));
            RecyclerView.Adapter adapter = list.getAdapter();
            // One holder is created and bound first to s1 and then to s2, as a recycled row would
            // be. The second bind must replace s1's 3-pixel-wide picture with the placeholder
            // resource instead of keeping it.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
            ImageView image = (ImageView) holder.itemView.findViewById(R.id.ImageFolderOrFile);
            adapter.bindViewHolder(holder, 0);
            assertEquals(screen.getSimpleName(), 3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            adapter.bindViewHolder(holder, 1);
            assertEquals(screen.getSimpleName(), R.drawable.artwork_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void bannersHideWhenTheyFailAndListsKeepNoAdRoomOnceAdsAreRemoved() {
        MainActivity main = start(MainActivity.class);
        // No ad ever loads under the test runner, so the banner view is GONE.
        assertEquals("no ad ever loads", View.GONE, main.findViewById(R.id.adView).getVisibility());
        main.getSharePreference().setAdRemovedStatuss();
        SongsActivity songs = start(SongsActivity.class);
        // After ads are removed, a newly started list keeps no bottom margin for a banner.
        assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) list(songs).getLayoutParams()).bottomMargin);
    }
}
