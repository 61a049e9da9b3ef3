/*
 * Callback pair for a Dropbox metadata request: parsed response with raw body, or a failure
 * message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.dropbox.ResponseMetadataDropBox;

import okhttp3.ResponseBody;

public interface DropboxMetaListeners {

    void onDatSuccess(ResponseMetadataDropBox response, ResponseBody responseBody);

    void onDataFailure(String message);

}
