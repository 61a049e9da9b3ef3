/*
 * Realm model for one cloud music file, keyed by the provider's file id and tagged with an integer
 * cloud type that DBManager always matches together with that id. DBManager fills it from each
 * provider's listing, and later sets downloaded to 1 and fills localFileName once a copy exists on
 * the device.
 */
package com.fenrotro.cloudmusic.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CloudFiles extends RealmObject {

    /**
     * Integer tag for the cloud provider; DBManager lookups pair it with fileid.
     */
    private int cloudtype;
    @PrimaryKey
    private String fileid;
    private String fileurl;
    private String filename;

    private String filepath;
    /**
     * Epoch-seconds string set by DBManager; it is not the primary key here.
     */
    private String fileautoid;
    private String filestreamurl;
    /**
     * 0 until the file is stored on the device, then 1, as DBManager sets it.
     */
    private int downloaded;
    private String artist;
    private String album;
    String localFileName;

    /**
     * Empty strings rather than null let DBManager list albums and artists with notEqualTo on the
     * empty string, which keeps untagged files out of those lists.
     */
    public CloudFiles() {
        artist = "";
        album = "";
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

    public String getFileautoid() {
        return fileautoid;
    }

    public void setFileautoid(String fileautoid) {
        this.fileautoid = fileautoid;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }
}
