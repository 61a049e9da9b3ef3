// Stand-in for the Microsoft account sign-in SDK (com.microsoft.services.msa), a sign-in service that
// is not rebuilt here. Hears how a sign-in or sign-out ended.
package com.microsoft.services.msa;

public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
