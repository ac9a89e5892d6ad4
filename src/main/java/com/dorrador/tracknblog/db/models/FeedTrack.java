/*
 * Training shown in the feed. It extends Track with a server id used as primary key and a User
 * stored as an auto-refreshed foreign key. Implementing FeedAction lets a FeedItem refer to it.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FeedTrack extends Track implements FeedAction {

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long trainingID;

    @Expose
    @SerializedName("user")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    /**
     * Overrides Track's accessor to return this class's own trainingID field.
     */
    @Override
    public Long getTrainingID() {
        return trainingID;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void setTrainingID(Long trainingID) {
        this.trainingID = trainingID;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
