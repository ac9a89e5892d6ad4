package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The circle of an XC route: its centre and its radius in kilometres.
 */
public class XCCircle {
    @SerializedName("lat")
    @Expose
    private double centerLat;
    @SerializedName("lon")
    @Expose
    private double centerLon;
    @SerializedName("radius")
    @Expose
    private double radius;

    public XCCircle() {
    }

    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLon() {
        return centerLon;
    }

    public double getRadius() {
        return radius;
    }
}
