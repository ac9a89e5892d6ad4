/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory: camera moves to a point, a zoom, a
 * camera position, or the bounds of a set of points fitted into the map (Web Mercator, 256 dp
 * tiles, as the real map).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    /** Fits the bounds into the map's own size; applying it before the map is laid out throws. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                        + "Map size can't be 0. Most likely, layout has not yet occured for the map view. "
                        + "Either wait until layout has occurred or use newLatLngBounds(LatLngBounds, int, int, int) "
                        + "which allows you to specify the map's dimensions.");
            }
            return fit(bounds, w, h, padding, density, current);
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate((current, w, h, density) ->
                fit(bounds, width, height, padding, density, current));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
                                      float density, CameraPosition current) {
        int availableWidth = width - 2 * padding;
        int availableHeight = height - 2 * padding;
        if (availableWidth <= 0 || availableHeight <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): "
                    + "View size is too small after padding is applied.");
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double centreX = (west + east) / 2.0;
        double centreY = (north + south) / 2.0;
        double tile = 256.0 * density;
        double zoomX = Math.log(availableWidth / (tile * Math.max(east - west, 1e-12))) / Math.log(2);
        double zoomY = Math.log(availableHeight / (tile * Math.max(south - north, 1e-12))) / Math.log(2);
        LatLng target = new LatLng(Projection.latitude(centreY), Projection.longitude(centreX));
        // This stub keeps the current tilt and bearing, while the real newLatLngBounds update
        // gives a tilt and a bearing of 0.
        return new CameraPosition(target, (float) Math.min(zoomX, zoomY), current.tilt, current.bearing);
    }
}
