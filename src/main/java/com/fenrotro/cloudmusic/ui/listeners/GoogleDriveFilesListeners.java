/*
 * Callback pair for a Google Drive file listing: parsed response with raw body, or failure
 * message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;

import okhttp3.ResponseBody;

public interface GoogleDriveFilesListeners {

    void onDatSuccess(ResponseFilesGoogleDrive response, ResponseBody responseBody);

    void onDataFailure(String message);

}
