/*
 * Describes one selectable sport by its numeric ID, display title, icon text, group, color
 * resource and sort priority. compareTo orders sports by priority alone, lowest first, and
 * SportManager uses that order to sort its list.
 */
package com.dorrador.tracknblog.models;

public class Sport implements Comparable<Sport> {
    /**
     * Several names share one number, for example GLIDING and PARAGLIDING are both 0 and MACHINE
     * and HANG_GLIDING are both 2. An ID alone cannot tell such names apart, and a map keyed by ID
     * holds one entry per number.
     */
    public static final int GLIDING = 0;
    public static final int PARAGLIDING = 0;
    public static final int GROUND = 1;
    public static final int PARAGLIDING_TANDEM = 1;
    public static final int MACHINE = 2;
    public static final int HANG_GLIDING = 2;
    public static final int AIRCRAFT = 3;
    public static final int GLIDING_S = 3;
    public static final int BOARDING = 4;
    public static final int RUNNING = 4;
    public static final int WATER = 5;
    public static final int BICYCLE = 5;
    public static final int WALKING = 6;
    public static final int MOTO = 7;
    public static final int AUTO = 8;
    public static final int TRAIN = 9;
    public static final int HIKING = 10;
    public static final int PLANE = 11;
    public static final int QUAD_BIKING = 12;
    public static final int SNOWMOBILING = 13;
    public static final int XC_SKIING = 14;
    public static final int SKI_TOURING = 15;
    public static final int SKI = 16;
    public static final int SNOWBOARDING = 17;
    public static final int SPEED_FLYING = 18;
    public static final int KITE_SURFING = 19;
    public static final int WIND_SURFING = 20;
    public static final int KAYAKING = 21;
    public static final int CANOEING = 22;
    public static final int ROWING = 23;
    public static final int SAILING = 24;
    public static final int MOTOR_YACHTING = 25;
    public static final int JET_SKIING = 26;
    public static final int BOATING = 27;
    public static final int ROLLER_SKATING = 28;
    public static final int PARAMOTOR = 29;
    public static final int STAYING_HOME = 40;
    public static final int HIKE_AND_FLY = 41;

    private int sportId = 0;
    private String title;
    private String icon;
    private int groupID;
    private int color;
    private int priority = 0;// less is more priority

    public Sport(int id, String title, String icon, int groupID, int color, int priority) {
        this.sportId = id;
        this.title = title;
        this.icon = icon;
        this.groupID = groupID;
        this.color = color;
        this.priority = priority;
    }

    public int getColor() {
        return color;
    }

    public int getGroup() {
        return groupID;
    }

    public int getSportId() {
        return sportId;
    }

    public String getIcon() {
        return icon;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGroup(int groupID) {
        this.groupID = groupID;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSportId(int id) {
        this.sportId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(Sport o) {
        // Compares priority only. Priorities 3 and 7 give -1, 7 and 3 give 1, and two different
        // sports with equal priority give 0. Sport does not override equals, so this order
        // disagrees with equals whenever priorities repeat, which matters for sorted sets or maps
        // of Sport.
        if (this.priority == o.priority)
            return 0;
        if (this.priority < o.priority) {
            return -1;
        }
        return 1;
    }
}
