/*
 * Abstract holder for the fields of a push notification: who acted, the training concerned and its
 * sport, distance, duration, comment text and reason. Each field has a plain getter and setter,
 * and resolve gives a fixed text unless a subclass overrides it. Being Serializable, an instance
 * can be written out with Java serialization, but only if every field's runtime value is
 * serializable too.
 */
package com.dorrador.tracknblog.models;

import java.io.Serializable;

public abstract class PushNotification implements Serializable {
    public static final String ACTION_TRAINING = "training";
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_COMMENT_REPLY = "comment_reply";
    public static final String ACTION_NEWS = "news";
    public static final String ACTION_TASK_SET = "task_set";

    /**
     * All fields start as null. The numeric ones are boxed, so unboxing getUser, getDistance or
     * getDuration before they are set throws a NullPointerException.
     */
    private String action;
    private Long user;
    private String username;
    private String trainingOwner;
    private String trainingOwnerName;
    private String trainingID;
    /**
     * Typed as CharSequence, so serializing the object only works when the value stored here is
     * itself serializable; a String is.
     */
    private CharSequence channel;
    private String sportName;
    private Double distance;
    private Double duration;
    private String sex;
    private String commentText;
    private String reason;

    public PushNotification() {
    }

    public String getAction() {
        return action;
    }

    public CharSequence getChannel() {
        return channel;
    }

    public String getCommentText() {
        return commentText;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getDuration() {
        return duration;
    }

    public String getReason() {
        return reason;
    }

    public String getSex() {
        return sex;
    }

    public String getSportName() {
        return sportName;
    }

    public String getTrainingID() {
        return trainingID;
    }

    public String getTrainingOwner() {
        return trainingOwner;
    }

    public String getTrainingOwnerName() {
        return trainingOwnerName;
    }

    public Long getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setChannel(CharSequence channel) {
        this.channel = channel;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setNewsID(String newsID) {
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setTitle(String title) {
    }

    public void setTrainingID(String trainingID) {
        this.trainingID = trainingID;
    }

    public void setTrainingOwner(String trainingOwner) {
        this.trainingOwner = trainingOwner;
    }

    public void setTrainingOwnerName(String trainingOwnerName) {
        this.trainingOwnerName = trainingOwnerName;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gives the same text for every instance unless a subclass overrides it.
     */
    public String resolve() {
        return "Notification";
    }
}
