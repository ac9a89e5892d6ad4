/*
 * Stand-in for the Google Maps SDK's Projection: converts between points on the earth and pixels
 * of the map view for the camera it was taken with (Web Mercator, 256 dp tiles, north up).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_RADIUS = 6378137.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    PointF toScreen(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // The shorter way round the world.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (width / 2.0 + dx * scale), (float) (height / 2.0 + dy * scale));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, wy))), longitude(wx));
    }

    /** Pixels per metre at a latitude. */
    double pixelsPerMetre(double latitude) {
        return scale / (2.0 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)));
    }

    /** 0 at 180° W, 1 at 180° E. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the Mercator square, 1 at its bottom. */
    static double worldY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0)) / (2.0 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - worldY) * 2.0 * Math.PI)) - Math.PI / 2.0);
    }
}
