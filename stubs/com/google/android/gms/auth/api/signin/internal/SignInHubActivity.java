/*
 * Stand-in for Play services auth's sign-in activity (the account chooser that
 * GoogleSignInClient.getSignInIntent opens): with no UI it picks the local stand-in account,
 * keeps it as the last signed-in one and finishes with RESULT_OK and the account (ID token
 * "stub-google-<e-mail>" when one was requested), or with RESULT_CANCELED when the setting
 * stub.signin.cancel is true. Declared in the manifest.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import signin.StubAccount;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID_TOKEN_REQUESTED = "stub.googleSignIn.idTokenRequested";
    public static final String EXTRA_EMAIL = "stub.googleSignIn.email";
    public static final String EXTRA_DISPLAY_NAME = "stub.googleSignIn.displayName";
    public static final String EXTRA_ID_TOKEN = "stub.googleSignIn.idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StubAccount.cancelled()) {
            setResult(RESULT_CANCELED);
        } else {
            String idToken = getIntent().getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false)
                    ? StubAccount.token("google") : null;
            GoogleSignIn.remember(this, StubAccount.email(), StubAccount.displayName(), idToken);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_EMAIL, StubAccount.email())
                    .putExtra(EXTRA_DISPLAY_NAME, StubAccount.displayName())
                    .putExtra(EXTRA_ID_TOKEN, idToken));
        }
        finish();
    }
}
