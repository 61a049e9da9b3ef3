/*
 * A playback bar that inflates its layout and forwards play/pause, previous and next clicks to a
 * PlayerViewCallback set later through setPlayerCallback. From construction on, a java.util.Timer
 * ticks every second; while a callback is set, each tick posts work to a Handler that copies the
 * callback's MediaPlayer position into the seek bar and elapsed-time label. Seek bar drags by the
 * user seek that same MediaPlayer. The owner drives the visible state with prepareForStream,
 * onStreamReadyForStart, reset and the two toggles, and calls dismiss to stop the timer.
 */
package com.fenrotro.cloudmusic.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayerView extends LinearLayout {

  /**
   * Period of the progress timer; the initial delay is 0 ms, so the first tick runs at once.
   */
  private static final int SEEKBAR_REFRESH_INTERVAL_IN_MS = 1000;

  private final TextView mCurrentDurationTextView;
  private final TextView mTotalDurationTextView;
  private final SeekBar mSongSeekBar;
  private final ProgressBar mLoadingProgressBar;
  private final ImageView mPlayPauseImageView;
  private final ImageView mPreviousImageView;
  private final ImageView mNextImageView;
  private final TextView mCurrentPlayingSongTextView;
  private PlayerViewCallback mPlayerViewCallback;
  /**
   * The Timer runs its tasks on its own background thread, which lives until dismiss cancels it.
   */
  private final Timer mSeekbarProgressTimer = new Timer();
  /**
   * The no-argument Handler binds to the looper of the constructing thread, normally the main
   * thread, so timer ticks can touch views safely.
   */
  private final Handler mHandler = new Handler();

  public PlayerView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater layoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaching to this layout makes the inflated children its own, which the findById lookups
    // below rely on.
    layoutInflater.inflate(R.layout.view_player, this, true);

    mSongSeekBar = findById(R.id.PlayerView_songSeekBar);
    mLoadingProgressBar = findById(R.id.PlayerView_loadingProgressBar);
    mCurrentPlayingSongTextView = findById(R.id.PlayerView_currentSongTextView);

    mPlayPauseImageView = findById(R.id.PlayerView_playPauseImageView);
    // Clicks go straight to the callback, so setPlayerCallback must have been called before the
    // user can press these buttons.
    mPlayPauseImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        mPlayerViewCallback.onTogglePlayPauseOnClick();
      }
    });

    mPreviousImageView = findById(R.id.PlayerView_previousImageView);
    mPreviousImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        mPlayerViewCallback.onPlayPreviousSong();
      }
    });

    mNextImageView = findById(R.id.PlayerView_nextImageView);
    mNextImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        mPlayerViewCallback.onPlayNextSong();
      }
    });

    mCurrentDurationTextView = findById(R.id.PlayerView_currentDurationTextView);
    mTotalDurationTextView = findById(R.id.PlayerView_totalDurationTextView);

    // The timer starts before any callback exists; its ticks do nothing until setPlayerCallback
    // supplies one.
    periodicallyUpdateSeekbar();
    updateSongOnSeekbarChange();
  }

  /**
   * Both the timer and the seek listener read this field on every event, so a new callback takes
   * effect on the next tick or drag.
   */
  public void setPlayerCallback(PlayerViewCallback playerViewCallback) {
    this.mPlayerViewCallback = playerViewCallback;
  }

  private void periodicallyUpdateSeekbar() {
    mSeekbarProgressTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        if (mPlayerViewCallback != null) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              MediaPlayer mediaPlayer = mPlayerViewCallback.getMediaPlayer();
              // Only a playing player updates the bar; when paused or stopped, the bar keeps its
              // last position.
              if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int songCurrentDuration = mediaPlayer.getCurrentPosition();
                // Progress is in milliseconds, the same unit onStreamReadyForStart uses for the
                // maximum.
                mSongSeekBar.setProgress(songCurrentDuration);
                mCurrentDurationTextView.setText(toMinSec(songCurrentDuration));
              }
            }
          });
        }
      }
    }, 0, SEEKBAR_REFRESH_INTERVAL_IN_MS);
  }

  /**
   * Formats milliseconds as minutes and zero-padded seconds, e.g. 125000 gives 2 minutes and 125 −
   * 120 = 5 seconds, so "2:05"; minutes are not wrapped into hours, so 3700000 gives "61:40".
   */
  private String toMinSec(int duration) {
    return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(duration)));
  }

  private void updateSongOnSeekbarChange() {
    mSongSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mPlayerViewCallback != null) {
          MediaPlayer mediaPlayer = mPlayerViewCallback.getMediaPlayer();
          // Timer ticks and resets also call setProgress and land here; the fromUser check keeps
          // those from seeking the player on every tick.
          if (fromUser && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
            seekBar.setProgress(progress);
            mCurrentDurationTextView.setText(toMinSec(progress));
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  /* Callbacks */

  public void onStreamReadyForStart(MediaPlayer mp) {
    mSongSeekBar.setProgress(0);
    int songDuration = mp.getDuration();
    // The maximum is the song length in milliseconds, so positions from getCurrentPosition map
    // directly onto the bar.
    mSongSeekBar.setMax(songDuration);
    mLoadingProgressBar.setVisibility(GONE);
    mPlayPauseImageView.setVisibility(VISIBLE);

    mTotalDurationTextView.setText(toMinSec(songDuration));
  }

  public void prepareForStream(String songTitle) {
    // Shows the pause icon in advance, so the button offers pause once onStreamReadyForStart hides
    // the spinner and reveals it.
    mPlayPauseImageView.setImageResource(R.drawable.ic_pause_black_24dp);
    mSongSeekBar.setProgress(0);
    mLoadingProgressBar.setVisibility(VISIBLE);
    mPlayPauseImageView.setVisibility(GONE);
    mCurrentPlayingSongTextView.setText(songTitle);


    mCurrentDurationTextView.setText("0.00");
    mTotalDurationTextView.setText("");
  }

  /**
   * Returns to the idle state: play icon, no title, spinner hidden, and the bar at zero.
   */
  public void reset() {
    mSongSeekBar.setProgress(0);
    mLoadingProgressBar.setVisibility(GONE);
    mPlayPauseImageView.setVisibility(VISIBLE);
    mCurrentPlayingSongTextView.setText("");
    mPlayPauseImageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);

    mCurrentDurationTextView.setText("0.00");
    mTotalDurationTextView.setText("");
  }

  /**
   * The spinner and the play/pause button are always shown one at a time.
   */
  public void isShowProgress(boolean showProgress) {
    mLoadingProgressBar.setVisibility(showProgress ? VISIBLE : GONE);
    mPlayPauseImageView.setVisibility(!showProgress ? VISIBLE : GONE);
  }

  public void isShowPlayImageResource(boolean showPlay) {
    mPlayPauseImageView.setImageResource(
        showPlay ? R.drawable.ic_play_arrow_black_24dp : R.drawable.ic_pause_black_24dp);
  }

  /**
   * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
   * is assigned.
   */
  public <T extends View> T findById(int id) {
    return (T) this.findViewById(id);
  }

  public void dismiss() {
    // A cancelled Timer cannot be rescheduled, so progress updates stop for good; runnables
    // already posted to the Handler still run.
    mSeekbarProgressTimer.cancel();
  }

  /**
   * getMediaPlayer is polled every second and on each user seek, and it may return null.
   */
  public interface PlayerViewCallback {
    void onTogglePlayPauseOnClick();

    MediaPlayer getMediaPlayer();

    void onPlayPreviousSong();

    void onPlayNextSong();
  }
}
