/*
 * Gson request body carrying a single tracker ID under the JSON key "tracker_id".
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackerID {
    @SerializedName("tracker_id")
    @Expose
    public String trackerID;

    public TrackerID(String trackerID) {
        this.trackerID = trackerID;
    }
}
