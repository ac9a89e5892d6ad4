/*
 * Represents one task turnpoint as Gson maps it from JSON, with public fields and getters for the
 * raw values. The one-argument getRadius and getType overloads return display text instead: format
 * compacts the radius, and the type code becomes a short label.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class TaskTurnpoint implements Serializable {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("lat")
    @Expose
    public double latitude;

    @SerializedName("lon")
    @Expose
    public double longitude;

    @SerializedName("alt")
    @Expose
    public int altitude;

    @SerializedName("open_time")
    @Expose
    public String open_time;

    @SerializedName("checked_on")
    @Expose
    public String checked_on;

    @SerializedName("radius")
    @Expose
    public int radius;

    @SerializedName("type")
    @Expose
    public String type;

    public String getChecked_on() {
        return checked_on;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns format(radius) whatever the argument, so 400 stays "400" and 1500 becomes "1.5k".
     */
    public String getRadius(String str) {
        return format(radius);
    }

    /**
     * Labels come from the field this.type, not from the argument. An unknown code gives an empty
     * string, and a null code makes the string switch throw NullPointerException.
     */
    public String getType(String str) {
        String type = "";
        switch (this.type) {
            case "to":
                type = "TO\ufe0f";
                break;
            case "tp":
                type = "TP\ufe0f";
                break;
            case "ss":
                type = "SS";
                break;
            case "goal":
                type = "\uD83C\uDFC1";
                break;
            case "es":
                type = "ES";
                break;
        }

        return type;
    }

    /**
     * Each threshold is keyed by its own value, so floorEntry finds the largest one not above a
     * number.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Values under 1000 are printed unchanged. Larger values get one decimal only when fewer than
     * 10 units: 1234 gives "1.2k", 2000 gives "2k" and 15000 gives "15k".
     */
    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 98765 / 100 = 987, which
        // then prints as "98k".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only when truncated is below 100 and its last digit is not zero; 20
        // fails the second test, so it prints "2k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
