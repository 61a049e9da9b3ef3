/*
 * Callback pair for a Dropbox delta request: parsed response with raw body, or failure message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;

import okhttp3.ResponseBody;

public interface DropboxDeltaListeners {

    void onDatSuccess(ResponseDeltaDropBox response, ResponseBody responseBody);

    void onDataFailure(String message);

}
