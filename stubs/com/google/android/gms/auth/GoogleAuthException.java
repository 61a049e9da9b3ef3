// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service that is
// not rebuilt here. A token request that failed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
