/*
 * Shows the player screen for the song AppManager currently holds and forwards the play, pause,
 * previous and next controls to AppManager. The screen registers itself with AppManager in
 * onCreate and unregisters in onDestroy. Its public update methods refresh the texts, artwork,
 * seek bar and play state from AppManager's current values. onCreate either mirrors a session that
 * is already running or starts a new one.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;
import com.fenrotro.cloudmusic.database.DBManager;
import com.fenrotro.cloudmusic.ui.view.PlayerView;
import com.fenrotro.cloudmusic.utils.AppManager;

/**
 * Plays the song AppManager points at and shows it: artwork, song and artist names and the
 * PlayerView controls. Opened from the now-playing button it only shows what already plays.
 */
public class PlayerScreen extends BaseActivity implements PlayerView.PlayerViewCallback {

    PlayerView playerView;
    TextView txtSongName, txtArtistName, txtRepeat, txtShuffle;
    ImageView imgArtwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initViews();

        AppManager appManager = AppManager.getInstance();
        // Registered before playback is started below, and undone in onDestroy.
        appManager.setPlayscreen(this);
        // Coming back to a running song starts no new playback; the views are rebuilt from
        // AppManager's state and the stored song row.
        if (appManager.getFromNowPlaying()) {
            updatePlayertextControls();
            updateSeekbarChanges();
            // The artwork is found through the stored row for the now-playing id and cloud type,
            // using that row's local file name.
            updateArtwork(DBManager.getItemsByid(appManager.getNowPlayingId(), appManager.getNowPlayingType()).getLocalFileName());
            if (appManager.isPlaying()) {
                playbackStart();
            } else {
                playbackStop();
            }
        } else {
            // For new playback, the bar is put in its waiting state with the song name before
            // AppManager starts the stream.
            playerView.prepareForStream(appManager.getSongName());
            updatePlayertextControls();
            appManager.initAndStaryPlayBack();
        }
    }

    private void initViews() {
        playerView = findById(R.id.playerView);
        txtSongName = findById(R.id.songName);
        txtArtistName = findById(R.id.artistName);
        txtRepeat = findById(R.id.repeat);
        txtShuffle = findById(R.id.shuffle);
        imgArtwork = findById(R.id.artwork);
        playerView.setPlayerCallback(this);

        findById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().setRepeat(!AppManager.getInstance().getRepeat());
                // Switching repeat on or off sets the repeat count back to 0.
                AppManager.getInstance().setPlayRepeactCount(0);
                updateToggles();
            }
        });
        txtShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().setShuffle(!AppManager.getInstance().getShuffle());
                updateToggles();
            }
        });
        // Sets the initial toggle colors from AppManager's stored flags.
        updateToggles();
    }

    private void updateToggles() {
        txtRepeat.setTextColor(AppManager.getInstance().getRepeat() ? Color.parseColor("#1976D2") : Color.GRAY);
        txtShuffle.setTextColor(AppManager.getInstance().getShuffle() ? Color.parseColor("#1976D2") : Color.GRAY);
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so AppManager is not left holding this screen while it is torn down.
        AppManager.getInstance().setPlayscreen(null);
        playerView.dismiss();
        super.onDestroy();
    }

    public void updateArtwork(String localFileName) {
        Bitmap artwork = AppManager.getInstance().getArtwork(this, localFileName);
        // When the file has no artwork, the placeholder image is shown instead.
        if (artwork != null) {
            imgArtwork.setImageBitmap(artwork);
        } else {
            imgArtwork.setImageResource(R.drawable.artwork_placeholder);
        }
    }

    public void playbackStart() {
        // Hides the progress indicator and shows the pause state instead of the play image;
        // playbackStop shows the play image.
        playerView.isShowProgress(false);
        playerView.isShowPlayImageResource(false);
    }

    public void playbackStop() {
        playerView.isShowProgress(false);
        playerView.isShowPlayImageResource(true);
    }

    public void updatePlayertextControls() {
        txtSongName.setText(AppManager.getInstance().getSongName());
        txtArtistName.setText(AppManager.getInstance().getArtistName());
    }

    public void updateSeekbarChanges() {
        // Before a player exists there is nothing for the seek bar to follow, so the bar is left
        // as it is.
        if (AppManager.getInstance().getmMediaPlayer() != null) {
            playerView.onStreamReadyForStart(AppManager.getInstance().getmMediaPlayer());
        }
    }

    /**
     * Called before the player moves to another song: the bar drops the old song's progress.
     */
    public void cancelTimer() {
        playerView.reset();
    }

    @Override
    public void onTogglePlayPauseOnClick() {
        // AppManager decides from its own state whether to pause or resume.
        AppManager.getInstance().validatePlayback();
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return AppManager.getInstance().getmMediaPlayer();
    }

    @Override
    public void onPlayPreviousSong() {
        AppManager.getInstance().prevPlayback();
    }

    @Override
    public void onPlayNextSong() {
        AppManager.getInstance().nextPlayback();
    }
}
