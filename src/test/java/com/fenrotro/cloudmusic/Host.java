package com.fenrotro.cloudmusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudserver.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a run under Robolectric: the cloud server stand-in with the app pointed at
 * it, media info for every data source the player is given, and waiting for the app's background
 * work while the main looper runs. The two shadows add what Robolectric's media classes keep
 * back: the headers a stream is asked with and the pictures embedded in files.
 */
public final class Host {

    public static final int SONG_LENGTH_MS = 180000;

    private Host() {
    }

    /** Starts the cloud server on a free port over stubs/cloud-sample and points the app at it. */
    public static CloudServer startCloudServer(int drivePageSize) throws IOException {
        CloudServer server = new CloudServer(new File("stubs/cloud-sample"), drivePageSize).start(0);
        System.setProperty(Config.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Robolectric's MediaPlayer plays any data source as a song of SONG_LENGTH_MS. */
    public static void givePlayerMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_LENGTH_MS, 0));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, as the app runs between a screen's start and a tap. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Robolectric's MediaPlayer, keeping the headers of the last stream it was given. */
    @Implements(MediaPlayer.class)
    public static class PlayerWithHeaders extends ShadowMediaPlayer {
        public Map<String, String> headers;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            this.headers = headers;
            super.setDataSource(context, uri, headers);
        }
    }

    /** Robolectric's MediaMetadataRetriever, answering the pictures put in PICTURES by path. */
    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverWithPictures extends ShadowMediaMetadataRetriever {
        public static final Map<String, byte[]> PICTURES = new HashMap<>();
        private String path;

        /** Embeds a 3 by 5 picture in file. */
        public static void givePicture(File file) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
            PICTURES.put(file.getAbsolutePath(), picture.toByteArray());
        }

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return PICTURES.get(path);
        }
    }
}
