/*
 * Gson model for a check-in reply whose single status string is either a fixed code or, for a
 * distance failure, the "too_far:" prefix followed by a number of metres. Every query method reads
 * that string, so status must be set before any of them is called.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckInStatus {
    public final static String IN_PROGRESS = "in_progress";
    public final static String CHECKED_IN = "checked_in";
    public final static String STATUS_NOT_CHECKED_IN = "not_checked_in";
    public static final String NOT_IN_TIMERANGE = "not_in_timerange";
    public static final String POINT_NOT_FOUND = "point_not_found";
    public static final String TOO_FAR = "too_far:";
    private final static int MIN_DISTANCE = 3000; // m

    @SerializedName("checkin_status")
    @Expose
    public String status;

    public CheckInStatus() {
    }

    public double getNeedDistance() {
        double distM;
        // Strips the prefix and reads the rest as metres. For example, "too_far:4500" gives 4500
        // and a result of 4.5 km, and text that does not parse gives 0.
        String needDistS = status.replace(TOO_FAR, "");
        try {
            distM = Double.valueOf(needDistS);
        } catch (NumberFormatException e) {
            distM = 0;
        }

        return new Double(distM / 1000);
    }

    public String getStatus() {
        return status;
    }

    public boolean isCheckInError() {
        return status.startsWith(NOT_IN_TIMERANGE) ||
                status.startsWith(POINT_NOT_FOUND);
    }

    public boolean isDistanceError() {
        return status.startsWith(TOO_FAR);
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
