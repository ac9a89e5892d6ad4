/*
 * Stand-in for the Google Maps SDK's GoogleMap: the map of a stand-in MapView. No tiles and no
 * network: it keeps what the app puts on it (markers, polylines, circles, camera position, map
 * type, UI settings, my-location flag), draws them through its MapView, and tells the camera and
 * click listeners as the real map does (camera listeners posted on the main looper). The getters
 * let tests read back what a screen drew.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, this::changed, () -> {
            markers.remove(marker[0]);
            changed();
        });
        markers.add(marker[0]);
        changed();
        return marker[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] polyline = new Polyline[1];
        polyline[0] = new Polyline(options, this::changed, () -> {
            polylines.remove(polyline[0]);
            changed();
        });
        polylines.add(polyline[0]);
        changed();
        return polyline[0];
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] circle = new Circle[1];
        circle[0] = new Circle(options, this::changed, () -> {
            circles.remove(circle[0]);
            changed();
        });
        circles.add(circle[0]);
        changed();
        return circle[0];
    }

    /** Takes every marker, polyline and circle off the map. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
        for (Circle circle : new ArrayList<>(circles)) {
            circle.remove();
        }
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Moves at once (no frames to animate), then tells the listeners as an animation would. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Always 21 here, whatever the place or map type; the Maps SDK gives the highest zoom for the
     * current camera position, which can be lower for satellite or terrain.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void setMapType(int type) {
        if (type < MAP_TYPE_NONE || type > MAP_TYPE_HYBRID) {
            type = MAP_TYPE_NORMAL;
        }
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stores the flag: no location dot is drawn and no permission is checked, unlike the Maps
     * SDK, which throws a SecurityException when no location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The old single camera listener, told once each move has ended. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    // What the stand-in MapView needs.

    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        changed();
    }

    /** A tap: the topmost visible marker under it is clicked, otherwise the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && MapView.markerBounds(marker, projection, density()).contains(x, y)) {
                performMarkerClick(marker);
                return;
            }
        }
        performMapClick(projection.fromScreen(x, y));
    }

    // Clicks as a user's tap gives them, for tests (the stand-in MapView calls the first two).

    public boolean performMarkerClick(Marker marker) {
        // A false result, or no listener, does nothing more here; the Maps SDK then runs its
        // default behaviour of moving the camera to the marker and opening its info window.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** The stand-in shows no info window; this is a tap on the one of a marker. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Posts all three callbacks together only after the camera has already reached its new
     * position, so a started listener sees the final camera; the Maps SDK calls
     * onCameraMoveStarted as the move begins and onCameraIdle when it ends.
     */
    void cameraMoved(int reason) {
        final CameraPosition position = camera;
        mainHandler.post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(reason);
            }
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(position);
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    List<Marker> markersInOrder() {
        return markers;
    }

    List<Polyline> polylinesInOrder() {
        return polylines;
    }

    List<Circle> circlesInOrder() {
        return circles;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void applyCamera(CameraUpdate update, int reason) {
        setCamera(update.move.apply(camera, view.getWidth(), view.getHeight(), density()));
        cameraMoved(reason);
    }

    private void changed() {
        view.postInvalidate();
    }
}
