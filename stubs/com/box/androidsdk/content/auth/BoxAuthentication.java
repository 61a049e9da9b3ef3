// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. Signed-in users and their tokens; the
// last one to sign in is remembered until logoutAllUsers.
package com.box.androidsdk.content.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BoxAuthentication {

    private static final BoxAuthentication instance = new BoxAuthentication();

    private final Map<String, BoxAuthenticationInfo> users = new HashMap<>();
    private String lastUserId;

    public static BoxAuthentication getInstance() {
        return instance;
    }

    public synchronized String getLastAuthenticatedUserId(Context context) {
        return lastUserId;
    }

    public synchronized void logoutAllUsers(Context context) {
        users.clear();
        lastUserId = null;
    }

    public synchronized void signedIn(String userId, BoxAuthenticationInfo info) {
        users.put(userId, info);
        lastUserId = userId;
    }

    public synchronized BoxAuthenticationInfo getAuthInfo(String userId) {
        return users.get(userId);
    }

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private final String accessToken;
        private final String refreshToken;

        public BoxAuthenticationInfo(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }
    }
}
