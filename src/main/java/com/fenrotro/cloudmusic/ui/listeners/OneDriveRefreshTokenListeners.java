/*
 * Callback pair for a OneDrive refresh-token request: the parsed token response, or a failure
 * message.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import com.fenrotro.cloudmusic.network.model.onedrive.ResponseRefreshTokenOneDrive;

public interface OneDriveRefreshTokenListeners {

    void onTokenRetrieved(ResponseRefreshTokenOneDrive response);

    void onTokenRetrievedFailure(String message);

}
