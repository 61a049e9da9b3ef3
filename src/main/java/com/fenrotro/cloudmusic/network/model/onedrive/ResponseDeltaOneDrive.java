/*
 * Models one page of a OneDrive delta listing: the items in value, plus a next link and a delta
 * token read from @-prefixed JSON keys through SerializedName. update walks value and fills two
 * lists the caller owns, rows for audio files and ids of deleted items. Each item carries optional
 * audio and file facets and a deleted marker whose mere presence counts as deletion, plus a
 * checked flag for selection.
 */
package com.fenrotro.cloudmusic.network.model.onedrive;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

import java.util.ArrayList;
import java.util.List;

public class ResponseDeltaOneDrive extends ResponseBaseApi {

    private List<OneDriveDeltaData> value;
    private List<OneDriveDeltaData> entries;
    @SerializedName("@odata.nextLink")
    private String nextLink;
    @SerializedName("@delta.token")
    private String deltaToken;

    public void setEntries(List<OneDriveDeltaData> entries) {
        this.entries = entries;
    }

    public List<OneDriveDeltaData> getEntries() {
        return entries;
    }

    public List<OneDriveDeltaData> getValue() {
        return value;
    }

    public void setValue(List<OneDriveDeltaData> value) {
        this.value = value;
    }

    public String getDeltaToken() {
        return deltaToken;
    }

    public String getNextLink() {
        return nextLink;
    }

    /**
     * A deleted item is queued for deletion, with or without its facets. Of the others, only an
     * item with an audio facet whose file facet has an audio mime type becomes a row. value must
     * be non-null.
     */
    public void update(ArrayList<ContentValues> contentValues, ArrayList<String> deletedPaths) {
        for (OneDriveDeltaData oneDriveDeltaData : value) {
            // An item with neither an audio facet nor a deleted marker is skipped without touching
            // either list.
            if (oneDriveDeltaData.getAudio() != null || oneDriveDeltaData.isDeleted()) {
                if (!oneDriveDeltaData.isDeleted() && oneDriveDeltaData.getFile() != null && oneDriveDeltaData.getFile().getMimeType() != null
                        && oneDriveDeltaData.getFile().getMimeType().startsWith("audio")) {
                    ContentValues conf = oneDriveDeltaData.getContentValues();
                    contentValues.add(conf);
                } else {
                    // An audio item whose file facet is missing or not audio, e.g. mime video/mp4,
                    // reaches here and is dropped because it is not deleted.
                    if (oneDriveDeltaData.isDeleted()) {
                        // Deletions are queued by item id rather than by path, the same id that
                        // rows use as server_id.
                        deletedPaths.add(oneDriveDeltaData.getId());
                    }
                }
            }
        }
    }

    public static class OneDriveDeltaData {

        private Audio audio;
        private String name;
        /**
         * Only its presence matters. isDeleted compares it to null, so any JSON value, even an
         * empty object, marks the item deleted.
         */
        private Object deleted;
        private File file;
        private String id;
        @SerializedName("@content.downloadUrl")
        private String downloadUrl;
        private String path;
        private boolean isDir;
        /**
         * Starts false for list selection, and the boxed type lets a setter store null.
         */
        Boolean isChecked = false;

        public Boolean getChecked() {
            return isChecked;
        }

        public void setChecked(Boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getPath() {
            return path;
        }

        public boolean isDir() {
            return isDir;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getId() {
            return id;
        }

        public Audio getAudio() {
            return audio;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        public boolean isDeleted() {
            return deleted != null;
        }

        /**
         * audio must be non-null, which update guarantees. The row's name comes from the audio
         * title, not the item name.
         */
        public ContentValues getContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("server_id", id);
            contentValues.put("artist", audio.getArtist());
            contentValues.put("album", audio.getAlbum());
            contentValues.put("name", audio.getTitle());
            contentValues.put("genre", audio.getGenre());
            contentValues.put("source", "onedrive");
            return contentValues;
        }

        public static class Audio {
            private String artist;
            private String title;
            private String album;
            private String genre;


            public String getAlbum() {
                return album;
            }

            public String getArtist() {
                return artist;
            }

            public String getTitle() {
                return title;

            }

            @Override
            public String toString() {

                // Artist Foo and title Bar give "Foo - Bar", and a missing piece prints as null.
                return artist + " - " + title;
            }

            public String getGenre() {
                return genre;
            }
        }

        public static class File {

            private String mimeType;

            public String getMimeType() {
                return mimeType;
            }
        }
    }
}
