/*
 * Stand-in for Play services auth's GoogleSignInAccount: the signed-in local stand-in account,
 * its e-mail, display name and, when one was requested, its ID token "stub-google-<e-mail>".
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
