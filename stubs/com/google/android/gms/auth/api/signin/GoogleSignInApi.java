/*
 * Stand-in for Play services auth's GoogleSignInApi (reached as Auth.GoogleSignInApi): signOut
 * forgets the signed-in account kept by the stand-in Google sign-in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public GoogleSignInApi() {
    }

    public void signOut(GoogleApiClient client) {
        GoogleSignIn.forget(client.getContext());
    }
}
