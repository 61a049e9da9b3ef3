/*
 * Robolectric tests for PlayerScreen and the AppManager singleton that holds the MediaPlayer, the
 * queue and the repeat and shuffle flags. A test seeds songs, taps a row on a list screen and
 * follows the started PlayerScreen. It then waits until AppManager reports playing, because
 * playback begins asynchronously. The tests drive next, previous, play and pause through the
 * screen's views, and end a song by calling the shadow's completion listener. They check the
 * MediaPlayer's data source and headers, the shown texts and icons, and the playback state.
 */
package com.fenrotro.cloudmusic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotro.cloudmusic.AppTest;
import com.fenrotro.cloudmusic.Host;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.MessageConstants;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

/**
 * The shadows apply to every test here: the player shadow records request headers, and the
 * retriever shadow returns pictures for files registered with givePicture.
 */
@Config(shadows = {Host.PlayerWithHeaders.class, Host.RetrieverWithPictures.class})
public class PlayerScreenTest extends AppTest {

    private static AppManager player() {
        return AppManager.getInstance();
    }

    private static MediaPlayer mediaPlayer() {
        return player().getmMediaPlayer();
    }

    private static String text(PlayerScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Returns the resource id the play/pause drawable was made from, so a test can tell the pause
    // icon (playing) from the play icon.
    private static int playPauseImage(PlayerScreen screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.PlayerView_playPauseImageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    // The data source the shadowed MediaPlayer was last given, either a stream address or a local
    // file path.
    private static DataSource dataSource() {
        return shadowOf(mediaPlayer()).getDataSource();
    }

    // The missing values are chosen so that the artist list holds s0 and s2 and the album list
    // holds s0 and s1; row 1 of those lists is then Two.mp3 and One.mp3.
    private static void saveThreeSongs() {
        saveSong("s0", "Zero.mp3", "Ann", "First", 0);
        saveSong("s1", "One.mp3", null, "Second", 1);
        saveSong("s2", "Two.mp3", "Cy", null, 2);
    }

    /** Taps a row of a list screen and opens the player it asks for, once it plays. */
    private static PlayerScreen play(BaseActivity list, int row) throws Exception {
        tapRow(list, row);
        PlayerScreen screen = (PlayerScreen) follow(list);
        // Playback starts asynchronously, so every test must wait here before checking state.
        Host.waitFor(() -> player().isPlaying());
        return screen;
    }

    @Test
    public void aTappedSongPlaysAndIsShown() throws Exception {
        saveThreeSongs();
        PlayerScreen screen = play(start(SongsActivity.class), 1);
        assertEquals("One.mp3", text(screen, R.id.songName));
        assertEquals("s1", player().getNowPlayingId());
        // s1 is not downloaded, so it is played from its stream address.
        assertEquals(DataSource.toDataSource("https://media.invalid/s1"), dataSource());
        assertEquals(R.drawable.ic_pause_black_24dp, playPauseImage(screen));
        // The seek bar's maximum is the song length the player shadow reports.
        assertEquals(Host.SONG_LENGTH_MS, ((SeekBar) screen.findViewById(R.id.PlayerView_songSeekBar)).getMax());
    }

    @Test
    public void artistsAlbumsAndPlaylistsPlayTheirOwnRows() throws Exception {
        saveThreeSongs();
        PlayerScreen screen = play(start(ArtistsActivity.class), 1);
        assertEquals("Two.mp3", text(screen, R.id.songName));
        // On the player, the artistName view shows the artist in upper case when played from the
        // artists list, and the album in upper case when played from the albums list.
        assertEquals("CY", text(screen, R.id.artistName));
        screen = play(start(AlbumsActivity.class), 1);
        assertEquals("One.mp3", text(screen, R.id.songName));
        assertEquals("SECOND", text(screen, R.id.artistName));

        DBManager.savePlaylistName("Mix", "p1");
        // Playlist p1 holds s2 at position 0 and s0 at position 1. Row 1 therefore plays Zero.mp3,
        // and the queue size of 2 shows that the queue is the playlist, not all songs.
        DBManager.saveFilesToPlaylists((com.fenrotro.cloudmusic.database.CloudFiles) DBManager.getAllSavedFiles().get(2), "p1", 0);
        DBManager.saveFilesToPlaylists((com.fenrotro.cloudmusic.database.CloudFiles) DBManager.getAllSavedFiles().get(0), "p1", 1);
        player().setPlaylistId("p1");
        screen = play(start(PlayListItemsActivity.class), 1);
        assertEquals("Zero.mp3", text(screen, R.id.songName));
        assertEquals(2, player().getTotalCount());
    }

    @Test
    public void playPauseNextAndPrevious() throws Exception {
        saveThreeSongs();
        // A Google Drive file is built from JSON with Gson and saved at position 3, making four
        // songs. The Drive token is stored before playback because the player reads it when
        // streaming that song.
        ResponseFilesGoogleDrive.GoogleDriveFileData drive = new Gson().fromJson(
                "{\"id\":\"d3\",\"name\":\"Three.mp3\",\"mimeType\":\"audio/mpeg\"}", ResponseFilesGoogleDrive.GoogleDriveFileData.class);
        drive.setStreamUrl("https://media.invalid/d3");
        DBManager.saveGoogleDriveFilesFromCloud(drive, MessageConstants.TYPE_GOOGLE_DRIVE, 3);
        SongsActivity songs = start(SongsActivity.class);
        songs.getSharePreference().setGoogleDriveAccessToken("drive-token");
        PlayerScreen screen = play(songs, 2);
        // Two clicks on the same view pause and then resume, and the icon switches to play while
        // paused.
        screen.findViewById(R.id.PlayerView_playPauseImageView).performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, playPauseImage(screen));
        screen.findViewById(R.id.PlayerView_playPauseImageView).performClick();
        assertTrue(player().isPlaying());

        screen.findViewById(R.id.PlayerView_nextImageView).performClick();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("Three.mp3", text(screen, R.id.songName));
        assertEquals("the Drive song streams with the Drive token", Collections.singletonMap("Authorization", "Bearer drive-token"),
                ((Host.PlayerWithHeaders) Shadow.extract(mediaPlayer())).headers);
        // From Three.mp3, the last of four songs, next wraps to index 0. Previous at index 0 stays
        // there rather than wrapping back to the end.
        screen.findViewById(R.id.PlayerView_nextImageView).performClick();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("next wraps to the first song", "Zero.mp3", text(screen, R.id.songName));
        screen.findViewById(R.id.PlayerView_previousImageView).performClick();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("previous stops at the first song", "Zero.mp3", text(screen, R.id.songName));
        screen.findViewById(R.id.PlayerView_nextImageView).performClick();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("One.mp3", text(screen, R.id.songName));
    }

    @Test
    public void completionMovesOnStopsAtTheEndOrRepeatsTheListOnce() throws Exception {
        saveThreeSongs();
        PlayerScreen screen = play(start(SongsActivity.class), 1);
        // Calling the completion listener stands in for the song ending: from One.mp3 it advances
        // to Two.mp3, and at the last song it stops and resets the state to NONE.
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("Two.mp3", text(screen, R.id.songName));
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.settle();
        assertFalse("the end of the list stops", player().isPlaying());
        assertEquals(AppManager.PLAYBACK_STATE_NONE, player().getPlayebackstate());

        // With repeat on and play pressed again, the end of the last song wraps to Zero.mp3.
        screen.findViewById(R.id.repeat).performClick();
        assertTrue(player().getRepeat());
        screen.findViewById(R.id.PlayerView_playPauseImageView).performClick();
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("repeat plays the list again", "Zero.mp3", text(screen, R.id.songName));
        // The position is moved back to the last index by hand. A second completion there stops
        // playback instead of wrapping again.
        player().setCurrentposition(2);
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.settle();
        assertFalse("only once", player().isPlaying());
    }

    @Test
    public void shufflePicksASongOfTheList() throws Exception {
        saveThreeSongs();
        PlayerScreen screen = play(start(SongsActivity.class), 0);
        screen.findViewById(R.id.shuffle).performClick();
        assertTrue(player().getShuffle());
        // Shuffle picks at random, so each of ten completions from position 0 only checks that the
        // new position lies within the three songs.
        for (int i = 0; i < 10; i++) {
            player().setCurrentposition(0);
            shadowOf(mediaPlayer()).invokeCompletionListener();
            Host.waitFor(() -> player().isPlaying());
            assertTrue(player().getCurrentposition() >= 0 && player().getCurrentposition() < 3);
        }
    }

    @Test
    public void aDownloadedSongPlaysFromItsFile() throws Exception {
        saveThreeSongs();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s0.mp3");
        file.createNewFile();
        // Recording s0's downloaded file makes the player use the file path as its data source
        // instead of a stream.
        DBManager.updateDownloadStatusById("s0", MessageConstants.TYPE_ONE_DRIVE, "s0.mp3", "Ann", "First");
        play(start(SongsActivity.class), 0);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), dataSource());
    }

    @Test
    public void nowPlayingReopensThePlayerOnlyWhileSomethingPlays() throws Exception {
        saveThreeSongs();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s1.mp3");
        file.createNewFile();
        DBManager.updateDownloadStatusById("s1", MessageConstants.TYPE_ONE_DRIVE, "s1.mp3", "", "Second");
        Host.RetrieverWithPictures.givePicture(file);
        SongsActivity songs = start(SongsActivity.class);
        // With nothing playing, the now-playing button starts no activity.
        songs.findViewById(R.id.nowplaying).performClick();
        assertNull(nextStarted(songs));

        PlayerScreen screen = play(songs, 1);
        MediaPlayer playing = mediaPlayer();
        // The player screen is closed while music plays. The home screen's now-playing button must
        // then start PlayerScreen with an intent that reopens the current song.
        screen.finish();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.nowplaying).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerScreen.class.getName(), intent.getComponent().getClassName());
        PlayerScreen reopened = start(PlayerScreen.class, intent);
        assertEquals("One.mp3", text(reopened, R.id.songName));
        assertTrue("it keeps playing", player().isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, playPauseImage(reopened));
        // The reopened screen reuses the same MediaPlayer object and keeps its state. It shows the
        // 3-pixel picture registered for s1's file.
        assertEquals(playing, mediaPlayer());
        ImageView artwork = (ImageView) reopened.findViewById(R.id.artwork);
        assertEquals("the song's own picture", 3, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth());
    }

    // Deletes the song at that index of the saved files through AppManager, which is the path that
    // can stop playback.
    private static void delete(int song) {
        player().deleteItemsFromFiles((CloudFiles) DBManager.getAllSavedFiles().get(song), RuntimeEnvironment.getApplication());
    }

    @Test
    public void deletingThePlayingSongOrItsPlaylistStopsPlayback() throws Exception {
        saveThreeSongs();
        play(start(SongsActivity.class), 1);
        // Deleting the song that is playing stops playback.
        delete(1);
        assertFalse(player().isPlaying());

        DBManager.savePlaylistName("Mix", "p1");
        DBManager.saveFilesToPlaylists((CloudFiles) DBManager.getAllSavedFiles().get(0), "p1", 0);
        player().setPlaylistId("p1");
        play(start(PlayListItemsActivity.class), 0);
        // The open playlist is switched to p2 before p1 is deleted. Playback of p1 must still
        // stop, and p1's items go with it.
        DBManager.savePlaylistName("Other", "p2");
        player().setPlaylistId("p2");
        DBManager.deletePlaylists("p1");
        assertFalse("whichever playlist is open", player().isPlaying());
        assertEquals(0, DBManager.getAllSavedPlaylistsItems("p1").size());
    }

    @Test
    public void anotherSongDeletedWhilePlayingLeavesTheListPlayable() throws Exception {
        saveThreeSongs();
        // A fourth song is added so that Two.mp3, the song playing, is not the last one.
        saveSong("s3", "Three.mp3", null, null, 3);
        PlayerScreen screen = play(start(SongsActivity.class), 2);
        // With Three.mp3 deleted, next from Two.mp3 wraps to Zero.mp3, and a completion then moves
        // on to One.mp3.
        delete(3);
        screen.findViewById(R.id.PlayerView_nextImageView).performClick();
        Host.waitFor(() -> player().isPlaying());
        assertEquals("next wraps at the new end", "Zero.mp3", text(screen, R.id.songName));
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.waitFor(() -> player().isPlaying());
        // Index 2 is now Two.mp3. Deleting it leaves One.mp3 last, so its completion ends
        // playback.
        delete(2);
        shadowOf(mediaPlayer()).invokeCompletionListener();
        Host.settle();
        assertFalse("the song now last ends the list", player().isPlaying());
    }
}
