/*
 * Keeps the local Realm catalogue of cloud music files, playlists and playlist entries in step
 * with cloud listings and downloads. Each cloud save method first looks the file up by id and
 * cloud type through getItemsByid and returns early if it exists; otherwise it creates a
 * CloudFiles row inside one transaction. Playlist entries are copies of CloudFiles rows, so
 * updateDownloadStatusById pushes a finished download into both tables. Every method opens the
 * default Realm instance itself, so callers pass plain values and objects and hold no Realm of
 * their own.
 */
package com.fenrotro.cloudmusic.database;

import com.box.androidsdk.content.models.BoxItem;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.utils.AppManager;

import io.realm.Realm;
import io.realm.RealmResults;

public class DBManager {

    /**
     * Runs the same id and cloud type query as getItemsByid and reports only whether a row came
     * back.
     */
    public static Boolean validateFileAvailability(String id, int type) {
        Boolean isFound = false;
        CloudFiles cloudFile = Realm.getDefaultInstance().where(CloudFiles.class)
                .equalTo("fileid", id).equalTo("cloudtype", type).findFirst();

        if (cloudFile != null)
            isFound = true;

        return isFound;
    }

    /**
     * Stores one Dropbox entry as a file not yet downloaded, with its stream URL used as the file
     * URL too; an entry already stored under the same id and type is left unchanged.
     */
    public static void saveDropboxFilesFromCloud(ResponseDeltaDropBox.DropboxDeltaData deltaData, int type) {
        CloudFiles file = getItemsByid(deltaData.getFileId(), type);
        if (file != null)
            return;

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Realm rejects a second CloudFiles with this fileid, since fileid alone is the primary
        // key, while the guard above matches id and type together.
        CloudFiles newFile = realm.createObject(CloudFiles.class, deltaData.getFileId());
        newFile.setCloudtype(type);
        newFile.setFilename(deltaData.getName());
        newFile.setDownloaded(0);
        newFile.setFilepath(deltaData.getPath());
        newFile.setFilestreamurl(deltaData.getStreamUrl());
        newFile.setFileurl(deltaData.getStreamUrl());
        // Dropbox rows take plain epoch seconds with no increment, so files saved within the same
        // second share a fileautoid; CloudFiles does not key on it.
        newFile.setFileautoid(getAutoID());
        realm.commitTransaction();

    }

    /**
     * Google Drive counterpart of the Dropbox save; the file name is stored as both filename and
     * filepath.
     */
    public static void saveGoogleDriveFilesFromCloud(ResponseFilesGoogleDrive.GoogleDriveFileData deltaData, int type, int incrementnumber) {
        CloudFiles file = getItemsByid(deltaData.getId(), type);
        if (file != null)
            return;

        // fileautoid is epoch seconds plus the caller's increment, so a batch saved within one
        // second still gets distinct values; at 1700000000 seconds with increment 3 it becomes
        // "1700000003".
        long epoch = System.currentTimeMillis() / 1000;
        epoch = epoch + incrementnumber;
        String fileautoid = new Long(epoch).toString();


        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CloudFiles newFile = realm.createObject(CloudFiles.class, deltaData.getId());
        newFile.setCloudtype(type);
        newFile.setFilename(deltaData.getName());
        newFile.setDownloaded(0);
        newFile.setFilepath(deltaData.getName());
        newFile.setFilestreamurl(deltaData.getStreamUrl());
        newFile.setFileurl(deltaData.getStreamUrl());
        newFile.setFileautoid(fileautoid);
        realm.commitTransaction();
    }

    /**
     * OneDrive files keep the download URL as both stream and file URL, and also take album and
     * artist from the entry's audio data when it is present.
     */
    public static void saveOneDriveFilesFromCloud(ResponseDeltaOneDrive.OneDriveDeltaData deltaData, int type, int incrementnumber) {
        CloudFiles file = getItemsByid(deltaData.getId(), type);
        if (file != null)
            return;

        long epoch = System.currentTimeMillis() / 1000;
        epoch = epoch + incrementnumber;
        String fileautoid = new Long(epoch).toString();


        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CloudFiles newFile = realm.createObject(CloudFiles.class, deltaData.getId());
        newFile.setCloudtype(type);
        newFile.setFilename(deltaData.getName());
        newFile.setDownloaded(0);
        newFile.setFilepath(deltaData.getName());
        newFile.setFilestreamurl(deltaData.getDownloadUrl());
        newFile.setFileurl(deltaData.getDownloadUrl());
        newFile.setFileautoid(fileautoid);


        // Album and artist are upper-cased; when the audio data or a tag is missing, the
        // constructor's empty string stays, which keeps the file out of the album and artist
        // lists.
        if (deltaData.getAudio() != null) {
            if (deltaData.getAudio().getAlbum() != null)
                newFile.setAlbum(deltaData.getAudio().getAlbum().toUpperCase());

            if (deltaData.getAudio().getArtist() != null)
                newFile.setArtist(deltaData.getAudio().getArtist().toUpperCase());


        }

        realm.commitTransaction();
    }

