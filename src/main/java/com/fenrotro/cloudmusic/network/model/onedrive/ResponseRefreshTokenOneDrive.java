/*
 * Token refresh response whose snake_case fields hold a refresh token and an access token, exposed
 * through camel-case getters.
 */
package com.fenrotro.cloudmusic.network.model.onedrive;

import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;

public class ResponseRefreshTokenOneDrive extends ResponseBaseApi {

    private String refresh_token;
    private String access_token;

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getAccessToken() {
        return access_token;
    }
}
