/*
 * Defines the song table and column names shared by the schema and the content provider, plus a
 * small value object carrying a song's server id, title, adapter position and optional source.
 */
package com.fenrotro.cloudmusic.persistance.model;

public class Song {

    public static final String TABLE_NAME = "song";
    public static final String ID = "_id";
    public static final String SERVER_ID = "server_id";
    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String NAME = "name";
    public static final String GENRE = "genre";
    public static final String SOURCE = "source";
    public static final String DROPBOX_SOURCE_TYPE = "dropbox";
    public static final String GOOGLE_DRIVE_SOURCE_TYPE = "google_drive";
    public static final String ONEDRIVE_SOURCE_TYPE = "onedrive";

    private String serverId;
    private String source;
    private String title;
    private int adapterPosition;

    public Song(String serverId, String title, int adapterPosition) {
        this.serverId = serverId;
        this.title = title;
        this.adapterPosition = adapterPosition;
        // Source is left null by this constructor, so getSource returns null for such songs.
        this.source = null;
    }

    public Song(String serverId, String title, int adapterPosition, String source) {
        this.serverId = serverId;
        this.title = title;
        this.adapterPosition = adapterPosition;
        this.source = source;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns a new array on each call, listing every column in the order the table creates them,
     * so a caller can change it without affecting others.
     */
    public static String[] getProjectionForAllFields() {
        String[] projection = {
                ID, SERVER_ID, ARTIST, ALBUM, NAME, GENRE, SOURCE
        };
        return  projection;
    }
}
