package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.ResponseBody;

/**
 * Fetches one OneDrive file body off the main thread, by fileId. The execute arguments are
 * ignored.
 */
public class OneDrivePageDownloaderTask extends AsyncTask<String, Void, ResponseBody> {

    DownloadFilesListener callback;
    private Context context;
    DownloadOneDriveFiles downloadPages;
    private int cloudtype;
    String localFileName;
    private String fileId;

    public OneDrivePageDownloaderTask(final DownloadFilesListener callback, final Context context, final String fileId, final int cloudtype,
                                      final String localFileName) {
        this.fileId = fileId;
        this.cloudtype = cloudtype;
        this.callback = callback;
        this.context = context;
        this.localFileName = localFileName;
        downloadPages = new DownloadOneDriveFiles(context);
    }

    @Override
    protected ResponseBody doInBackground(String... path) {
        // Runs on the background thread, not the UI thread.
        callback.downloadStarted(cloudtype, fileId);
        return downloadPages.downloadFiles(fileId);
    }

    @Override
    protected void onPostExecute(ResponseBody result) {
        // A cancelled task, like a missing body, is reported as failed. localFileName is
        // passed through unchanged.
        if (isCancelled()) {
            result = null;
        }

        if (result != null) {
            callback.downloadSuccess(result, cloudtype, fileId, localFileName);
        } else {
            callback.downloadFailed(cloudtype, fileId);
        }
    }

    @Override
    protected void onCancelled(ResponseBody result) {
        // Android skips onPostExecute for a cancelled task, so the body is closed and the
        // failure told here.
        if (result != null) {
            result.close();
        }
        onPostExecute(null);
    }
}
