/*
 * Comment on a training, filled only from JSON by Gson (it has no ORMLite fields): the date, the
 * text, the author and the ID of the user being answered.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TrainingComment implements Serializable {
    @Expose
    @SerializedName("date")
    public DateTime dateTime;
    @Expose
    @SerializedName("text")
    public String text;
    /**
     * Boxed Long, so it stays null when the comment is not addressed to a particular user.
     */
    @Expose
    @SerializedName("to_user")
    public Long toUserID;

    @Expose
    @SerializedName("user")
    public User user;

    public DateTime getDateTime() {
        return dateTime;
    }

    public String getText() {
        return text;
    }

    public Long getToUserID() {
        return toUserID;
    }

    public User getUser() {
        return user;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToUserID(Long toUserID) {
        this.toUserID = toUserID;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
