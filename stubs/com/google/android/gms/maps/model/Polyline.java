/*
 * Stand-in for the Google Maps SDK's Polyline: a line drawn on the stand-in GoogleMap, keeping
 * its points, style and visibility; remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private boolean visible;
    private final Runnable onChange;
    private final Runnable onRemove;
    private boolean removed;

    /** Made by the stand-in GoogleMap: onChange redraws it, onRemove takes the line off. */
    public Polyline(PolylineOptions options, Runnable onChange, Runnable onRemove) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.geodesic = options.isGeodesic();
        this.visible = true;
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    /** A copy, as the real SDK gives. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }
}
