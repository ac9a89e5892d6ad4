/*
 * Persisted contest race filled from JSON, whose checkpoint list has no database column. Getters
 * supply display text, a fallback start time and a preview URL built from the window-open text.
 * getXCTskV2 turns checkpoints, start time, deadline and race type into a JSON task string,
 * encoding each checkpoint with PolyLine and cutting timestamps to a time of day with
 * shortTimeUTC.
 */
package com.dorrador.tracknblog.db.models;

import android.text.TextUtils;

import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Race {

    private static final String OPENDISTANCE = "opendistance";
    private static final String RACETOGOAL = "racetogoal";
    private static final String SPEEDRUN = "speedrun";
    private static final String TXT_OPENDISTANCE = "Open distance";
    private static final String TXT_RACETOGOAL = "Race to goal";
    private static final String TXT_SPEEDRUN = "Speed run";

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    private Long raceId;

    /**
     * Not mapped to JSON, so it is only set locally through setContestId.
     */
    @DatabaseField
    private Long contestId;

    @Expose
    @SerializedName("deadline")
    @DatabaseField
    private String deadline;

    @Expose
    @SerializedName("start_time")
    @DatabaseField
    private String startTime;

    @Expose
    @SerializedName("title")
    @DatabaseField
    private String title;

    @Expose
    @SerializedName("type")
    @DatabaseField
    private String type;

    @Expose
    @SerializedName("window_close")
    @DatabaseField
    private String windowClose;

    @Expose
    @SerializedName("window_open")
    @DatabaseField
    private String windowOpen;

    @Expose
    @SerializedName("optdistance")
    @DatabaseField
    private double optdistance;

    /**
     * Without a DatabaseField, rows read back from the database leave this null; only JSON-parsed
     * races carry checkpoints.
     */
    @Expose
    @SerializedName("checkpoints")
    private List<TaskTurnpoint> turnpoints;

    /**
     * Takes the HH:MM:SS after a 'T' and appends Z, ignoring any text after the seconds, so
     * "xT14:05:30+02:00" gives "14:05:30Z". The greedy ".*" makes the last matching 'T' win; with
     * no match the result is "12:00:00Z".
     */
    private String shortTimeUTC(String ts) {
        Pattern p = Pattern.compile(".*T([0-2][0-9]:[0-5][0-9]:[0-5][0-9])");
        Matcher m = p.matcher(ts);

        if (m.find()) {
            return m.group(1) + "Z";
        } else {
            return "12:00:00Z";
        }
    }

    /**
     * Compares every persisted field, using Double.compare so two NaN distances count as equal;
     * turnpoints are left out, so races differing only in checkpoints are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Race race = (Race) o;

        if (Double.compare(race.optdistance, optdistance) != 0) return false;
        if (contestId != null ? !contestId.equals(race.contestId) : race.contestId != null)
            return false;
        if (deadline != null ? !deadline.equals(race.deadline) : race.deadline != null)
            return false;
        if (raceId != null ? !raceId.equals(race.raceId) : race.raceId != null) return false;
        if (startTime != null ? !startTime.equals(race.startTime) : race.startTime != null)
            return false;
        if (title != null ? !title.equals(race.title) : race.title != null) return false;
        if (type != null ? !type.equals(race.type) : race.type != null) return false;
        if (windowClose != null ? !windowClose.equals(race.windowClose) : race.windowClose != null)
            return false;
        return windowOpen != null ? windowOpen.equals(race.windowOpen) : race.windowOpen == null;

    }

    /**
     * A constant stays consistent with equals whatever fields differ, though every race then lands
     * in one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public Long getContestId() {
        return contestId;
    }

    public String getDeadline() {
        return deadline;
    }

    public double getOptdistance() {
        return optdistance;
    }

    /**
     * Preview image URL in the form .../task/preview/{year}/{month}/task-{id}-preview.png
     * @return
     */
    public String getPreview() {
        // Needs windowOpen non-null and at least seven characters: indexes 0-3 form the year
        // segment, 5-6 the month, and index 4 is skipped.
        return RunConfiguration.apiUrl + "media/task/preview/"
                + windowOpen.substring(0, 4)
                + "/" + windowOpen.substring(5,7)
                + "/task-" + raceId + "-preview.png";

    }

    public String getRaceText() {
        return title;
    }

    public String getStartTime() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the window-open
        // time.
        if (TextUtils.isEmpty(startTime)) {
            return windowOpen;
        } else {
            return startTime;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<TaskTurnpoint> getTurnpoints() {
        return turnpoints;
    }

    public String getType() {
        return type;
    }

    public String getTypeText() {
        // Throws if type is null; any value other than the three known ones yields an empty
        // string.
        if (type.equals(RACETOGOAL)) {
            return TXT_RACETOGOAL;
        } else if (type.equals(OPENDISTANCE)) {
            return TXT_OPENDISTANCE;
        } else if (type.equals(SPEEDRUN)) {
            return TXT_SPEEDRUN;
        }
        return "";
    }

    public String getWindowClose() {
        return windowClose;
    }

    public String getWindowOpen() {
        return windowOpen;
    }

    public String getXCTskV2() {

        try {
            JSONObject finalTask = new JSONObject();
            finalTask.put("version", 2);
            finalTask.put("taskType", "CLASSIC");
            JSONArray t = new JSONArray();

            // Defaults stay when no checkpoint has the matching type, and any value other than
            // "enter" or "line" later gives code 2. With several checkpoints of one type, the last
            // one's checked_on wins.
            String sssTurnpoint = "enter_by_default";
            String goalTurnpoint = "cylinder_by_default";

            // The two variables above must be filled here, before the start and goal objects below
            // read them.
            for (TaskTurnpoint turnpoint : turnpoints) {
                JSONObject jsonTurnpoint = new JSONObject();
                String z = PolyLine.encodeCompetitionTurnpoint(turnpoint.longitude, turnpoint.latitude, turnpoint.altitude, turnpoint.radius);
                // "ss" gets type SSS and t 2, "es" gets t 3, and other types, goal included, carry
                // no t.
                if (turnpoint.type.equals("ss")) {
                    jsonTurnpoint.put("type", "SSS");
                    sssTurnpoint = turnpoint.checked_on;
                }
                jsonTurnpoint.put("z", z);
                jsonTurnpoint.put("n", turnpoint.name);
                if (turnpoint.type.equals("ss")) {
                    jsonTurnpoint.put("t", 2);
                }
                if (turnpoint.type.equals("es")) {
                    jsonTurnpoint.put("t", 3);
                }
                if (turnpoint.type.equals("goal")) {
                    goalTurnpoint = turnpoint.checked_on;
                }
                t.put(jsonTurnpoint);
            }
            finalTask.put("t", t);

            JSONObject s = new JSONObject();

            JSONArray sG = new JSONArray();
            // Uses the raw startTime, not getStartTime, so the window-open fallback does not apply
            // here.
            sG.put(shortTimeUTC(startTime));
            s.put("g", sG);

            // A start checkpoint checked on "enter" gives d 1; "exit" or no start checkpoint gives
            // d 2.
            if (sssTurnpoint.equals("enter")) {
                s.put("d", 1);
            } else {
                s.put("d", 2);
            }

            // Race to goal gives t 1; open distance, speed run or any other type gives t 2.
            if (type.equals("racetogoal")) {
                s.put("t", 1);
            } else {
                s.put("t", 2);
            }


            finalTask.put("s", s);

            JSONObject g = new JSONObject();

            if (goalTurnpoint.equals("line")) {
                g.put("t", 1);
            } else {
                g.put("t", 2);
            }
            g.put("d", shortTimeUTC(deadline));



            finalTask.put("g", g);



            return finalTask.toString();

        } catch (JSONException e) {
            // On JSONException the trace is printed and the method returns null, so callers must
            // handle a null task string.
            e.printStackTrace();
        }
        return null;
    }


    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    public void setOptdistance(double optdistance) {
        this.optdistance = optdistance;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
