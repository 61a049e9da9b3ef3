/*
 * Callback pair for a OneDrive delta request: parsed response with raw body, or failure message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;

import okhttp3.ResponseBody;

public interface OneDriveDeltaListeners {

    void onDatSuccess(ResponseDeltaOneDrive response, ResponseBody responseBody);

    void onDataFailure(String message);

}
