// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service that is
// not rebuilt here. Hands out an OAuth token for a
// signed-in account, new on each call.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null) {
            throw new GoogleAuthException("No account");
        }
        return UUID.randomUUID().toString();
    }
}
