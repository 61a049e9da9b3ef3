package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.ResponseBody;

/**
 * Fetches one Dropbox file body off the main thread, using fileId as the path. The execute
 * arguments are ignored.
 */
public class DropboxPageDownloaderTask extends AsyncTask<String, Void, ResponseBody> {

    DownloadFilesListener callback;
    private Context context;
    DownloadDropboxFiles downloadPages;
    private int cloudtype;
    String localFileName;
    private String fileId;


    public DropboxPageDownloaderTask(final DownloadFilesListener callback, final Context context, final String fileId, final int cloudtype,
                                     final String localFileName) {
        this.fileId = fileId;
        this.cloudtype = cloudtype;
        this.callback = callback;
        this.context = context;
        this.localFileName = localFileName;
        downloadPages = new DownloadDropboxFiles(context);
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
