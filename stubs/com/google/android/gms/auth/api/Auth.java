/*
 * Stand-in for Play services auth's Auth entry point: only GoogleSignInApi, whose signOut forgets
 * the stand-in's signed-in Google account.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
