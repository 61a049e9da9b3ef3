/*
 * Central singleton that keeps the app's playback and download state and drives one shared
 * MediaPlayer. For playback, nowPlayingPage and currentposition choose a database record through
 * getStreamUrlForPosition. initAndStaryPlayBack then loads that record into the player, and the
 * prepared and completion listeners start the song and advance the queue. For downloads,
 * validateAndStartDownloads starts a per-cloud task whose listener saves the file, updates the
 * database and records the status per id in downloadQueueItems. A PlayerScreen and a
 * DownloadFilesListener may be registered to receive UI updates. setBaseAct must be called before
 * any playback starts, because its context and tokens are used without a null check.
 */
package com.fenrotro.cloudmusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.common.io.ByteSink;
import com.google.common.io.Files;
import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.CloudFiles;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.database.PlaylistsItems;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity;
import com.fenrotro.cloudmusic.ui.activity.PlayerScreen;
import com.fenrotro.cloudmusic.ui.listeners.DownloadFilesListener;
import com.fenrotro.cloudmusic.ui.listeners.DropboxPageDownloaderTask;
import com.fenrotro.cloudmusic.ui.listeners.GoogledrivePageDownloaderTask;
import com.fenrotro.cloudmusic.ui.listeners.OneDrivePageDownloaderTask;

import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

/**
 * AppManager Class used for the handle the app datas and banch of functions.
 */

public class AppManager {

    /**
     * Eagerly created and, with the private constructor, the only instance, so every caller of
     * getInstance reads and writes the same fields below.
     */
    private static final AppManager ourInstance = new AppManager();

    public static AppManager getInstance() {
        return ourInstance;
    }


    //download status
    public static int DOWNLOAD_STATE_NONE = 0;
    /**
     * These codes are stored per file id in downloadQueueItems; an id with no entry is treated as
     * DOWNLOAD_STATE_NONE by every reader.
     */
    public static int DOWNLOAD_STATE_INPROGRESS = 1;
    public static int DOWNLOAD_STATE_COMPLETED = 2;
    public static int DOWNLOAD_STATE_FAILED = 3;

    //playback state
    public static int PLAYBACK_STATE_NONE = 0;
    /**
     * Kept in playebackstate; NONE is written after a stop, a finished queue or a failed data
     * source.
     */
    public static int PLAYBACK_STATE_PLAYING = 1;
    public static int PLAYBACK_STATE_PAUSE = 2;

    //download key and status
    HashMap<String, Integer> downloadQueueItems = new HashMap<>();

    //current playlist
    String playlistName = "";
    /**
     * playlistId and playlistName are only stored and returned here; queue lookups for the
     * playlists page use currentPlayingPlaylistId instead.
     */
    String playlistId = "";

    //current playing items
    String nowPlayingId = "";
    /**
     * Holds a MessageConstants cloud TYPE_ code, rewritten from the record each time
     * getStreamUrlForPosition finds one; it decides which Authorization header is sent.
     */
    int nowPlayingType = 0;
    /**
     * A MessageConstants TYPE_PAGE_ code choosing which query supplies the play queue; any other
     * value gives an empty queue and a count of 0.
     */
    int nowPlayingPage = 0;
    String songName = "";
    String artistName = "";
    /**
     * Zero-based index into the queue chosen by nowPlayingPage; totalcount caches that queue's
     * size from the last getTotalCount call.
     */
    int currentposition = 0;
    int totalcount=0;
    /**
     * Read only by onSongComplete, so they affect automatic advancing but not nextPlayback or
     * prevPlayback.
     */
    Boolean isRepeat=false;
    Boolean isShuffle=false;
    /**
     * fromNowPlaying and currentmilliseconds are only stored and returned by this class.
     */
    Boolean fromNowPlaying=false;
    int currentmilliseconds = 0;

    //current playlistId
    String currentPlayingPlaylistId = "";

