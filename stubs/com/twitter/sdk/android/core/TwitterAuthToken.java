/*
 * Stand-in for Twitter Kit's TwitterAuthToken: the OAuth 1.0a token and secret of a session; for
 * the local stand-in account the token is "stub-twitter-<e-mail>", the form the stand-in backend
 * accepts.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
