/*
 * Callbacks that report playback lifecycle events for a music item, each passing the current
 * HXMusicItem; buffering updates also carry a secondary progress value.
 */
package com.fenrotro.cloudmusic.hxaudio.interfaces;

import com.fenrotro.cloudmusic.hxaudio.model.HXMusicItem;

/**
 * <p/>
 * Callbacks reported for the current music item.
 * <p/>
 */
public interface HXMusicListener {
    
    void onMusicPrepared(final HXMusicItem currentMusicItem);

    void onMusicStop(final HXMusicItem currentMusicItem);

    void onMusicPause(final HXMusicItem currentMusicItem);

    void onMusicCompletion(final HXMusicItem currentMusicItem);
    
    void onMusicBufferingUpdate(final HXMusicItem currentMusicItem, final int secondaryProgress);
}
