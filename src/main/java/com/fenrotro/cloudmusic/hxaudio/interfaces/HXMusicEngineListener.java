package com.fenrotro.cloudmusic.hxaudio.interfaces;

/**
 * <p/>
 * Callbacks reported by the music engine.
 * <p/>
 */
public interface HXMusicEngineListener {
    
    void onMusicEnginePrepared();

    void onMusicEngineStop();

    void onMusicEnginePause();

    void onMusicEngineCompletion();

    /**
     * Reports how far the engine has buffered, as secondaryProgress.
     */
    void onMusicEngineBufferingUpdate(final int secondaryProgress);
}
