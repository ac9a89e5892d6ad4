/*
 * Immutable value: the time, latitude, longitude and GNSS altitude of one fix are set once in the
 * constructor and are only read back afterwards.
 */
package com.dorrador.tracknblog.igc;

import java.util.Date;

/**
 * One position fix of a recorded flight: time, latitude, longitude and GNSS altitude.
 */
public class Fix {
    /**
     * The Date reference is stored and returned as given, so changing that Date object outside
     * this class changes this fix too.
     */
    private final Date time;
    private final double latitude;
    private final double longitude;
    private final double gnssAltitude;

    public Fix(Date time, double latitude, double longitude, double gnssAltitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gnssAltitude = gnssAltitude;
    }

    public Date getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getGnssAltitude() {
        return gnssAltitude;
    }
}
