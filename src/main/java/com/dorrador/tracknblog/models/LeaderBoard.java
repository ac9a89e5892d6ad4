/*
 * Gson model for one leaderboard row that turns its status code, goal flag, time and distance into
 * display text. The static values map links each status code to an English label, and
 * getStatusText chooses the goal or non-goal wording from these fields.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LeaderBoard {
    /**
     * Shared by all instances and filled once in the static block, so a status code missing from
     * it yields null.
     */
    public static Map<String,String> values = new HashMap<>();

    public static final String GOAL = "goal";
    public static final String ON_GROUND = "on_ground";
    public static final String FLY = "fly";
    public static final String LANDED = "landed";
    public static final String REPORTED_BACK = "reported_back";
    public static final String PICKED_UP = "picked_up";
    public static final String RETURNED = "returned";
    public static final String ON_START = "on_start";
    public static final String ABSENT = "absent";
    public static final String DID_NOT_FLY = "did_not_fly";


    static {
        values.put(ON_GROUND, "On the ground");
        values.put(FLY, "Fly");
        values.put(LANDED, "Landed");
        values.put(REPORTED_BACK, "Reported back");
        values.put(PICKED_UP, "Picked up");
        values.put(RETURNED, "Returned");
        values.put(ON_START, "On start");
        values.put(ABSENT, "Absent");
        values.put(GOAL, "GOAL");
        values.put(DID_NOT_FLY, "Did not fly");
    }

    @SerializedName("distance")
    @Expose
    public int distance;
    @SerializedName("time")
    @Expose
    public int time;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("goal")
    @Expose
    public boolean goal;

    public LeaderBoard() {
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        if (status == null) return "";

        StringBuilder builder = new StringBuilder();
        if (goal) {
            builder.append(values.get(GOAL)).append(" ")
                    .append(DateFormat.getTimeDiff(time * 1000));
            // A goal row whose status is something else also shows that status in brackets, as in
            // "GOAL <time> (Landed)".
            if (!status.equals(GOAL)) {
                builder.append(" (").append(values.get(status)).append(")");
            }

        } else {
            // A status with no label gives null here, and StringBuilder appends it as the text
            // "null".
            builder.append(values.get(status));

            if (distance > 0) {
                // distance is in metres. 7340 becomes 7.34 and is shown as ", 7.34 km done", while
                // 4000 (4.00 km) is left out because it is not above 5 km. The digits follow the
                // device locale.
                double kilometers = (Double.valueOf(distance))/1000.0;
                String dist = String.format(Locale.getDefault(), "%.2f", kilometers);
                if (kilometers > 5.0) {
                    builder.append(", ").append(dist).append(" km done");
                }
            }
        }
        return builder.toString();

    }
}
