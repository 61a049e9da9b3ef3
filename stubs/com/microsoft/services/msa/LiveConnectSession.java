// Stand-in for the Microsoft account sign-in SDK (com.microsoft.services.msa), a sign-in service that
// is not rebuilt here. The signed-in session's tokens; both
// are null while nobody is signed in.
package com.microsoft.services.msa;

public class LiveConnectSession {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
