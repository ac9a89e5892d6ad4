/*
 * Stand-in for the Google Maps SDK's Circle: a circle drawn on the stand-in GoogleMap, keeping
 * its centre, radius (metres), stroke and visibility; remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible;
    private final Runnable onChange;
    private final Runnable onRemove;
    private boolean removed;

    /** Made by the stand-in GoogleMap: onChange redraws it, onRemove takes the circle off. */
    public Circle(CircleOptions options, Runnable onChange, Runnable onRemove) {
        if (options.getCenter() == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.visible = true;
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }
}