    /**
     * Null until the first initAndStaryPlayBack creates it, and reused for every later song.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * baseAct supplies the context, files directory and access tokens for playback; playscreen is
     * optional and every use is null-checked.
     */
    BaseActivity baseAct = null;
    PlayerScreen playscreen = null;

    int playebackstate = PLAYBACK_STATE_NONE;
    /**
     * Lets repeat wrap back to position 0 only while this is 0; onSongComplete sets it to 1 and
     * only setPlayRepeactCount clears it.
     */
    int playRepeactCount = 0;

    /**
     * Optional outside listener to which download start, success and failure are forwarded after
     * downloadQueueItems is updated.
     */
    DownloadFilesListener downloadStatusCallback = null;

    private AppManager() {
    }


    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistId;
    }


    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Set the image for cloud types
     *
     * @param type    CloudType
     * @param imgView Imageview
     * @param context Context
     */
    public void getImageForCloudTypes(int type, ImageView imgView, Context context) {
        // A type with no case leaves the ImageView's current drawable unchanged.
        switch (type) {
            case MessageConstants.TYPE_DROPBOX:
                imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.dropbox));
                break;
            case MessageConstants.TYPE_GOOGLE_DRIVE:
                imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.drive));
                break;
            case MessageConstants.TYPE_ONE_DRIVE:
                imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.one_drive));
                break;
            case MessageConstants.TYPE_BOX:
                imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.box));
                break;
        }
    }

    public int getNowPlayingPage() {
        return nowPlayingPage;
    }

    public int getNowPlayingType() {
        return nowPlayingType;
    }

    public String getNowPlayingId() {
        return nowPlayingId;
    }

    public void setNowPlayingId(String nowPlayingId) {
        this.nowPlayingId = nowPlayingId;
    }

    public void setNowPlayingPage(int nowPlayingPage) {
        this.nowPlayingPage = nowPlayingPage;
    }

    public void setNowPlayingType(int nowPlayingType) {
        this.nowPlayingType = nowPlayingType;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setRepeat(Boolean repeat) {
        isRepeat = repeat;
    }

    public void setShuffle(Boolean shuffle) {
        isShuffle = shuffle;
    }

    public Boolean getRepeat() {
        return isRepeat;
    }

    public Boolean getShuffle() {
        return isShuffle;
    }

    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
    }

    public int getCurrentposition() {
        return currentposition;
    }

    public void setCurrentPlayingPlaylistId(String currentPlayingPlaylistId) {
        this.currentPlayingPlaylistId = currentPlayingPlaylistId;
    }

    public String getCurrentPlayingPlaylistId() {
        return currentPlayingPlaylistId;
    }

    /**
     * getStreamUrlForPosition From where the info (song title,artist name) is comes based on the pagination
     *
     * @param currentposition music streaming positions
     * @return Map values HashMap<String,String>
     */
    public Map getStreamUrlForPosition(int currentposition) {
        // Besides building the map with keys "fileUrl" and "localFileName", each matching case
        // overwrites nowPlayingType, songName and nowPlayingId. On an empty queue or an unknown
        // page the map is empty and those fields keep their old values.
        Map finalValueMap = new HashMap<>();
        RealmResults savedFiles = null;
        switch (nowPlayingPage) {
            case MessageConstants.TYPE_PAGE_SONGS:
                savedFiles = DBManager.getAllSavedFiles();
                if (savedFiles != null && savedFiles.size() > 0) {
                    CloudFiles file = (CloudFiles) savedFiles.get(currentposition);

                    String fileUrl = file.getFilestreamurl();
                    nowPlayingType = file.getCloudtype();
                    songName = file.getFilename();
                    nowPlayingId = file.getFileid();
                    finalValueMap.put("fileUrl", fileUrl);
                    finalValueMap.put("localFileName", file.getLocalFileName());
                    return finalValueMap;
                }

                break;
            case MessageConstants.TYPE_PAGE_PLAYLISTS:
                // The playlist queue depends on currentPlayingPlaylistId, and unlike the artist
                // and album cases it leaves artistName unchanged.
                savedFiles = DBManager.getAllSavedPlaylistsItems(currentPlayingPlaylistId);
                if (savedFiles != null && savedFiles.size() > 0) {
                    PlaylistsItems file = (PlaylistsItems) savedFiles.get(currentposition);

                    String fileUrl = file.getFilestreamurl();
                    nowPlayingType = file.getCloudtype();
                    songName = file.getFilename();
                    nowPlayingId = file.getFileid();
                    finalValueMap.put("fileUrl", fileUrl);
                    finalValueMap.put("localFileName", file.getLocalFileName());
                }
                break;
            case MessageConstants.TYPE_PAGE_ARTISTS:
                savedFiles = DBManager.getAllSavedFilesForArtists();
                if (savedFiles != null && savedFiles.size() > 0) {
                    CloudFiles file = (CloudFiles) savedFiles.get(currentposition);

                    String fileUrl = file.getFilestreamurl();
                    nowPlayingType = file.getCloudtype();
                    songName = file.getFilename();
                    nowPlayingId = file.getFileid();
                    artistName = file.getArtist();
                    finalValueMap.put("fileUrl", fileUrl);
                    finalValueMap.put("localFileName", file.getLocalFileName());
                    return finalValueMap;
                }
                break;
            case MessageConstants.TYPE_PAGE_ALBUMS:
                savedFiles = DBManager.getAllSavedFilesForAlbums();
                if (savedFiles != null && savedFiles.size() > 0) {
                    CloudFiles file = (CloudFiles) savedFiles.get(currentposition);

                    String fileUrl = file.getFilestreamurl();
                    nowPlayingType = file.getCloudtype();
                    songName = file.getFilename();
                    nowPlayingId = file.getFileid();
                    // For the albums page artistName receives the album name, so the player's
                    // second text line shows the album.
                    artistName = file.getAlbum();
                    finalValueMap.put("fileUrl", fileUrl);
                    finalValueMap.put("localFileName", file.getLocalFileName());
                    return finalValueMap;
                }
                break;
        }
        return finalValueMap;
    }

    /**
     * get the total count based on the pagination
     *
     * @return Integer Total count
     */
    public int getTotalCount() {
        RealmResults savedFiles = null;
        int total = 0;
        // Uses the same four queries as getStreamUrlForPosition, so the count matches the indices
        // that method accepts.
        switch (nowPlayingPage) {
            case MessageConstants.TYPE_PAGE_SONGS:
                savedFiles = DBManager.getAllSavedFiles();
                if (savedFiles != null)
                    total = savedFiles.size();
                break;
            case MessageConstants.TYPE_PAGE_PLAYLISTS:
                savedFiles = DBManager.getAllSavedPlaylistsItems(currentPlayingPlaylistId);

                if (savedFiles != null)
                    total = savedFiles.size();
                break;
            case MessageConstants.TYPE_PAGE_ARTISTS:
                savedFiles = DBManager.getAllSavedFilesForArtists();
                if (savedFiles != null)
                    total = savedFiles.size();
                break;
            case MessageConstants.TYPE_PAGE_ALBUMS:
                savedFiles = DBManager.getAllSavedFilesForAlbums();
                if (savedFiles != null)
                    total = savedFiles.size();
                break;
        }
        return total;
    }

    /**
     * initAndStaryPlayBack Use to start the playback
     */
    public void initAndStaryPlayBack() {
        // totalcount is refreshed on every start, and again by next and completion handling,
        // because songs may have been deleted in the meantime.
        totalcount = getTotalCount();
        // The stream type is set only when the player is created, and the player keeps it across
        // later reset calls.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Both listeners are attached again on each start; setting a listener replaces the
        // previous one, so each player has one of each.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onStreamReadyForStart();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSongComplete();
            }
        });
        // The record is looked up only after totalcount is refreshed. Its side effects on
        // nowPlayingType and songName are what the header choice and the player screen read next.
        Map finalValueMap = getStreamUrlForPosition(currentposition);
        String fileUrl = (String) finalValueMap.get("fileUrl");
        String pathUrl = (String) finalValueMap.get("localFileName");
        Boolean isHeaderEnabled = false;
        Map headerMap = new HashMap();
        // getStreamUrlForPosition has just set nowPlayingType for this position, so the token
        // sent belongs to the song about to play.
        if (nowPlayingType == MessageConstants.TYPE_DROPBOX) {
            isHeaderEnabled = true;
            // The token is read from shared preferences on every start, so a refreshed token is
            // used for the next song.
            String authenticaiton = "Bearer " + baseAct.getSharePreference().getDropboxAccessToken();
            headerMap.put("Authorization", authenticaiton);
        } else if (nowPlayingType == MessageConstants.TYPE_GOOGLE_DRIVE) {
            isHeaderEnabled = true;
            String authenticaiton = "Bearer " + baseAct.getSharePreference().getGoogleDriveAccessToken();
            headerMap.put("Authorization", authenticaiton);
        }
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset puts a reused player back into its idle state, which setDataSource requires
            // even after a stop.
            mMediaPlayer.reset();
            // A downloaded copy takes priority over streaming, with no headers needed. For
            // example, localFileName "abc.mp3" plays from filesDir/abc.mp3.
            if (pathUrl != null && !pathUrl.equalsIgnoreCase("")) {
                String localFile = baseAct.getFilesDir().getAbsolutePath() + "/" + pathUrl;
                mMediaPlayer.setDataSource(baseAct, Uri.parse(localFile));
            } else {
                if (isHeaderEnabled) {
                    mMediaPlayer.setDataSource(baseAct, Uri.parse(fileUrl), headerMap);
                } else {
                    mMediaPlayer.setDataSource(baseAct, Uri.parse(fileUrl));
                }
            }
            if (playscreen != null) {
                // pathUrl is empty or null for songs that are not downloaded, in which case the
                // screen gets no local file to read artwork from.
                playscreen.updateArtwork(pathUrl);
            }
            // prepareAsync returns at once; playback begins later, when the prepared listener
            // calls onStreamReadyForStart.
            mMediaPlayer.prepareAsync();
            // Returning false makes MediaPlayer call the completion listener after an error, so a
            // track that fails to play advances the queue like a finished one.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            // Thrown when the data source cannot be set; the player is left unprepared and the
            // screen shows the stopped state.
            e.printStackTrace();
            playebackstate = PLAYBACK_STATE_NONE;
            if (playscreen != null) {
                playscreen.playbackStop();
            }
        }
    }

    /**
     * Function is used to on mediaplayer prepare completed
     */
    private void onStreamReadyForStart() {
        // Called only after prepareAsync succeeds, so start is valid here; the screen then
        // refreshes its buttons, text and seek bar.
        mMediaPlayer.start();
        if (playscreen != null) {
            playscreen.playbackStart();
            playscreen.updatePlayertextControls();
            playscreen.updateSeekbarChanges();
        }
    }

    /**
     * Function is used to on mediaplayer playback complete
     */
    private void onSongComplete() {
        // Marks the state as playing, since the next song is usually started below; the
        // end-of-queue branch overwrites it with NONE.
        playebackstate = PLAYBACK_STATE_PLAYING;
        if (playscreen != null) {
            playscreen.cancelTimer();
        }
        // For example, with 3 songs, finishing position 2 gives 3 >= 3, the end of the queue. With
        // repeat on and playRepeactCount 0 the queue restarts at 0 once; the next time it ends,
        // playback stops.
        currentposition = currentposition + 1;
        totalcount = getTotalCount();
        if (currentposition >= totalcount) {
            if (isRepeat && playRepeactCount == 0) {
                playRepeactCount = 1;
                currentposition = 0;
                if (playscreen != null) {
                    playscreen.playbackStop();
                }
                initAndStaryPlayBack();
            } else {
                playebackstate = PLAYBACK_STATE_NONE;
                mMediaPlayer.stop();
                if (playscreen != null) {
                    playscreen.playbackStop();
                }
            }
        } else {
            if (isShuffle) {
                Random rand = new Random();
                // Picks any index from 0 to totalcount - 1, so the song just played can be chosen
                // again.
                currentposition = rand.nextInt(totalcount);
                if (currentposition >= totalcount) {
                    currentposition = totalcount - 1;
                }
            }
            if (playscreen != null) {
                playscreen.playbackStop();
            }
            initAndStaryPlayBack();
        }
    }

    /**
     * Function is used to validate the playback and pause or resume
     */
    public void validatePlayback() {
        // mMediaPlayer is used without a null check, so this must only be called after
        // initAndStaryPlayBack has created the player.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            playebackstate = PLAYBACK_STATE_PAUSE;
            if (playscreen != null) {
                playscreen.playbackStop();
            }
        } else {
            mMediaPlayer.start();
            playebackstate = PLAYBACK_STATE_PLAYING;
            if (playscreen != null) {
                playscreen.playbackStart();
            }
        }
    }

    /**
     * Function is start the next song for the playlist
     */
    public void nextPlayback() {
        // Wraps around regardless of isRepeat. For example, with 5 songs, next from position 4
        // gives 5 >= 5, which restarts at 0.
        currentposition = currentposition + 1;
        totalcount = getTotalCount();
        if (currentposition >= totalcount) {
            currentposition = 0;
        }
        if (playscreen != null) {
            playscreen.cancelTimer();
        }
        initAndStaryPlayBack();
    }

    /**
     * Function is start the prev song for the playlist
     */
    public void prevPlayback() {
        // Stops at the first song rather than wrapping, so prev at position 0 replays song 0.
        currentposition = currentposition - 1;
        if (currentposition < 0) {
            currentposition = 0;
        }
        if (playscreen != null) {
            playscreen.cancelTimer();
        }
        initAndStaryPlayBack();
    }


    /**
     * @return true if the player is in playing state
     */
    public Boolean isPlaying() {
        // Also false before any playback has created the player.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Function is to set the baseactivity
     */
    public void setBaseAct(BaseActivity baseAct) {
        this.baseAct = baseAct;
    }

    /**
     * Function is to get the baseactivity
     */
    public BaseActivity getBaseAct() {
        return baseAct;
    }

    public void setPlayscreen(PlayerScreen playscreen) {
        this.playscreen = playscreen;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public Boolean getFromNowPlaying() {
        return fromNowPlaying;
    }

    public void setFromNowPlaying(Boolean fromNowPlaying) {
        this.fromNowPlaying = fromNowPlaying;
    }

    public int getPlayebackstate() {
        return playebackstate;
    }

    public void setCurrentmilliseconds(int currentmilliseconds) {
        this.currentmilliseconds = currentmilliseconds;
    }

    public int getCurrentmilliseconds() {
        return currentmilliseconds;
    }


    /**
     * download the file by cloudtype and id
     *
     * @param id   fileID
     * @param type cloudType
     */
    public void validateAndStartDownloads(String id, int type, Context context) {
        // Only records whose downloaded flag is 0 are fetched. An id already marked in progress or
        // completed in downloadQueueItems is skipped, while a failed one may be retried.
        CloudFiles items = DBManager.getItemsByid(id, type);
        if (items != null && items.getDownloaded() == 0) {
            Integer downloadValueStatus = downloadQueueItems.get(id);
            if (downloadValueStatus == null) {
                downloadValueStatus = DOWNLOAD_STATE_NONE;
            }
            if (downloadValueStatus != DOWNLOAD_STATE_COMPLETED && downloadValueStatus != DOWNLOAD_STATE_INPROGRESS) {

                String extension = ".mp3";
                // Keeps the text from the last dot onward, so "song.m4a" gives ".m4a"; a name with
                // no dot falls back to ".mp3".
                if (items.getFilename().contains(".")) {
                    extension = items.getFilename().substring(items.getFilename().lastIndexOf("."));
                }
                // Colons are removed from the id so it can be used as a file name; for example, an
                // id "id:ab" with ".mp3" becomes "idab.mp3". The same name is given to the task
                // and is later stored as the local file name.
                final String fileName = (id + extension).replace(":", "");

                // The listener captures fileName and context, so a later success saves under the
                // name computed here, not under downloadedFileName.
                DownloadFilesListener listener = new DownloadFilesListener() {
                    @Override
                    public void downloadSuccess(ResponseBody fileBody, int cloudType, String downloadId, String downloadedFileName) {
                        // A success that carries no body is handled as a failure.
                        if (fileBody != null) {
                            saveToFileAndUpdateStatus(cloudType, downloadId, fileBody, context, fileName);
                        } else {
                            downloadQueueItems.put(downloadId, DOWNLOAD_STATE_FAILED);
                            callDownloadFailedCallback(cloudType, downloadId);
                        }
                    }

                    @Override
                    public void downloadFailed(int cloudType, String downloadId) {
                        downloadQueueItems.put(downloadId, DOWNLOAD_STATE_FAILED);
                        callDownloadFailedCallback(cloudType, downloadId);
                    }

                    @Override
                    public void downloadStarted(int cloudType, String downloadId) {
                        // The id is marked in progress only when the task reports that it has
                        // started, not when it is created.
                        downloadQueueItems.put(downloadId, DOWNLOAD_STATE_INPROGRESS);
                        if (downloadStatusCallback != null) {
                            downloadStatusCallback.downloadStarted(cloudType, downloadId);
                        }
                    }
                };
                // Only Dropbox, Google Drive and OneDrive have tasks; for any other type nothing
                // starts and no status is recorded.
                switch (type) {
                    case MessageConstants.TYPE_DROPBOX:
                        new DropboxPageDownloaderTask(listener, context, id, type, fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                        break;
                    case MessageConstants.TYPE_GOOGLE_DRIVE:
                        new GoogledrivePageDownloaderTask(listener, context, id, type, fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                        break;
                    case MessageConstants.TYPE_ONE_DRIVE:
                        new OneDrivePageDownloaderTask(listener, context, id, type, fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                        break;
                }
            }
        }
    }

    /**
     * update the download callback for failed downloads
     *
     * @param cloudType
     * @param id
     */
    private void callDownloadFailedCallback(int cloudType, String id) {
        if (downloadStatusCallback != null) {
            downloadStatusCallback.downloadFailed(cloudType, id);
        }
    }

    /**
     * save file in internal storage and update db
     *
     * @param cloudType
     * @param id
     * @param fileBody
     * @param context
     * @param fileName
     */
    private void saveToFileAndUpdateStatus(int cloudType, String id, ResponseBody fileBody, Context context, String fileName) {
        // The file goes into the app's internal files directory, the same place
        // initAndStaryPlayBack and getArtwork read from.
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File output = new File(path);
        try {
            output.createNewFile();
            ByteSink bStream = Files.asByteSink(output);
            // The whole body is read into memory as one byte array before it is written.
            bStream.write(fileBody.bytes());
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // Artist and album are read back from the saved file's tags, so the database rows for
            // the artists and albums pages come from the file itself.
            metaRetriver.setDataSource(path);
            String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            metaRetriver.release();
            // Missing tags are stored as empty strings rather than null.
            DBManager.updateDownloadStatusById(id, cloudType, fileName, artist == null ? "" : artist, album == null ? "" : album);
            // The id is marked completed only after the database update, so a failed write leaves
            // it marked failed and open to retry.
            downloadQueueItems.put(id, DOWNLOAD_STATE_COMPLETED);
            if (downloadStatusCallback != null) {
                downloadStatusCallback.downloadSuccess(fileBody, cloudType, id, fileName);
            }
        } catch (IOException e) {
            // Covers failures in creating the file, writing it and reading its body.
            e.printStackTrace();
            downloadQueueItems.put(id, DOWNLOAD_STATE_FAILED);
            callDownloadFailedCallback(cloudType, id);
        }
    }

    /**
     * @param id
     * @return true if download status is active
     */
    public Boolean isDownlodingInProgress(String id) {
        // Only the in-progress state returns true; ids that are unknown, failed or completed all
        // return false.
        Integer downloadValueStatus = downloadQueueItems.get(id);
        if (downloadValueStatus == null) {
            downloadValueStatus = DOWNLOAD_STATE_NONE;
        }
        if (downloadValueStatus == DOWNLOAD_STATE_INPROGRESS) {
            return true;
        }
        return false;
    }

    /**
     * set callback for download status
     *
     * @param downloadStatusCallback
     */
    public void setDownloadStatusCallback(DownloadFilesListener downloadStatusCallback) {
        this.downloadStatusCallback = downloadStatusCallback;
    }

    /**
     * @param context
     * @param filename local file name
     * @return the Bitmap of the embedded artwork, or null
     */
    public Bitmap getArtwork(Context context, String filename) {
        // Returns null for an empty name, a missing file, or a file with no embedded picture;
        // otherwise it decodes the picture bytes.
        String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
        File file = new File(path);
        if (filename != null && !filename.equalsIgnoreCase("")) {
            if (file.exists()) {
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(path);
                byte[] art = metaRetriver.getEmbeddedPicture();
                try {
                    metaRetriver.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (art != null) {
                    return BitmapFactory.decodeByteArray(art, 0, art.length);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * set playrepeact count
     *
     * @param playRepeactCount
     */
    public void setPlayRepeactCount(int playRepeactCount) {
        this.playRepeactCount = playRepeactCount;
    }

    /**
     * get playrepeact count
     */
    public int getPlayRepeactCount() {
        return playRepeactCount;
    }

    /**
     * Delete the files from internal storage
     *
     * @param file
     */
    public void deleteItemsFromFiles(CloudFiles file, Context context) {
        // The local copy is removed first, if there is one; for a file never downloaded the path
        // points at no file and nothing is deleted.
        String path = context.getFilesDir().getAbsolutePath() + "/" + file.getLocalFileName();
        File output = new File(path);
        if (output.exists()) {
            output.delete();
        }
        // Compared on every page, so deleting the playing song stops playback whichever queue it
        // was playing from.
        if (file.getFileid().equalsIgnoreCase(nowPlayingId)) {
            stopPlayBack();
        }
        DBManager.removeItemsFromFiles(file);
    }

    /**
     * Delete the files from playlist
     *
     * @param file PlaylistItems
     */
    public void deleteItemsFromPlaylist(PlaylistsItems file) {

        // Stops only when the playlists page is the active queue, because the same file id may
        // also be playing from another page.
        if (nowPlayingPage == MessageConstants.TYPE_PAGE_PLAYLISTS && file.getFileid().equalsIgnoreCase(nowPlayingId)) {
            stopPlayBack();
        }

        DBManager.removePlaylistItem(file);
    }


    /**
     * Stop playback when delete playlist
     */
    public void stopPlaybackWhenDeletePlaylists(String id) {
        // Compared with the playing playlist, whichever playlist is open; its id is then cleared.
        if (nowPlayingPage == MessageConstants.TYPE_PAGE_PLAYLISTS && id.equalsIgnoreCase(currentPlayingPlaylistId)) {
            // Clearing the id makes later playlist-page lookups use the empty id instead of the
            // deleted playlist.
            currentPlayingPlaylistId = "";
            stopPlayBack();
        }
    }

    /**
     * Stop the playback and  ui update
     */
    private void stopPlayBack() {
        // Leaves currentposition and the now-playing ids as they are, so a later start resumes at
        // the same index.
        playebackstate = PLAYBACK_STATE_NONE;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (playscreen != null) {
            playscreen.playbackStop();
        }
    }
}
