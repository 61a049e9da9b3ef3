/*
 * Callbacks a download task uses to report the start, the success with its body, or the failure of
 * one file.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import okhttp3.ResponseBody;

public interface DownloadFilesListener {
    void downloadSuccess(ResponseBody responseBody, int cloudtype, String fileId, String localFileName);

    void downloadStarted(int cloudtype, String fileId);

    void downloadFailed(int cloudtype, String fileId);
}
