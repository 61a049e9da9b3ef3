/*
 * Callback pair for a Google Drive start page token request: parsed response with body, or failure
 * message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.googledrive.ResponseStartPageTokenGoogleDrive;

import okhttp3.ResponseBody;

public interface GoogleDriveTokenListeners {

    void onDatSuccess(ResponseStartPageTokenGoogleDrive response, ResponseBody responseBody);

    void onDataFailure(String message);

}
