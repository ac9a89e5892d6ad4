/*
 * Stand-in for Twitter Kit's TwitterAuthClient. authorize does what the real authorisation
 * activity does without UI: it answers the activity's onActivityResult (posted on the main
 * looper) with getRequestCode(); the app passes that result to onActivityResult of any
 * TwitterAuthClient, which makes the session of the local stand-in account (token
 * "stub-twitter-<e-mail>") the active one and tells the pending callback success, or failure
 * when the setting stub.signin.cancel is true. No network.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import signin.StubAccount;

public class TwitterAuthClient {

    /** The request code of the real SDK's authorisation activity. */
    private static final int REQUEST_CODE = 140;

    private static final String EXTRA_TOKEN = "stub.twitter.token";
    private static final String EXTRA_SECRET = "stub.twitter.secret";
    private static final String EXTRA_USER_ID = "stub.twitter.userId";
    private static final String EXTRA_USER_NAME = "stub.twitter.userName";

    // The authorisation waiting for its result, for the whole process as in the real SDK.
    private static Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        synchronized (TwitterAuthClient.class) {
            // A result that never came back (its activity went away) is given up.
            pending = callback;
        }
        Intent data = null;
        if (!StubAccount.cancelled()) {
            data = new Intent()
                    .putExtra(EXTRA_TOKEN, StubAccount.token("twitter"))
                    .putExtra(EXTRA_SECRET, "stub-twitter-secret-" + StubAccount.email())
                    .putExtra(EXTRA_USER_ID, StubAccount.numericId())
                    .putExtra(EXTRA_USER_NAME, StubAccount.userName());
        }
        StubAccount.postActivityResult(activity, REQUEST_CODE,
                data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                data.getLongExtra(EXTRA_USER_ID, 0L), data.getStringExtra(EXTRA_USER_NAME));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session, null));
    }
}
