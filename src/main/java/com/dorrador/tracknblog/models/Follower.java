/*
 * Gson model carrying the single follower count read from the "follower_count" JSON key.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Follower {

    @SerializedName("follower_count")
    @Expose
    public int followerCount;

    public int getFollowerCount() {
        return followerCount;
    }
}
