/*
 * Maps one stored location of a track to an ORMLite row. The no-argument constructor is used by
 * ORMLite when it reads rows; the other constructor copies every field from a LocationWithSpeed.
 */
package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One accepted fix of a recorded track, selected by the trackID column. Speeds are km/h (hspeed)
 * and dm/s (vspeed); distance is metres from the previous accepted fix.
 */
@DatabaseTable
public class TrackPoint {

    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * The index lets queries for one track avoid scanning the points of every track.
     */
    @DatabaseField(index = true)
    public String trackID;

    @DatabaseField
    public long time;

    @DatabaseField
    public double latitude;

    @DatabaseField
    public double longitude;

    @DatabaseField
    public double altitude;

    @DatabaseField
    public int hspeed;

    @DatabaseField
    public int vspeed;

    @DatabaseField
    public double distance;

    public TrackPoint() {
    }

    /**
     * The id stays null until the row is inserted, when ORMLite generates it.
     */
    public TrackPoint(String trackId, LocationWithSpeed location) {
        this.trackID = trackId;
        this.time = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        // Speeds are stored as the ints LocationWithSpeed gives, with no unit conversion here.
        this.hspeed = location.getHSpeed();
        this.vspeed = location.getVSpeed();
        this.distance = location.getDistance();
    }

    public Long getId() {
        return id;
    }

    public String getTrackID() {
        return trackID;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getHspeed() {
        return hspeed;
    }

    public int getVspeed() {
        return vspeed;
    }

    public double getDistance() {
        return distance;
    }
}
