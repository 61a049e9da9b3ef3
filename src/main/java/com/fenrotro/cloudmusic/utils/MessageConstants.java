/*
 * Shared constants: codes for the cloud services and for the pages that AppManager compares,
 * accepted audio file extensions, a client key field and an API base address.
 */
package com.fenrotro.cloudmusic.utils;

public class MessageConstants {
    public static final String BOX_CLIENT_ID_KEY = "";
    public static final int TYPE_DROPBOX = 1001;
    public static final int TYPE_GOOGLE_DRIVE = 1002;
    public static final int TYPE_ONE_DRIVE = 1003;
    public static final int TYPE_BOX = 1004;
    public static final int TYPE_PAGE_SONGS = 2001;
    public static final int TYPE_PAGE_PLAYLISTS = 2002;
    public static final int TYPE_PAGE_ARTISTS = 2003;
    public static final int TYPE_PAGE_ALBUMS = 2004;
    public static final String[] SUPPORTED_FORMATS={".mp3",".m4a",".wav",".caf"};

    public static final String API_URL = "https://www.googleapis.com/drive/";

}
