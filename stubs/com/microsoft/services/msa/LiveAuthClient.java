// Stand-in for the Microsoft account sign-in SDK (com.microsoft.services.msa), a sign-in service that
// is not rebuilt here. Signing in succeeds at once with new
// tokens; the session is the app's one session, kept until logout.
package com.microsoft.services.msa;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class LiveAuthClient {

    private static final LiveConnectSession session = new LiveConnectSession();

    public LiveAuthClient(Context context, String clientId) {
    }

    public LiveAuthClient(Context context, String clientId, Iterable<String> scopes) {
    }

    public LiveConnectSession getSession() {
        return session;
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        session.setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        listener.onAuthComplete(LiveStatus.CONNECTED, session, null);
    }

    public void logout(LiveAuthListener listener) {
        session.setTokens(null, null);
        if (listener != null) {
            listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
        }
    }
}
