package com.dorrador.tracknblog.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The XC route of a training (GET .../xc_route): an optional circle and the route points as
 * [lat, lon] pairs, the first being the start and the last the finish.
 */
public class XCPath {
    @SerializedName("circle")
    @Expose
    private XCCircle xcCircle;
    @SerializedName("points")
    @Expose
    private List<double[]> points;

    public XCPath() {
    }

    public XCCircle getXcCircle() {
        return xcCircle;
    }

    public List<LatLng> getConvertedPoints() {
        List<LatLng> list = new ArrayList<>();
        if (points == null)
            return list;

        for (double[] p : points) {
            list.add(new LatLng(p[0], p[1]));
        }
        return list;
    }
}
