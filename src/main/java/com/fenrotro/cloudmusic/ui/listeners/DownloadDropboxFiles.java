/*
 * Fetches a Dropbox file's content synchronously through the app's Retrofit download service. The
 * API manager and access token come from the BaseActivity held by AppManager. The path goes into a
 * JSON Dropbox-API-Arg header alongside a bearer token. The body is returned, or null on failure,
 * and the caller must stay off the main thread.
 */
package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity;
import com.fenrotro.cloudmusic.utils.AppManager;
import com.fenrotro.cloudmusic.utils.DropboxDownloadsPath;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class DownloadDropboxFiles {
    Context context;

    public DownloadDropboxFiles(final Context context) {
        this.context = context;
    }

    /**
     * An IOException is logged and yields null, like a missing body; other exceptions propagate to
     * the caller.
     */
    public ResponseBody downloadFiles(final String path) {
        try {
            BaseActivity baseAct = AppManager.getInstance().getBaseAct();
            ApiManager apiManager = baseAct.getmApiManager();
            DropboxDownloadsPath dropBoxDownloadPath = new DropboxDownloadsPath();
            dropBoxDownloadPath.setPath(path);

            String accessToken = baseAct.getSharePreference().getDropboxAccessToken();

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Dropbox-API-Arg", new Gson().toJson(dropBoxDownloadPath));

            Call<ResponseBody> call = apiManager.getDownloadDropboxNetworkService().downloadFiles(headers);
            // execute blocks. Retrofit gives a null body for an unsuccessful status, so an error
            // response also ends in null.
            retrofit2.Response<ResponseBody> response = call.execute();
            ResponseBody responsemeta = response.body();
            if (responsemeta != null) {
                return responsemeta;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
