/*
 * Callback pair for a Google Drive delta request. Its raw body uses the com.squareup.okhttp type,
 * not okhttp3.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.squareup.okhttp.ResponseBody;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseDeltaGoogleDrive;

public interface GoogleDriveDeltaListeners {

    void onDatSuccess(ResponseDeltaGoogleDrive response, ResponseBody responseBody);

    void onDataFailure(String message);

}