    /**
     * Records a Box file already saved on the device: it is marked downloaded, has empty URLs and
     * carries the local file name and tags, and artist and album must not be null because they are
     * upper-cased.
     */
    public static void saveBoxFilesToCloud(BoxItem item, int type, int incrementnumber, String filename, String artist, String album) {
        CloudFiles file = getItemsByid(item.getId(), type);
        if (file != null)
            return;

        long epoch = System.currentTimeMillis() / 1000;
        epoch = epoch + incrementnumber;
        String fileautoid = new Long(epoch).toString();


        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CloudFiles newFile = realm.createObject(CloudFiles.class, item.getId());
        newFile.setCloudtype(type);
        newFile.setFilename(item.getName());
        newFile.setDownloaded(1);
        newFile.setFilepath(item.getName());
        newFile.setFilestreamurl("");
        newFile.setFileurl("");
        newFile.setFileautoid(fileautoid);
        newFile.setLocalFileName(filename);
        newFile.setArtist(artist.toUpperCase());
        newFile.setAlbum(album.toUpperCase());
        realm.commitTransaction();
    }

    /**
     * Copies a stored file into a playlist as a new PlaylistsItems row; artist and album are not
     * copied.
     */
    public static void saveFilesToPlaylists(CloudFiles file, String playlistId, int incrementnumber) {
        // The new row's primary key is epoch seconds plus incrementnumber, so two adds within the
        // same second need different increments or Realm rejects the second one.
        long epoch = System.currentTimeMillis() / 1000;
        epoch = epoch + incrementnumber;
        String fileid = new Long(epoch).toString();

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PlaylistsItems newFile = realm.createObject(PlaylistsItems.class, fileid);
        newFile.setCloudtype(file.getCloudtype());
        newFile.setFilename(file.getFilename());
        newFile.setDownloaded(file.getDownloaded());
        newFile.setFilepath(file.getFilepath());
        newFile.setFilestreamurl(file.getFilestreamurl());
        newFile.setFileurl(file.getFileurl());
        newFile.setFileid(file.getFileid());
        newFile.setPlaylisid(playlistId);
        newFile.setLocalFileName(file.getLocalFileName());
        realm.commitTransaction();
    }

