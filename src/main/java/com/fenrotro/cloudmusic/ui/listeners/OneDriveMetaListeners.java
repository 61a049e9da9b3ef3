/*
 * Callback pair for a OneDrive metadata request: parsed response with raw body, or failure
 * message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.onedrive.ResponseMetadataOneDrive;

import okhttp3.ResponseBody;

public interface OneDriveMetaListeners {

    void onDatSuccess(ResponseMetadataOneDrive response, ResponseBody responseBody);

    void onDataFailure(String message);

}
