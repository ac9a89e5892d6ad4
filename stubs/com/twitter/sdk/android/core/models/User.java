/*
 * Stand-in for Twitter Kit's User model: the account verifyCredentials describes.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String idStr;
    public final String name;
    public final String screenName;
    public final String email;
    public final String profileImageUrl;

    public User(long id, String name, String screenName, String email, String profileImageUrl) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.name = name;
        this.screenName = screenName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