    /**
     * Creates a playlist row with the caller's fileid as primary key; Realm rejects an id already
     * in use.
     */
    public static void savePlaylistName(String filename, String fileid) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Playlists newFile = realm.createObject(Playlists.class, fileid);
        newFile.setFilename(filename);
        realm.commitTransaction();
    }

    /**
     * Realm returns the count as a long; the cast assumes the total fits in an int.
     */
    public static int getFilesCount(int type) {
        long total = Realm.getDefaultInstance().where(CloudFiles.class).equalTo("cloudtype", type).count();
        return (int) total;
    }

    public static RealmResults getAllSavedFiles() {

        RealmResults<CloudFiles> cloudFiles = Realm.getDefaultInstance().where(CloudFiles.class)
                .findAll();

        return cloudFiles;
    }

    /**
     * Relies on CloudFiles defaulting album to the empty string, so only files with a known album
     * are returned; the artist query below works the same way.
     */
    public static RealmResults getAllSavedFilesForAlbums() {

        RealmResults<CloudFiles> cloudFiles = Realm.getDefaultInstance().where(CloudFiles.class)
                .notEqualTo("album", "").findAll();

        return cloudFiles;
    }

    public static RealmResults getAllSavedFilesForArtists() {

        RealmResults<CloudFiles> cloudFiles = Realm.getDefaultInstance().where(CloudFiles.class)
                .notEqualTo("artist", "").findAll();

        return cloudFiles;
    }

    public static RealmResults getAllSavedPlaylists() {

        RealmResults<Playlists> cloudFiles = Realm.getDefaultInstance().where(Playlists.class).findAll();

        return cloudFiles;
    }

    /**
     * playlisid holds the id a Playlists row was saved under, so this returns that playlist's
     * entries.
     */
    public static RealmResults getAllSavedPlaylistsItems(String id) {

        RealmResults<PlaylistsItems> cloudFiles = Realm.getDefaultInstance().where(PlaylistsItems.class).equalTo("playlisid", id)
                .findAll();

        return cloudFiles;
    }

    public static CloudFiles getItemsByid(String id, int type) {

        CloudFiles cloudFile = Realm.getDefaultInstance().where(CloudFiles.class)
                .equalTo("fileid", id).equalTo("cloudtype", type).findFirst();

        return cloudFile;
    }

    /**
     * Marks a stored file as downloaded, records its local file name and upper-cased tags, then
     * copies the download state into every playlist entry for the same fileid. Nothing happens
     * when no row matches; artist and album must not be null.
     */
    public static void updateDownloadStatusById(String id, int type, String filename, String artist, String album) {

        Realm realm = Realm.getDefaultInstance();
        CloudFiles cloudFile = realm.where(CloudFiles.class)
                .equalTo("fileid", id).equalTo("cloudtype", type).findFirst();

        if (cloudFile != null) {
            realm.beginTransaction();
            cloudFile.setDownloaded(1);
            cloudFile.setLocalFileName(filename);
            cloudFile.setArtist(artist.toUpperCase());
            cloudFile.setAlbum(album.toUpperCase());
            realm.commitTransaction();

            // Called after the commit because it opens its own transactions, and Realm does not
            // allow them to nest.
            updateFileNameinLocalPlaylistItems(id, type, filename);
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string, such as "1700000000".
     */
    public static String getAutoID() {
        long epoch = System.currentTimeMillis() / 1000;
        String fileautoid = new Long(epoch).toString();
        return fileautoid;
    }

    /**
     * Deletes one stored file row; its copies in playlists are left in place, and a null argument
     * does nothing.
     */
    public static void removeItemsFromFiles(CloudFiles cFiles) {

        Realm realm = Realm.getDefaultInstance();
        if (cFiles != null) {
            realm.beginTransaction();
            cFiles.deleteFromRealm();
            realm.commitTransaction();
        }

    }

    /**
     * Removes the playlist row if present, asks AppManager to stop playback tied to that playlist,
     * then deletes its entries; the entries are deleted even when no playlist row matched.
     */
    public static void deletePlaylists(String id) {

        Realm realm = Realm.getDefaultInstance();
        Playlists cFiles = realm.where(Playlists.class).equalTo("fileid", id).findFirst();
        if (cFiles != null) {
            realm.beginTransaction();
            cFiles.deleteFromRealm();
            realm.commitTransaction();
        }

        AppManager.getInstance().stopPlaybackWhenDeletePlaylists(id);
        deletePlaylistsItems(id);
    }

    /**
     * Deletes every entry whose playlisid matches, all inside a single transaction.
     */
    public static void deletePlaylistsItems(String id) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<PlaylistsItems> cFiles = realm.where(PlaylistsItems.class).equalTo("playlisid", id).findAll();
        // The results are live and shrink with each delete, so they are walked from the end.
        for (int i = cFiles.size() - 1; i >= 0; i--) {
            PlaylistsItems item = cFiles.get(i);
            item.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Deletes one playlist entry; a null argument does nothing.
     */
    public static void removePlaylistItem(PlaylistsItems cFiles) {
        Realm realm = Realm.getDefaultInstance();
        if (cFiles != null) {
            realm.beginTransaction();
            cFiles.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * This matches on fileid alone and updates the copy in every playlist, so type does not affect
     * the result.
     */
    public static void updateFileNameinLocalPlaylistItems(String id, int type, String filename) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PlaylistsItems> cloudFiles = realm.where(PlaylistsItems.class)
                .equalTo("fileid", id).findAll();

        // Each matching entry is updated in its own short transaction.
        for (PlaylistsItems cloudFile : cloudFiles) {
            realm.beginTransaction();
            cloudFile.setDownloaded(1);
            cloudFile.setLocalFileName(filename);
            realm.commitTransaction();

        }
    }
}
