/*
 * Track subclass whose training ID serves as the database primary key and is filled from the JSON
 * key "id"; its accessors override Track's.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class OnlineTrack extends Track {

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    public Long trainingID;

    @Override
    public Long getTrainingID() {
        return trainingID;
    }

    @Override
    public void setTrainingID(Long trainingID) {
        this.trainingID = trainingID;
    }



}
