/*
 * Message parsed from JSON and cached with the server id as primary key. Sender, recipient, author
 * and date are plain strings. timestamp, raceID and read have no JSON mapping and are set locally.
 * Read state is an int compared against the READ and UNREAD constants.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Message {
    /**
     * Prefix that marks a system message body; see isSystemMessage.
     */
    public static final String SYSTEM_MESSGAE = "system:";
    public static final int UNREAD = 0;
    public static final int READ = 1;

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long messageID;

    @Expose
    @SerializedName("body")
    @DatabaseField
    public String body;

    @Expose
    @SerializedName("sender")
    @DatabaseField
    public String sender;

    /**
     * JSON field 'to' maps to toID, and 'author' below maps to fromID.
     */
    @Expose
    @SerializedName("to")
    @DatabaseField
    public String toID;

    @Expose
    @SerializedName("date")
    @DatabaseField
    public String date;

    @Expose
    @SerializedName("author")
    @DatabaseField
    public String fromID;

    @DatabaseField
    public long timestamp;

    @DatabaseField
    public String raceID;

    /**
     * Holds UNREAD or READ.
     */
    @DatabaseField
    public int read;

    public Message() {
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getFromID() {
        return fromID;
    }

    public Long getMessageID() {
        return messageID;
    }

    public String getRaceID() {
        return raceID;
    }

    public int getRead() {
        return read;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToID() {
        return toID;
    }

    /**
     * Only the exact value READ counts, so 0 or any other number reads as unread.
     */
    public boolean isRead() {
        return read == READ;
    }

    /**
     * Case-sensitive prefix check. It requires a non-null body, since startsWith is called on it.
     */
    public boolean isSystemMessage() {
        return body.startsWith(SYSTEM_MESSGAE);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public void setMessageID(Long messageID) {
        this.messageID = messageID;
    }

    public void setRaceID(String raceID) {
        this.raceID = raceID;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }
}
