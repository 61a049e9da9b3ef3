// Stand-in for the Box Android SDK (com.box:box-android-sdk): sign-in is a plain stand-in, the
// folder listing asks the Box API for real. A user's session. authenticate signs a
// new user in at once with new tokens and tells the session's listener.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

import java.util.UUID;

public class BoxSession {

    private String userId;
    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
    }

    public BoxSession(Context context, String userId) {
        this.userId = userId;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public void authenticate(Context context) {
        userId = UUID.randomUUID().toString();
        BoxAuthentication.BoxAuthenticationInfo info = new BoxAuthentication.BoxAuthenticationInfo(
                UUID.randomUUID().toString(), UUID.randomUUID().toString());
        BoxAuthentication.getInstance().signedIn(userId, info);
        if (listener != null) {
            listener.onAuthCreated(info);
        }
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return BoxAuthentication.getInstance().getAuthInfo(userId);
    }
}
