package com.fenrotro.cloudmusic.ui.listeners;

import android.content.Context;

import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.ui.activity.BaseActivity;
import com.fenrotro.cloudmusic.utils.AppManager;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class DownloadOneDriveFiles {
    public DownloadOneDriveFiles(final Context context) {
    }

    /**
     * Blocking call. Returns null on an IOException or when the response has no body.
     */
    public ResponseBody downloadFiles(final String fileId) {
        try {
            BaseActivity baseAct = AppManager.getInstance().getBaseAct();
            ApiManager apiManager = baseAct.getmApiManager();
            Call<ResponseBody> call = apiManager.getmOneDriveNetworkService().downloadOneDriveFile(fileId);
            retrofit2.Response<ResponseBody> response = call.execute();
            ResponseBody responsemeta = response.body();
            if (responsemeta != null) {
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
