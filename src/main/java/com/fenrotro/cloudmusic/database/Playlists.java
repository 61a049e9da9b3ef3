/*
 * Realm model for a named playlist keyed by fileid; PlaylistsItems rows point to it through
 * playlisid, and DBManager.deletePlaylists removes both.
 */
package com.fenrotro.cloudmusic.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Playlists extends RealmObject {

    private String filename;
    @PrimaryKey
    private String fileid;

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileid() {
        return fileid;
    }
}
