/*
 * Feed entry parsed from JSON and cached with the server id as its key. actionType tells which
 * kind of item it refers to, and actionID holds that item's id. The FeedAction object itself is
 * not stored in the table; it is attached in memory through setAction.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class FeedItem {

    /**
     * Known values of actionType.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_TRAINING = "training";

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @SerializedName("timestamp")
    @DatabaseField
    public Date timestamp;

    @Expose
    @SerializedName("action_type")
    @DatabaseField
    public String actionType;

     @DatabaseField
    public Long actionID;

    /**
     * Not a table column, so it is null after loading from the database until setAction is called.
     */
    public FeedAction action;

    public FeedAction getAction() {
        return action;
    }

    public Long getActionID() {
        return actionID;
    }

    public String getActionType() {
        return actionType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAction(FeedAction action) {
        this.action = action;
    }

    public void setActionID(Long actionID) {
        this.actionID = actionID;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }


}
