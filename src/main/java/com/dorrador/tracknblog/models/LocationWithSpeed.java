/*
 * Wraps an Android Location with the distance and the horizontal and vertical speed measured from
 * the previous fix. The two-argument constructor derives these from the gaps in position, altitude
 * and time to the earlier object. The earlier object's time may come from an override set by
 * setTime or updateTime rather than from its Location.
 */
package com.dorrador.tracknblog.models;

import android.location.Location;
import android.util.Log;

import java.util.Date;

public class LocationWithSpeed implements Cloneable {
    private final static String LOG_TAG = "LocationWithSpeed";

    private static final int R_KM = 6371; // radius in km
    private final static float TIME_DIV = 3.6f;

    private Location location;
    private int hSpeed; // horizontal speed in km/h
    private int vSpeed; // vertical speed in dm/sec
    private double distance; // in m
    private long currentTime = -1;

    public LocationWithSpeed(Location location) {
        this.location = location;
        vSpeed = 0;
        hSpeed = 0;
    }

    public LocationWithSpeed(Location location, LocationWithSpeed previousLws) {
        this.location = location;
        if (previousLws != null) {
            distance = distance(location, previousLws.getLocation());

            float timeDiff = this.location.getTime() - previousLws.getTime();
            // Metres divided by milliseconds, times 3600, gives km/h: 100 m in 10000 ms is 36
            // km/h. A zero time gap makes the division infinite, and the int cast then gives
            // Integer.MAX_VALUE, or 0 when the distance is also 0.
            hSpeed = (int) (distance * 3600 / timeDiff); // in km/h
            // Altitude change in metres divided by milliseconds, times 10000, gives dm/s. A 2 m
            // climb in 4000 ms is 5 dm/s, and a descent gives a negative value.
            vSpeed = (int) (10000 * (this.location.getAltitude() - previousLws.getAltitude()) / timeDiff); //in dm/sec

            Log.d(LOG_TAG, "distance: " + distance + " time: " + timeDiff +
                    " hspeed: " + hSpeed + " vspeed: " + vSpeed);
        } else {
            vSpeed = 0;
            hSpeed = 0;
        }

    }

    private static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Haversine great-circle distance on a sphere of radius R_KM, converted from kilometres to
     * metres. Altitude is ignored.
     */
    public static double distance(Location p1, Location p2) {
        double lng1 = p1.getLongitude();
        double lat1 = p1.getLatitude();
        double lat2 = p2.getLatitude();
        double lng2 = p2.getLongitude();

        Double latDistance = LocationWithSpeed.deg2rad(lat2 - lat1);
        Double lonDistance = LocationWithSpeed.deg2rad(lng2 - lng1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(LocationWithSpeed.deg2rad(lat1)) * Math.cos(LocationWithSpeed.deg2rad(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double resultKM = LocationWithSpeed.R_KM * c;
        Double distance = resultKM * 1000;
        return distance;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same Location instance.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public double getDistance() {
        return distance;
    }

    public float getDistanceTo(Location location) {
        // Uses Android's Location.distanceTo, which gives metres, and returns -1 for a null
        // target.
        return location != null ? this.location.distanceTo(location) : -1;
    }

    public int getHSpeed() {
        return hSpeed;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public Location getLocation() {
        return location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public long getTime() {
        // The override wins over the fix time only while it is positive, and the field starts at
        // -1.
        return currentTime > 0 ? currentTime : location.getTime();
    }

    public int getVSpeed() {
        return vSpeed;
    }

    public void setTime(long time) {
        this.currentTime = time;
    }

    public void updateTime() {
        this.currentTime = new Date().getTime();
    }
}
