/*
 * Realm model for one entry in a playlist, holding a copy of a CloudFiles row's fields plus the
 * owning playlist's id. It is keyed by fileautoid rather than fileid, so the same file can appear
 * in several playlists or twice in one.
 */
package com.fenrotro.cloudmusic.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PlaylistsItems extends RealmObject {

    private int cloudtype;
    /**
     * The source CloudFiles id; DBManager matches on it to copy download state into every entry
     * for that file.
     */
    private String fileid;
    private String fileurl;
    private String filename;
    private String filepath;
    private String filestreamurl;
    private int downloaded;
    String localFileName;
    /**
     * Id of the owning Playlists row, used to list and delete a playlist's entries.
     */
    private String playlisid;
    @PrimaryKey
    private String fileautoid;

    /**
     * Defaults to empty so entries for files not yet downloaded hold no null local name.
     */
    public PlaylistsItems() {
        localFileName = "";
    }

    public int getCloudtype() {
        return cloudtype;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public String getFileid() {
        return fileid;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilestreamurl() {
        return filestreamurl;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setCloudtype(int cloudtype) {
        this.cloudtype = cloudtype;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilestreamurl(String filestreamurl) {
        this.filestreamurl = filestreamurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getPlaylisid() {
        return playlisid;
    }

    public void setPlaylisid(String playlisid) {
        this.playlisid = playlisid;
    }

    public void setFileautoid(String fileautoid) {
        this.fileautoid = fileautoid;
    }

    public String getFileautoid() {
        return fileautoid;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }
}
