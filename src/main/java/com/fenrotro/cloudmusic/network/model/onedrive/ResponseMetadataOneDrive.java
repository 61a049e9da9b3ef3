/*
 * Response holding an item's id and its download url, the url mapped from the JSON key
 * @content.downloadUrl through Gson's SerializedName.
 */
package com.fenrotro.cloudmusic.network.model.onedrive;

import com.google.gson.annotations.SerializedName;
import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

public class ResponseMetadataOneDrive extends ResponseBaseApi {

    @SerializedName("@content.downloadUrl")
    private String downloadUrl;
    private String id;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getId() {
        return id;
    }

}
