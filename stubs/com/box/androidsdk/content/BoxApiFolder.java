// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. Lists a folder through GET
// 2.0/folders/{id}/items with the session's bearer token, on the Box API host that
// Config.url gives (the cloud server setting points it at this machine).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.fenrotro.cloudmusic.Config;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BoxApiFolder {

    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public GetItemsRequest getItemsRequest(String folderId) {
        return new GetItemsRequest(folderId);
    }

    public class GetItemsRequest {
        private final String folderId;

        GetItemsRequest(String folderId) {
            this.folderId = folderId;
        }

        public BoxIteratorItems send() throws BoxException {
            Request request = new Request.Builder()
                    .url(Config.url(Config.BOX.API_URL) + "2.0/folders/" + folderId + "/items")
                    .header("Authorization", "Bearer " + session.getAuthInfo().accessToken())
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new BoxException(response.code() + " " + response.message(), null);
                }
                return new Gson().fromJson(response.body().charStream(), BoxIteratorItems.class);
            } catch (IOException e) {
                throw new BoxException("Box request failed", e);
            }
        }
    }
}
