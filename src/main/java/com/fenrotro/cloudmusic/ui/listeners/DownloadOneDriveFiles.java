/*
 * Fetches a OneDrive file's contents by id through the shared API manager's OneDrive service,
 * answering null when the request throws an I/O error.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;

import com.fenrotro.cloudmusic.utils.AppManager;

import java.io.IOException;

import okhttp3.ResponseBody;

public class DownloadOneDriveFiles {
    public DownloadOneDriveFiles(final Context context) {
    }

    public ResponseBody downloadFiles(final String fileId) {
        try {
            // The call is synchronous, so this must run off the main thread.
            return AppManager.getInstance().getBaseAct().getmApiManager().getmOneDriveNetworkService().downloadOneDriveFile(fileId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
