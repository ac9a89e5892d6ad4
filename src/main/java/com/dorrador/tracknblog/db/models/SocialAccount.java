/*
 * Linked social login read from JSON and stored with its avatar URL and display name, keyed by its
 * backend text.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SocialAccount implements Serializable {

    /**
     * Backend values as they appear in JSON; the two Google names are distinct keys, so accounts
     * under both can be stored at once.
     */
    public static final String BACKEND_FACEBOOK = "facebook";
    public static final String BACKEND_GOOGLE = "google-plus";
    public static final String BACKEND_GOOGLE2 = "google-oauth2";
    public static final String BACKEND_TWITTER = "twitter";

    @Expose
    @SerializedName("avatar_url")
    @DatabaseField
    private String avatarUrl;

    /**
     * As primary key, it limits storage to one account per backend value.
     */
    @Expose
    @SerializedName("backend")
    @DatabaseField(id = true)
    private String backend;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBackend() {
        return backend;
    }

    public String getName() {
        return name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBackend(String backend) {
        this.backend = backend;
    }

    public void setName(String name) {
        this.name = name;
    }
}
