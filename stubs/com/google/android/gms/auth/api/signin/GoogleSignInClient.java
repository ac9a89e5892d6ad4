/*
 * Stand-in for Play services auth's GoogleSignInClient: getSignInIntent opens the stand-in
 * account chooser (SignInHubActivity), which answers the caller's onActivityResult at once;
 * signOut forgets the signed-in account and completes its task.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_ID_TOKEN_REQUESTED, options.serverClientId != null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(activity);
        return Tasks.forResult(null);
    }
}
