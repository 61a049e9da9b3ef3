package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.ResponseBody;

/**
 * Fetches one Box file body off the main thread. Only fileId is used; the execute arguments are
 * ignored.
 */
public class BoxPageDownloaderTask extends AsyncTask<String, Void, ResponseBody> {

    DownloadFilesListener callback;
    private Context context;
    DownloadBoxFiles downloadPages;
    private int cloudtype;
    private String fileId;

    public BoxPageDownloaderTask(final DownloadFilesListener callback, final Context context, final String fileId, final int cloudtype) {
        this.fileId = fileId;
        this.cloudtype = cloudtype;
        this.callback = callback;
        this.context = context;
        downloadPages = new DownloadBoxFiles(context);
    }

    @Override
    protected ResponseBody doInBackground(String... path) {
        // Runs on the background thread, not the UI thread.
        callback.downloadStarted(cloudtype, fileId);
        return downloadPages.downloadFiles(fileId);
    }

    @Override
    protected void onPostExecute(ResponseBody result) {
        // A cancelled task, like a missing body, is reported as failed. Box passes an empty
        // local file name.
        if (isCancelled()) {
            result = null;
        }

        if (result != null) {
            callback.downloadSuccess(result, cloudtype, fileId, "");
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
