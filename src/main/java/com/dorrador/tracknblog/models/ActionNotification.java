/*
 * Builds a notification from the string map of a push message and turns its action into the text
 * to show. fromData copies each key into its setter, parsing user as a Long and distance and
 * duration as Doubles. resolve then picks a string resource by action and fills it with the user
 * name, sport, comment or reason. For news without a title and for unknown actions, it falls back
 * to the parent's text.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

import java.util.Map;

/**
 * A push notification built from a message's data; its text follows the action.
 */
public class ActionNotification extends PushNotification {

    /**
     * Title and news id are kept here; the overriding setTitle and setNewsID store them in these
     * fields.
     */
    private String title;
    private String newsID;

    /**
     * Keys are the snake_case names of the fields; numbers that do not parse are left unset.
     */
    public static ActionNotification fromData(Map<String, String> data) {
        ActionNotification n = new ActionNotification();
        n.setAction(data.get("action"));
        // A missing or unparsable user id becomes null instead of failing the whole message.
        n.setUser(parseLong(data.get("user")));
        n.setUsername(data.get("username"));
        n.setTrainingOwner(data.get("training_owner"));
        n.setTrainingOwnerName(data.get("training_owner_name"));
        n.setTrainingID(data.get("training_id"));
        n.setSportName(data.get("sport_name"));
        n.setDistance(parseDouble(data.get("distance")));
        n.setDuration(parseDouble(data.get("duration")));
        n.setSex(data.get("sex"));
        n.setCommentText(data.get("comment_text"));
        n.setReason(data.get("reason"));
        n.setNewsID(data.get("news_id"));
        n.setTitle(data.get("title"));
        return n;
    }

    /**
     * Null for a missing key or for text that is not a whole number. For example, "42" gives 42L
     * and "12a" gives null.
     */
    private static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Same rule for decimals: "3.5" gives 3.5, and "abc" gives null.
     */
    private static Double parseDouble(String value) {
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getNewsID() {
        return newsID;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setNewsID(String newsID) {
        this.newsID = newsID;
    }

    @Override
    public String resolve() {
        // A null action is mapped to a value no case matches, because switching on a null String
        // throws NullPointerException; it therefore ends in default.
        String action = getAction() == null ? "" : getAction();
        switch (action) {
            case ACTION_TRAINING:
                return App.getContext().getString(R.string.push_training, getUsername(), getSportName());
            case ACTION_LIKE:
                return App.getContext().getString(R.string.push_like, getUsername());
            case ACTION_COMMENT:
                return App.getContext().getString(R.string.push_comment, getUsername(), getCommentText());
            case ACTION_COMMENT_REPLY:
                return App.getContext().getString(R.string.push_comment_reply, getUsername(), getCommentText());
            case ACTION_FOLLOW:
                return App.getContext().getString(R.string.push_follow, getUsername());
            case ACTION_NEWS:
                // News shows its title as it is; the parent's text is used only when there is no
                // title.
                return title != null ? title : super.resolve();
            case ACTION_TASK_SET:
                // A null reason is passed as an empty string, so formatting never puts the word
                // null into the text.
                return App.getContext().getString(R.string.push_task_set, getReason() != null ? getReason() : "");
            default:
                return super.resolve();
        }
    }
}
