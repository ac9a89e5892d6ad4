/*
 * Stand-in for Play services auth's GoogleAuthUtil: getToken gives the OAuth2 token of the local
 * stand-in account, "stub-google-<e-mail>", the form the stand-in backend accepts; any other
 * account name is unknown on this device. No network.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import signin.StubAccount;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || !accountName.equals(StubAccount.email())) {
            throw new GoogleAuthException("BadUsername");
        }
        return StubAccount.token("google");
    }
}
