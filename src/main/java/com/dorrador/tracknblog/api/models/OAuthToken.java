package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Twitter link request: the access token and its secret.
 */
public class OAuthToken {

    @Expose
    @SerializedName("oauth_token")
    public String token;

    @Expose
    @SerializedName("oauth_token_secret")
    public String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
