package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the social account link requests. A missing "success" counts as false.
 */
public class FacebookRequestResult {

    @Expose
    @SerializedName("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
