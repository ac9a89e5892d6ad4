/*
 * Like summary parsed from JSON: a count and a boolean 'me' flag, stored in a table with a
 * database-generated id.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class LikedThis implements Serializable {

    /**
     * Local id only; it has no JSON mapping.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    @Expose
    @SerializedName("me")
    @DatabaseField
    public boolean me;

    @Expose
    @SerializedName("number")
    @DatabaseField
    public int number;

    public int getNumber() {
        return number;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setNumber(int number) {
        this.number = number;
    }

}
